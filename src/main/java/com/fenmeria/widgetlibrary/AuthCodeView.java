/*
 * Shows a verification-code button. A click asks the AuthCodeListener to send a code and, only
 * when it returns true, starts a countdown shown through the timer format. The handler decrements
 * timeCount once per second and reschedules itself until it reaches zero, then restores the normal
 * text. While timeCount is positive, clicks are ignored, and -1 marks the idle state.
 */
package com.fenmeria.widgetlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * 一个自定义获取验证码
 */
public class AuthCodeView extends TextView {
    private static final String TAG = AuthCodeView.class.getSimpleName();

    // 正常情况的文字
    private static final String DEFAULT_NORMAL_TXT = "获取验证码";
    // 倒计时的文字
    private static final String DEFAULT_TIMER_TXT = "剩余%d秒";

    private static final int TIME_INTERVAL = 1000;  // 时间间隔
    private static final int MAX_TIME_COUNT = 60;   // 总的时长

    private String normalText = DEFAULT_NORMAL_TXT;
    private String timerText = DEFAULT_TIMER_TXT;

    public int timeCount = -1;  // 默认不用倒计时

    /**
     * Built without a Looper argument, so its messages run on the looper of the thread that
     * constructs the view.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Starting from 60, the text reads 60, 59 … 0, one second apart; the tick after 0 sets
            // -1 and restores the normal text.
            if (timeCount <= 0) {
                timeCount = -1;
                setText(normalText);
            } else {
                setText(String.format(timerText, --timeCount));
                mHandler.sendMessageDelayed(new Message(), TIME_INTERVAL);
            }

        }
    };

    private AuthCodeListener authCodeListener;

    public AuthCodeListener getAuthCodeListener() {
        return authCodeListener;
    }

    public void setAuthCodeListener(AuthCodeListener authCodeListener) {
        this.authCodeListener = authCodeListener;
    }

    private OnClickListener clickListener =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timeCount <= 0){
                if (authCodeListener != null) {
                    // A false return leaves the view idle, so the user can click again.
                    if(authCodeListener.getAuthCode()) {
                        timeCount = MAX_TIME_COUNT;
                        setText(String.format(timerText, timeCount));
                        mHandler.sendMessageDelayed(new Message(), TIME_INTERVAL);
                    }
                } else {
                    Log.d(TAG, "need set AuthCodeListener");
                }
            }
        }
    };

    public AuthCodeView(Context context) {
        this(context, null);
    }

    public AuthCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(clickListener);
    }

    public interface AuthCodeListener {
         boolean getAuthCode();
    }
}
