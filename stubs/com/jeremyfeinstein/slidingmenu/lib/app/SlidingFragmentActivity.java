// Stand-in for SlidingFragmentActivity of the (unserved) sliding menu library, written from
// MainActivity's calls: an activity whose content view lies above a SlidingMenu that holds the
// view given to setBehindContentView; back hides the menu while it is shown.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends Activity {
    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            super.setContentView(mSlidingMenu);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing())
            mSlidingMenu.showContent();
        else
            super.onBackPressed();
    }
}
