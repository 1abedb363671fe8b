/*
 * Dialog that slides in from the bottom edge over a transparent background, remembers whichever
 * view was set as its content, and can attach one click listener to the direct children of that
 * view. Callers set the content first and then call show, which styles the window, shows it and
 * then sets its width.
 */
package com.elrotix.smartlock;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹窗dialog封装类
 */
public class AnimationDialog extends Dialog {

    /**
     * Last view passed to any setContentView overload; it stays null until one is called, and
     * while null setAllItemClick does nothing.
     */
    private View currentView;

    public AnimationDialog(Context context) {
        super(context, R.style.NobackDialog);
    }

    public void show(boolean bool) {
        show(bool, -1);
    }

    public void show(boolean bool, int width) {
        windowDeploy();
        setCanceledOnTouchOutside(true);//设置点击外部是否可以关闭
        show();
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // -1 stands for the full display width, e.g. a 1080 px wide display gives 1080; any other
        // value is taken as pixels.
        lp.width = width == -1 ? display.getWidth() : width;
        this.getWindow().setAttributes(lp);
    }

    public void windowDeploy() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        currentView = view;
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        currentView = view;
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        // Inflated with no parent and routed through the View overload so that currentView is
        // recorded.
        setContentView(v);
    }

    public void setAllItemClick(View.OnClickListener l) {
        if (currentView != null) {
            // The content view must be a ViewGroup or this cast throws; only direct children get
            // the listener, not nested ones.
            ViewGroup vg = (ViewGroup) currentView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                vg.getChildAt(i).setOnClickListener(l);
            }
        }
    }


}
