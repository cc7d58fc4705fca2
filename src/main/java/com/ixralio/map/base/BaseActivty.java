/*
 * Subclasses supply a layout id and two init hooks, and may override three boolean hooks that
 * shape the status bar. Coroutines launched on the activity run in a MainScope, so they stop with
 * the screen. showLoading and hideLoading share one LoadingDialogHelper per activity.
 */
package com.ixralio.map.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melladex.textaddsticker.utils.LoadingDialogHelper;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Base of the app's screens: sets the status bar as the flags say, the content view from getRootView(), then
 * runs initView() and initData(). It is a CoroutineScope on the main thread, cancelled in onDestroy.
 */
public abstract class BaseActivty extends AppCompatActivity implements CoroutineScope {

    private final CoroutineScope mainScope = CoroutineScopeKt.MainScope();
    private final LoadingDialogHelper loadingDialogHelper = new LoadingDialogHelper();

    public abstract int getRootView();

    public abstract void initView();

    public abstract void initData();

    /** Content drawn behind a transparent status bar. */
    public boolean isNeedImmersive() {
        return false;
    }

    /** No status bar at all (full screen). */
    public boolean isNeedHideStatubar() {
        return false;
    }

    /** Dark status bar icons, for light pages. */
    public boolean isNeedDarkStatubar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied before the layout is set, and initView runs before initData, so
        // data loading can count on the views being bound.
        setStatusBar();
        setContentView(getRootView());
        initView();
        initData();
    }

    private void setStatusBar() {
        Window window = getWindow();
        if (isNeedHideStatubar()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View decorView = window.getDecorView();
        // Starts from the current flags so bits set elsewhere are kept.
        int flags = decorView.getSystemUiVisibility();
        // The layout flags let content draw under the status bar; clearing TRANSLUCENT_STATUS and
        // adding DRAWS_SYSTEM_BAR_BACKGROUNDS are needed for setStatusBarColor to take effect,
        // here making the bar transparent.
        if (isNeedImmersive()) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The light status bar flag exists only from API 23, so older devices keep light icons
        // even though the default asks for dark ones.
        if (isNeedDarkStatubar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public Activity getActivity() {
        return this;
    }

    public void showLoading() {
        loadingDialogHelper.showLoading(this, false, false);
    }

    public void hideLoading() {
        loadingDialogHelper.hideLoading();
    }

    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return mainScope.getCoroutineContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the scope stops coroutines still running for this screen, so they do not
        // touch a destroyed activity.
        CoroutineScopeKt.cancel(mainScope, null);
    }
}
