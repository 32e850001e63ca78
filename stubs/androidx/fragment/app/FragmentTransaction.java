/*
 * Stand-in for AndroidX FragmentTransaction (not served by the registries here): collects add and
 * replace operations; commit runs them at once and records them as one back stack entry if asked.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final List<Object[]> mOps = new ArrayList<>();
    private boolean mAddToBackStack;
    private boolean mCommitted;
    final List<Fragment> mAddedFragments = new ArrayList<>();
    final List<Fragment> mRemovedFragments = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mOps.add(new Object[]{false, containerViewId, fragment});
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(new Object[]{true, containerViewId, fragment});
        return this;
    }

    /**
     * The name is ignored here, while AndroidX keeps it so the entry can be found or popped by
     * name.
     */
    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    public int commit() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
        for (Object[] op : mOps) {
            int containerId = (Integer) op[1];
            if ((Boolean) op[0]) mRemovedFragments.addAll(mManager.removeAll(containerId));
            mManager.add(containerId, (Fragment) op[2]);
            mAddedFragments.add((Fragment) op[2]);
        }
        if (!mAddToBackStack) return -1;
        mManager.addToBackStack(this);
        return mManager.getBackStackEntryCount() - 1;
    }
}
