// Shim: android.support.v4.app.Fragment under the shrunk name the code was compiled against.
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.a.d;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {

    /** Makes the fragment's view (onCreateView). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Runs once the view exists, and again each time the fragment starts (onStart). */
    public void c() {
    }

    /** onResume. */
    public void B() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        c();
    }

    @Override
    public final void onResume() {
        super.onResume();
        B();
    }

    public final d m() {
        return (d) getActivity();
    }

    public final Context l() {
        return getContext();
    }

    public final Bundle i() {
        return getArguments();
    }

    public final Resources n() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final View A() {
        return getView();
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public final boolean w() {
        return isVisible();
    }

    public void g(Bundle args) {
        setArguments(args);
    }
}
