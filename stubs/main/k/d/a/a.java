// Stand-in for the runtime-permission library the app reaches as k.d.a, written from the app's
// calls: the request builder.
package k.d.a;

public abstract class a {

    public b listener;
    public String deniedMessage;
    public String[] permissions = new String[0];

    public a a(b listener) {
        this.listener = listener;
        return this;
    }

    /** Kept only; nothing shows it. */
    public a a(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public a a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Checks the permissions and reports to the listener. */
    public abstract void b();
}
