/*
 * Stand-in for com.slidingmenu.lib.app.SlidingFragmentActivity of the SlidingMenu library, which
 * no registry serves: a support-v4 FragmentActivity whose window holds a SlidingMenu (a
 * DrawerLayout) with the screen's content in front and the "behind" view as the side menu.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * An activity with a side menu. The menu view is set with {@link #setBehindContentView(int)}, the
 * screen with {@link #setContentView(int)}; either may come first.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu();
    }

    /**
     * The menu is created on first use and becomes the window's root view.
     */
    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu().getContentFrame(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    /**
     * Closes the menu; the animation flag is kept for the callers' sake.
     */
    public void showContent(boolean animate) {
        getSlidingMenu().showContent();
    }

    /**
     * The action bar never slides with this menu, so the flag changes nothing.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }
}
