// Stand-in for the runtime-permission library TedPermission (gun0912.ted:tedpermission), written
// from the app's calls: the result listener.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    /** Every requested permission is granted. */
    void onPermissionGranted();

    /** At least one permission was refused; the list holds the refused ones. */
    void onPermissionDenied(List<String> deniedPermissions);
}
