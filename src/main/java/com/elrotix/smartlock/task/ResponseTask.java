/*
 * A CmdTask that also carries a reply string, a result callback, an optional progress dialog and a
 * Context. Once an error id and response are set, notifyCallback routes the outcome. Success goes
 * to onSuccessed; a failure goes to onFailed or, failing that, to an error dialog. In either case
 * the progress dialog is dismissed afterwards.
 */
package com.elrotix.smartlock.task;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.elrotix.smartlock.Utils.ErrorToasts;

public class ResponseTask extends CmdTask {

    private String response ;

    public ResponseTask(short cmdCode) {
        super(cmdCode);
    }

    public ResponseTask(){}

    public String getResponse() {
        return response;
    }

    /**
     * Returns this so the setter can be chained.
     */
    public ResponseTask setResponse(String response) {
        this.response = response;
        return this;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public ResponseTask setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this ;
    }

    /**
     * An error id of 0 with a callback calls onSuccessed, and its return value is ignored. With 0
     * and no callback, nothing is called. A nonzero id shows ErrorToasts' dialog only when a
     * Context is set and either there is no callback or onFailed returns false. Returning true
     * from onFailed suppresses the dialog.
     */
    public void notifyCallback(){
        Log.d("ResponseTask","task result :" + getErrorId());
        if (getErrorId() == 0 && getCallback() != null){
            getCallback().onSuccessed(getResponse());
        }else if (getErrorId() != 0 && (getCallback() == null || !getCallback().onFailed(getErrorId())) && getContext() != null){
            /** 显示对话框 **/
            ErrorToasts.showErrorDialog(getContext(),getErrorId());
        }
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    private ResponseCallback callback ;

    private Dialog progressDialog ;

    public Dialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    private Context context ;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static interface ResponseCallback {
        public boolean onSuccessed(String response) ;
        public boolean onFailed(int errorId);
    }

    /**
     * Both methods return false, so a subclass that overrides only onSuccessed still gets the
     * default error dialog on failure.
     */
    public static class ResponseCallbackIml implements ResponseCallback {

        @Override
        public boolean onSuccessed(String response) {
            return false;
        }

        @Override
        public boolean onFailed(int errorId) {
            return false;
        }
    }

}
