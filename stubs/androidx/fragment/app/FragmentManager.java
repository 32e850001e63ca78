/*
 * Stand-in for AndroidX FragmentManager (not served by the registries here): runs transactions at
 * once, keeps the added fragments and a back stack of transactions that popBackStackImmediate undoes.
 * An activity made again from its saved state gets its fragments (class, arguments) and back stack back.
 */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mActivity;
    private final List<Fragment> mAdded = new ArrayList<>();
    private final List<FragmentTransaction> mBackStack = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public boolean popBackStackImmediate() {
        if (mBackStack.isEmpty()) return false;
        FragmentTransaction t = mBackStack.remove(mBackStack.size() - 1);
        for (int i = t.mAddedFragments.size() - 1; i >= 0; i--) remove(t.mAddedFragments.get(i));
        for (Fragment f : t.mRemovedFragments) add(f.mContainerId, f);
        return true;
    }

    void addToBackStack(FragmentTransaction t) {
        mBackStack.add(t);
    }

    /** replace: removes every fragment in the container, returns them */
    List<Fragment> removeAll(int containerId) {
        List<Fragment> removed = new ArrayList<>();
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mContainerId == containerId) {
                remove(f);
                removed.add(f);
            }
        }
        return removed;
    }

    void add(int containerId, Fragment f) {
        if (f == null) throw new NullPointerException("Fragment is null");
        ViewGroup container = mActivity.findViewById(containerId);
        // A container view is required for every fragment here, whereas AndroidX also accepts
        // container id 0 for fragments without a view.
        if (container == null) throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId));
        f.mActivity = mActivity;
        f.mContainerId = containerId;
        mAdded.add(f);
        f.mView = f.onCreateView(mActivity.getLayoutInflater(), container, null);
        if (f.mView != null) container.addView(f.mView);
        f.onActivityCreated(null);
    }

    void remove(Fragment f) {
        if (!mAdded.remove(f)) return;
        View v = f.mView;
        if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        // Every removal calls onDestroy here, even for a fragment replaced by a transaction on the
        // back stack; AndroidX only destroys that fragment's view and keeps the fragment until it
        // is popped.
        f.onDestroy();
        f.mView = null;
        f.mActivity = null;
    }

    /** each added fragment: its class, arguments, container and the back stack entry that added it (-1: none) */
    Bundle saveState() {
        ArrayList<Bundle> fragments = new ArrayList<>();
        for (Fragment f : mAdded) {
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putBundle("arguments", f.getArguments());
            b.putInt("container", f.mContainerId);
            int entry = -1;
            for (int i = 0; i < mBackStack.size(); i++) if (mBackStack.get(i).mAddedFragments.contains(f)) entry = i;
            b.putInt("entry", entry);
            fragments.add(b);
        }
        Bundle state = new Bundle();
        state.putParcelableArrayList("fragments", fragments);
        state.putInt("entries", mBackStack.size());
        return state;
    }

    void restoreState(Bundle state) {
        // Restored entries hold only the fragments they added, so popping one does not bring back
        // the fragments it replaced, unlike AndroidX, which restores every operation of the entry.
        for (int i = 0; i < state.getInt("entries"); i++) mBackStack.add(new FragmentTransaction(this));
        for (Bundle b : state.<Bundle>getParcelableArrayList("fragments")) {
            try {
                Fragment f = (Fragment) Class.forName(b.getString("class")).getDeclaredConstructor().newInstance();
                f.setArguments(b.getBundle("arguments"));
                add(b.getInt("container"), f);
                if (b.getInt("entry") >= 0) mBackStack.get(b.getInt("entry")).mAddedFragments.add(f);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void destroyAll() {
        for (int i = mAdded.size() - 1; i >= 0; i--) remove(mAdded.get(i));
        mBackStack.clear();
    }
}
