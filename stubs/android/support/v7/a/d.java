// Shim: android.support.v7.app.AppCompatActivity under the shrunk name the code was compiled against.
package android.support.v7.a;

import android.support.v4.b.q;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class d extends AppCompatActivity {

    /** getSupportFragmentManager */
    public q e() {
        return new q(getSupportFragmentManager());
    }

    /** getSupportActionBar, or null when the activity has none */
    public a f() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
