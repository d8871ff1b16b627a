// Stand-in for the runtime-permission library the app reaches as k.d.a, written from the app's
// calls: the result listener.
package k.d.a;

import java.util.List;

public interface b {

    /** Every requested permission is granted. */
    void a();

    /** At least one permission was refused; the list holds the refused ones. */
    void a(List<String> deniedPermissions);
}
