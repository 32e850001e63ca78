/*
 * Forwards the start, resume, pause and stop events of every activity in the application to the
 * GoatApi singleton. Destroy is forwarded only for the activity held in GoatApi.mActivity. Create
 * and save-state events are ignored. The object takes effect once CnApiImpl.initApplication
 * registers it.
 */
package com.nortevan.open;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nortevan.sdk.GoatApi;

/**
 * 把 activity 生命周期转给 GoatApi；只有游戏自己的 activity 销毁才结束会话
 */
public class GoatActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        GoatApi.getInstance().onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        GoatApi.getInstance().onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        GoatApi.getInstance().onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        GoatApi.getInstance().onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This is a reference comparison with the stored activity, so destroying any other
        // activity forwards nothing.
        if (activity == GoatApi.mActivity) {
            GoatApi.getInstance().onDestroy(activity);
        }
    }
}
