/*
 * Stand-in for AndroidX FragmentActivity (not served by the registries here): an Activity that owns
 * one FragmentManager, destroys its fragments when it is destroyed and, made again from its saved
 * state, adds them again once its onCreate has set its views.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    private FragmentManager mFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mFragmentManager == null) mFragmentManager = new FragmentManager(this);
        return mFragmentManager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFragmentManager != null) outState.putBundle("androidx:fragments", mFragmentManager.saveState());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle("androidx:fragments");
        if (state != null) getSupportFragmentManager().restoreState(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFragmentManager != null) mFragmentManager.destroyAll();
    }
}
