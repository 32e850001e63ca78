/*
 * Base for the SDK fragments: it inflates the subclass layout, wires the shared header buttons and
 * navigates inside GoatActivity's placeholder container. Once the host activity exists, it wraps
 * this fragment in a SingleClickListener, caches the activity, then calls initView and initData in
 * that order, so subclasses override those hooks and receive taps through onClick. startFragment
 * either replaces the container content or pushes onto GoatActivity.UI_STACK_NAME.
 * popFragmentFromStack unwinds that stack and finishes the activity when only the first entry
 * remains.
 */
package com.nortevan.sdk.ui.fgts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortevan.base.reflection.Resource;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.view.SingleClickListener;

public abstract class BasicFgt extends Fragment implements View.OnClickListener {
    protected ImageView mLeftBtn, mRightBtn;
    private SingleClickListener mSingleClickListener;
    protected FragmentActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // A clickable root consumes touches, so taps do not fall through to fragments added
        // underneath in the same container.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before initView, because setOnClickListener hands this listener to the views,
        // and clicks reach this fragment's onClick through it.
        mSingleClickListener = new SingleClickListener(this);
        activity = getActivity();
        // initView runs before initData, so data loading can use the views found there.
        initView();
        initData();
    }

    protected void initView() {
        mLeftBtn = findViewById(Resource.getId(getActivity(), "btn_header_back"), ImageView.class);
        mRightBtn = findViewById(Resource.getId(getActivity(), "btn_header_ask"), ImageView.class);

        setOnClickListener(mLeftBtn, mRightBtn);

        // The right header button is always hidden here. The left one is hidden only when the
        // subclass asks for it and GoatApi.SWITCH_ACCOUNT_MODE is off.
        setVisibility(View.GONE, mRightBtn);
        if (hideLeftButton() && !GoatApi.SWITCH_ACCOUNT_MODE) setVisibility(View.GONE, mLeftBtn);
    }

    /**
     * 结合v.findViewById()方法，简便写一行代码实现不同控件的快速查找和转型，节约开发者写转型和getActivity().findViewById()的时间。
     */
    @SuppressWarnings({"unchecked", "unused"})
    public <V extends View> V findViewById(int id, Class<V> V) {
        // The Class argument only fixes the generic return type. The lookup goes through getView,
        // so it works only after onCreateView has returned a view.
        return getView().findViewById(id);
    }

    /**
     * 给一些子view设置监听
     */
    public void setOnClickListener(View... views) {
        // Null entries are skipped, so views missing from a given layout can be passed without
        // checks.
        for (View v : views)
            if (v != null) v.setOnClickListener(mSingleClickListener);
    }

    /**
     * 给一些子view设置可见性
     */
    public void setVisibility(int visibility, View... views) {
        for (View v : views)
            if (v != null) v.setVisibility(visibility);
    }


    public abstract int getLayoutId();

    public void initData() {
    }

    public abstract boolean hideLeftButton();

    /**
     * 提示消息
     */
    protected void toastMsg(int sId) {
        Toast.makeText(getActivity(), sId, Toast.LENGTH_SHORT).show();
    }



    /**
     * 将新的fragment通过"替换"或者"回退堆栈Statck"的方式来添加到Activity中
     *
     * @param frg 目标fragment
     */
    public void startFragment(Fragment frg) {
        startFragment(frg, false);
    }

    /**
     * 将新的fragment通过"替换"或者"回退堆栈Statck"的方式来添加到Activity中
     *
     * @param frg     目标fragment
     * @param replace fragment过度方式 replace=false 压入堆栈的方式
     */
    public void startFragment(Fragment frg, boolean replace) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replace records no back stack entry, so popFragmentFromStack cannot return to the
        // fragment that was replaced.
        if (replace) transaction.replace(Resource.getId(getActivity(), "flt_place_holder"), frg);
        else {
            // Add keeps the current fragment under the new one, and the clickable root keeps taps
            // on the top one only.
            transaction.addToBackStack(GoatActivity.UI_STACK_NAME);
            transaction.add(Resource.getId(getActivity(), "flt_place_holder"), frg);
        }
        transaction.commit();
    }

    /**
     * 移除fragment的回退堆栈，如果回退堆栈只剩下最后一个注册的fragment则关闭当前Activity
     */
    protected void popFragmentFromStack() {
        if (getManager() != null) {
            // A count of 1 means only the fragment GoatActivity added remains. For example, after
            // one startFragment the count is 2 and a pop returns to the first screen; at 1 the
            // activity is finished instead.
            if (getManager().getBackStackEntryCount() == 1) {
                finishAct();
            } else {
                // The immediate pop runs synchronously, so a caller that starts another screen
                // right after sees the stack already updated.
                getManager().popBackStackImmediate();
            }
        }
    }

    private void finishAct() {
        if (getActivity() != null)
            getActivity().finish();
    }

    private FragmentManager getManager() {
        // Returns null once the fragment is detached, which turns popFragmentFromStack and
        // finishAct into no-ops.
        return getActivity() != null ? getActivity().getSupportFragmentManager() : null;
    }
}
