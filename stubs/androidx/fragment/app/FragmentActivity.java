/*
 * Stand-in for AndroidX FragmentActivity (not served by the registries here): an Activity that owns
 * one FragmentManager and destroys its fragments when it is destroyed.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager mFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mFragmentManager == null) mFragmentManager = new FragmentManager(this);
        return mFragmentManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFragmentManager != null) mFragmentManager.destroyAll();
    }
}
