// Stand-in for the runtime-permission library TedPermission (gun0912.ted:tedpermission), written
// from the app's calls: the request builder.
package com.gun0912.tedpermission;

public abstract class PermissionBuilder {

    public PermissionListener listener;
    public String deniedMessage;
    public String[] permissions = new String[0];

    public PermissionBuilder setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /** Kept only; nothing shows it. */
    public PermissionBuilder setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionBuilder setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Checks the permissions and reports to the listener. */
    public abstract void check();
}
