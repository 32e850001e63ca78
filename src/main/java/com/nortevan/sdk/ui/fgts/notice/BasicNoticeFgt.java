/*
 * Base for notice screens, sharing one layout looked up by name at run time.
 */
package com.nortevan.sdk.ui.fgts.notice;

import com.nortevan.base.reflection.Resource;
import com.nortevan.sdk.ui.fgts.BasicFgt;

/**
 * 提示页基类：标题、内容、左右两个按钮
 */
public abstract class BasicNoticeFgt extends BasicFgt {

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "goat_view_notice");
    }
}
