/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu of the SlidingMenu library, which no registry
 * serves. It keeps the members the SDK calls and builds the side menu on support-v4's
 * DrawerLayout: child 0 holds the screen's content, child 1 the menu that slides in over it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu that slides in from the left or the right over the content.
 */
public class SlidingMenu extends DrawerLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_NONE = 2;

    /**
     * Called once the menu has closed.
     */
    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout content;
    private final FrameLayout menu;

    private int mode = LEFT;
    private int behindOffset;
    private boolean slidingEnabled = true;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        menu = new FrameLayout(context);
        addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(menu, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        });
    }

    /**
     * Replaces the screen's content.
     */
    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the menu shown behind the content.
     */
    public void setMenu(View view) {
        menu.removeAllViews();
        menu.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getContentFrame() {
        return content;
    }

    /**
     * The part of the content, in pixels, that stays in view while the menu is open.
     */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        updateMenuLayout();
    }

    /**
     * {@link #LEFT} or {@link #RIGHT}: the side the menu slides in from.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateMenuLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        setSlidingEnabled(touchMode != TOUCHMODE_NONE);
    }

    public void setTouchModeBehind(int touchMode) {
        setSlidingEnabled(touchMode != TOUCHMODE_NONE);
    }

    /**
     * A disabled menu stays closed: neither a swipe nor {@link #toggle()} opens it.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    /**
     * Opens the menu when it is closed and closes it when it is open.
     */
    public void toggle() {
        if (isDrawerOpen(menu)) {
            closeDrawer(menu);
        } else if (slidingEnabled) {
            openDrawer(menu);
        }
    }

    public void showContent() {
        closeDrawer(menu);
    }

    private void updateMenuLayout() {
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menu.getLayoutParams();
        params.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        menu.setLayoutParams(params);
    }
}
