// Shim: android.support.v7.app.ActionBar under the shrunk name the code was compiled against.
package android.support.v7.a;

import android.support.v7.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** hide */
    public void b() {
        actionBar.hide();
    }
}
