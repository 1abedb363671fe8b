package com.elrotix.smartlock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotix.smartlock.AnimationDialog;
import com.elrotix.smartlock.R;

/**
 * The app's common dialogs. Each shows its dialog and returns it.
 */
public class DialogUtils {

    private static Dialog create(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.NobackDialog);
        // 85% of the screen width, like the other full-width dialogs of the app but with a margin
        int width = context.getResources().getDisplayMetrics().widthPixels * 85 / 100;
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    public static Dialog showProgress(Context context) {
        return showProgress(context, context.getString(R.string.screens_loading));
    }

    public static Dialog showProgress(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.progressText)).setText(text);
        Dialog dialog = create(context, view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * A message with an OK button, which dismisses it and then reaches the listener (may be null).
     * It may be called from any thread: off the main thread the dialog is built and shown on the
     * main thread later, and null is returned.
     */
    public static Dialog showHintDialog(final Context context, final String text, final boolean cancelable,
                                        final View.OnClickListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showHintDialog(context, text, cancelable, listener);
                }
            });
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.dialogContent)).setText(text);
        view.findViewById(R.id.dialogCancel).setVisibility(View.GONE);
        final Dialog dialog = create(context, view);
        dialog.setCancelable(cancelable);
        view.findViewById(R.id.dialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A question with OK (R.id.dialogOk) and cancel. Both buttons, and cancelling the dialog by the
     * back key, dismiss it and reach the listener (may be null) with the button's view.
     */
    public static Dialog showDialog(Context context, String text, final View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.dialogContent)).setText(text);
        final Dialog dialog = create(context, view);
        final View cancel = view.findViewById(R.id.dialogCancel);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        };
        cancel.setOnClickListener(click);
        view.findViewById(R.id.dialogOk).setOnClickListener(click);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null)
                    listener.onClick(cancel);
            }
        });
        dialog.show();
        return dialog;
    }

    public static Dialog showInput(Context context, String text, IInputCallback callback, boolean isPassword) {
        return showInput(context, text, null, callback, isPassword, null);
    }

    public static Dialog showInput(Context context, String text, String hint, IInputCallback callback, boolean isPassword) {
        return showInput(context, text, hint, callback, isPassword, null);
    }

    /**
     * An edit field prefilled with text; OK hands what was typed to the callback. With a
     * helpListener, a help button (R.id.configBtn) is shown that reaches it.
     */
    public static Dialog showInput(Context context, String text, String hint, final IInputCallback callback,
                                   boolean isPassword, View.OnClickListener helpListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        final EditText input = (EditText) view.findViewById(R.id.inputText);
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | (isPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL));
        input.setText(text);
        input.setHint(hint);
        final Dialog dialog = create(context, view);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.dialogOk)
                    callback.onInputString(input.getText().toString());
            }
        };
        view.findViewById(R.id.dialogOk).setOnClickListener(click);
        view.findViewById(R.id.dialogCancel).setOnClickListener(click);
        View help = view.findViewById(R.id.configBtn);
        if (helpListener != null) {
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener(helpListener);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Offers the two ways to configure a device (R.id.configSmart, R.id.configQRCode); a choice
     * dismisses the dialog and reaches the listener.
     */
    public static Dialog showConfigItem(Context context, final View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_config_item, null);
        final AnimationDialog dialog = new AnimationDialog(context);
        dialog.setContentView(view);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() != R.id.dialogCancel)
                    listener.onClick(v);
            }
        };
        view.findViewById(R.id.configSmart).setOnClickListener(click);
        view.findViewById(R.id.configQRCode).setOnClickListener(click);
        view.findViewById(R.id.dialogCancel).setOnClickListener(click);
        dialog.show(true);
        return dialog;
    }
}
