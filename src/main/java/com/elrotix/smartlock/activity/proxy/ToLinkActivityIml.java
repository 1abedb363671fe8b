/*
 * Binds to CmdService and forwards CmdTask objects to it once connected. bindService starts the
 * connection. The ServiceConnection callback stores the service, gives it a ProtocolTransfer and
 * the current push handler, then calls the listener. The send methods need the stored service, so
 * callers should wait for onLinkService before sending.
 */
package com.elrotix.smartlock.activity.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.elrotix.smartlock.ProtocolTransfer;
import com.elrotix.smartlock.service.CmdService;
import com.elrotix.smartlock.task.CmdTask;
import com.fenmeria.zhengxi.inf.IPushMessage;

public class ToLinkActivityIml implements IToLinkActivity {

    private final static String TAG = ToLinkActivityIml.class.getSimpleName();
    LinkServiceListener listener;
    private Context mContext;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the send methods
     * test it to choose between sending and rebinding.
     */
    private CmdService cmdService;


    ServiceConnection cmdServiceConnect = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cmdService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ToLinkActivityIml.this.cmdService = ((CmdService.CmdBinder) (service)).getService();
            cmdService.setTaskTransform(new ProtocolTransfer());
            // The push handler is read only at connection time, so setPushMessage must be called
            // before binding; a later call changes only the field here.
            cmdService.setPushMessage(pushMessage);
            if (ToLinkActivityIml.this.listener != null) {
                listener.onLinkService();
            }
        }
    };
    private IPushMessage pushMessage;


    public void bindService(Context context) {
        Intent intent = new Intent(context, CmdService.class);
        context.bindService(intent, cmdServiceConnect, Context.BIND_AUTO_CREATE);
        // Kept so the send methods can rebind and unbindService can release the binding.
        this.mContext = context;
    }

    public void unbindService() {
        // Unbinds whenever bindService ran, also before the service connected or after it
        // disconnected.
        if (mContext != null) {
            mContext.unbindService(cmdServiceConnect);
        }
    }

    @Override
    public void executorTask(CmdTask cmdTask) {
        Log.d(TAG, "executorTask service :" + cmdService);
        if (cmdService != null) {
            cmdService.send(cmdTask, mContext);
        } else {
            // With no service the task is not sent; binding starts again and the task has to be
            // resent after onLinkService.
            bindService(mContext);
        }
    }

    public void executorTaskNoDialog(CmdTask cmdTask) {
        Log.d(TAG, "executorTask service :" + cmdService);
        if (cmdService != null) {
            // Same as executorTask but passes null to send in place of the context.
            cmdService.send(cmdTask, null);
        } else {
            bindService(mContext);
        }
    }


    public interface LinkServiceListener {
        void onLinkService();
    }

    public LinkServiceListener getListener() {
        return listener;
    }

    public void setListener(LinkServiceListener listener) {
        this.listener = listener;
    }


    public IPushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(IPushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }
}
