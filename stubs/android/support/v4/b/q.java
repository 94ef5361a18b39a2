// Shim: android.support.v4.app.FragmentManager under the shrunk name the code was compiled against.
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class q {
    private final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public v a() {
        return new v(manager.beginTransaction());
    }

    /** findFragmentByTag */
    public l a(String tag) {
        return (l) manager.findFragmentByTag(tag);
    }

    /** popBackStack(name, flags) */
    public void a(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    /** popBackStack */
    public void b() {
        manager.popBackStack();
    }
}
