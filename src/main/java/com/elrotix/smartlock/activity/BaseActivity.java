package com.elrotix.smartlock.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.activity.proxy.ToLinkActivityIml;
import com.elrotix.smartlock.task.CmdTask;

/**
 * Base of the screens that talk to the server: binds CmdService through ToLinkActivityIml as
 * MainActivity does and calls onServiceBind each time the service is connected. The title bar is
 * the action bar's custom view, set up by the first setActionBarTitle / setRightBtn call, so
 * onCreate sets no content and a subclass may still call requestWindowFeature before
 * super.onCreate.
 */
public class BaseActivity extends Activity implements ToLinkActivityIml.LinkServiceListener {
    private ToLinkActivityIml toLinkActivityIml = new ToLinkActivityIml();
    private View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toLinkActivityIml.bindService(this);
        toLinkActivityIml.setListener(this);
    }

    @Override
    protected void onDestroy() {
        toLinkActivityIml.unbindService();
        super.onDestroy();
    }

    @Override
    public void onLinkService() {
        onServiceBind();
    }

    /**
     * Called once CmdService is bound; tasks sent before that only start a bind.
     */
    public void onServiceBind() {
    }

    /**
     * Sends the task with a progress dialog on this screen.
     */
    public void executorTask(CmdTask task) {
        toLinkActivityIml.executorTask(task);
    }

    public void executorTaskNoDialog(CmdTask task) {
        toLinkActivityIml.executorTaskNoDialog(task);
    }

    private View getTitleBar() {
        if (titleBar == null) {
            ActionBar actionBar = getActionBar();
            titleBar = getLayoutInflater().inflate(R.layout.base_title_bar, null);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            titleBar.findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // the title lies between the back text and the right button; it moves to the bar's centre as far
            // as its text leaves room
            titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    TextView title = (TextView) titleBar.findViewById(R.id.titleText);
                    int room = Math.max(0, (title.getWidth() - (int) title.getPaint().measureText(title.getText().toString())) / 2);
                    int shift = (titleBar.getWidth() - title.getLeft() - title.getRight()) / 2;
                    title.setTranslationX(Math.max(-room, Math.min(room, shift)));
                }
            });
        }
        return titleBar;
    }

    /**
     * Shows the title bar with a back button that closes this screen.
     */
    public void setActionBarTitle(String title) {
        ((TextView) getTitleBar().findViewById(R.id.titleText)).setText(title);
    }

    /**
     * Shows the right button (id R.id.nextBtn, so one listener can switch on it) with a text.
     */
    public View setRightBtn(int textResId, View.OnClickListener listener) {
        Button btn = (Button) getTitleBar().findViewById(R.id.nextBtn);
        btn.setText(textResId);
        btn.setOnClickListener(listener);
        btn.setVisibility(View.VISIBLE);
        return btn;
    }

    /**
     * Shows the right button with a background image. The add image is a placeholder, so that button
     * carries the "+" of the main screen's add button.
     */
    public View setRightBtnBg(int drawableResId, View.OnClickListener listener) {
        Button btn = (Button) getTitleBar().findViewById(R.id.nextBtn);
        btn.setText(drawableResId == R.drawable.press_main_add_device ? "+" : "");
        btn.setBackgroundResource(drawableResId);
        btn.setOnClickListener(listener);
        btn.setVisibility(View.VISIBLE);
        return btn;
    }

    public void startActivityByAnim(Class<?> _class) {
        startActivityByAnim(new Intent(this, _class));
    }

    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
    }

    public void startActivityForResultByAnim(Class<?> _class, int requestCode) {
        startActivityForResultByAnim(new Intent(this, _class), requestCode);
    }

    public void startActivityForResultByAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
    }

    /**
     * Safe from any thread: the toast is shown on the UI thread.
     */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastSuccessOperation() {
        showToast(R.string.successed_operation);
    }
}
