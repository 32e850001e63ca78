/*
 * Real-name form for payment: it can show a close button in the right header slot that pops this
 * fragment, and otherwise acts as the base form.
 */
package com.nortevan.sdk.ui.fgts.realname;

import android.view.View;

import com.nortevan.base.reflection.Resource;
import com.nortevan.sdk.R;

public class PayRealNameFgt extends BasicRealNameFgt {

    @Override
    public boolean hideLeftButton() {
        // Only a "showCloseBtn" argument set to true shows the close icon and returns true; with
        // no arguments it returns false.
        if (getArguments() != null && getArguments().getBoolean("showCloseBtn")) {
            mRightBtn.setBackgroundResource(Resource.getDrawable(getActivity(), "goat_common_close"));
            setVisibility(View.VISIBLE, mRightBtn);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_header_ask) {
            popFragmentFromStack();
        } else {
            super.onClick(view);
        }
    }
}
