/*
 * Runs a long-lived Android service that owns one network connection, sends commands over it and
 * routes replies back to their callers. Connection events posted to the EventBus drive reconnects:
 * a failed connect retries after a growing delay, and a disconnect asks for a reconnect with no
 * delay argument. A successful connect first logs in again from stored preferences when a user is
 * cached, then sends the commands queued while offline. Replies are matched by command code
 * against the ResponseTasks that send registered in the TaskManager. A match gets its callback;
 * anything else goes to the push listener. onCreate must run before send, since it creates the
 * queue, the bus and the network layer that send uses.
 */
package com.elrotix.smartlock.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.ErrorCodes;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.network.mina.NetWorkLayer;
import com.elrotix.smartlock.network.mina.SessionStatus;
import com.elrotix.smartlock.task.CmdTask;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.elrotix.smartlock.task.TaskManager;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import org.apache.mina.core.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.IPushMessage;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;

public class CmdService extends Service {
    private static final String TAG = CmdService.class.getSimpleName();
    /**
     * 60000 ms, used twice: as the cap on the reconnect delay and as the maximum age of a queued
     * task in sendAllWaitTasks.
     */
    private static final long MAX_RECONTECT_TIME = 60 * 1000;
    /**
     * Delay for the next reconnect after a failed connect, doubled after each use: 500, 1000, 2000
     * … 32000, then 64000 is clamped to 60000. A successful connect sets it back to 500.
     */
    private long reconnectTime = 500;
    /**
     * Receives every reply whose code matches no pending request; while it is null such replies
     * are dropped.
     */
    private IPushMessage pushMessage;
    /**
     * Tasks offered by send while disconnected; created in onCreate with capacity 100, and a task
     * offered to a full queue is not kept.
     */
    private Queue<CmdTask> waitTasks;

    public IPushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(IPushMessage pushMessage) {
        // Null is ignored, so once a listener is set this setter cannot clear it.
        if (pushMessage != null)
            this.pushMessage = pushMessage;
    }

    /**
     * Two-way mapping by signature: an outgoing CmdTask to an IoBuffer, and an incoming IoBuffer
     * to a ResponseTask.
     */
    public interface TaskTransform {
        IoBuffer toBuffer(CmdTask task);

        ResponseTask toTask(IoBuffer buffer);
    }

    private TaskTransform taskTransform;

    public TaskTransform getTaskTransform() {
        return taskTransform;
    }

    public void setTaskTransform(TaskTransform taskTransform) {
        this.taskTransform = taskTransform;
    }

    /**
     * Created in onCreate and handed to NetWorkLayer; the two subscriber objects below receive the
     * SessionStatus and ResponseTask events posted to it.
     */
    private EventBus eventBus;

    /**
     * 监听物理连接状态
     */
    private Object SocketStatus = new Object() {
        @Subscribe
        public void lister(final SessionStatus result) {
            // Only the connected, failed and disconnected states change anything; the other states
            // are just logged.
            switch (result.getState()) {

                case SessionStatus.STATE_CONNECT_READY:
                    Log.d(TAG, "STATE_CONNECT_READY");

                    break;
                case SessionStatus.STATE_CONNECTING:
                    Log.d(TAG, "STATE_CONNECTING");
                    break;
                case SessionStatus.STATE_CONNECT_SUCCESSED:
                    Log.d(TAG, "STATE_CONNECT_SUCCESSED");
                    // Back to the first backoff step, so the next failed connect again waits 500
                    // ms.
                    reconnectTime = 500;
                    // With a cached user the new session must log in before queued tasks can go
                    // out, so here the queue is flushed only from the login success callback.
                    if (CacheManager.getInstance().hasUserInfo()) {
                        SharedPreferences sp = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);
                        String account = sp.getString("login_user_name", null);
                        String password = sp.getString("login_user_password", null);
                        String token = sp.getString("push_token", null);
                        // Without a stored account or password nothing is sent and the queue stays
                        // filled until a later flush.
                        if (account == null || password == null) {
                            break;
                        }
                        // With a null context no progress dialog is shown; if a login with the
                        // same code is still pending, send returns false and this connect flushes
                        // nothing.
                        send(OperationSet.Users.login(account, password, token, new ResponseTask.ResponseCallbackIml() {
                            @Override
                            public boolean onFailed(int errorCode) {
                                // The queue is not flushed on failure, so waiting tasks stay
                                // queued.
                                Log.d(TAG, "retry login failed");
                                //登陆失败
                                return true;
                            }

                            @Override
                            public boolean onSuccessed(String response) {
                                Log.d(TAG, "retry login successed");
                                // Flushed before the base callback runs, so queued tasks are
                                // already written when the login result is delivered.
                                sendAllWaitTasks();
                                return super.onSuccessed(response);
                            }
                        }), null);
                    } else {
                        // No stored user, so no login is needed before flushing.
                        sendAllWaitTasks();
                    }

                    break;
                case SessionStatus.STATE_CONNECT_FAILED:
                    Log.d(TAG, "STATE_CONNECT_FAILED");
                    // Clamped before use, because the stored value may pass the cap after
                    // doubling: 32000 becomes 64000, which is used as 60000 and then doubled to
                    // 120000, which the next failure clamps again.
                    if (reconnectTime > MAX_RECONTECT_TIME) {
                        reconnectTime = MAX_RECONTECT_TIME;
                    }
                    netWorkLayer.reconnect(reconnectTime);
                    reconnectTime *= 2;
                    break;
                case SessionStatus.STATE_DISCONNECT:
                    Log.d(TAG, "STATE_DISCONNECT");
                    // Leaves reconnectTime as it is; only failed connects advance the backoff.
                    netWorkLayer.reconnect();
                    break;
                case SessionStatus.STATE_EXCEPTION_CAUGHT:
                    Log.d(TAG, "STATE_EXCEPTION_CAUGHT");
                    break;
                case SessionStatus.STATE_IDLE:
                    Log.d(TAG, "STATE_IDLE");
                    break;
            }
        }
    };

    /**
     * Drains the whole queue. Each task is either written or, if it waited too long, discarded
     * without any callback.
     */
    private void sendAllWaitTasks() {
        long newTime = System.currentTimeMillis();
        CmdTask task;
        while ((task = waitTasks.poll()) != null) {
            // Age is counted from the stamp set in send: a task queued at t=0 and flushed at
            // t=45000 is sent, but one flushed at t=61000 is dropped.
            if (newTime - task.getSendTime() < MAX_RECONTECT_TIME)
                netWorkLayer.sendMsg(task);
        }
    }

    /**
     * 监听数据接收
     */
    private Object ReceiverData = new Object() {
        @Subscribe
        public void lister(final ResponseTask task) {
            // The command code is the only link between reply and request, so at most one request
            // per code can wait, and removing it here keeps later callbacks from firing twice.
            ResponseTask requestTask = taskManager.remove(task.getCmdCode());
            // The short code is sign-extended before hex formatting: 4097 logs as 1001, while
            // -28666 logs as ffff9006.
            Log.d(TAG, "Receiver code: " + Integer.toHexString(task.getCmdCode()));
            Log.e("TMP", " Receiver Code :" + Integer.toHexString(task.getCmdCode()) + "  task :" + task.toString());
            Log.d(TAG, "Receiver message: " + task.getResponse());
            if (requestTask != null) {
                // The reply's state byte becomes the request's error id.
                requestTask.setErrorId(task.getState());
                // An empty reply text leaves any response the request already held.
                if (!TextUtils.isEmpty(task.getResponse())) {
                    requestTask.setResponse(task.getResponse());
                    Log.d(TAG, "Receiver : " + requestTask.getResponse());
                }
                requestTask.notifyCallback();
            } else {
                // Reaches here for server-initiated messages and for replies whose request was
                // already removed.
                if (pushMessage != null) {
                    pushMessage.onPush(task);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before connecting, so that connect events find a queue to flush.
        waitTasks = new java.util.concurrent.ArrayBlockingQueue<>(100);
        eventBus = new EventBus();
        eventBus = new EventBus();
        taskManager = new TaskManager();
        // Both subscribers are registered before NetWorkLayer is built and starts connecting, so
        // its first status events are not missed.
        eventBus.register(SocketStatus);
        eventBus.register(ReceiverData);
        netWorkLayer = new NetWorkLayer(eventBus);
        // The result arrives later as a SessionStatus event, not as a return value.
        netWorkLayer.conect();

    }

    @Override
    public void onDestroy() {
        // Unregistered first, so the close below starts no reconnect.
        eventBus.unregister(SocketStatus);
        eventBus.unregister(ReceiverData);
        netWorkLayer.close();
        super.onDestroy();
    }

    /**
     * Pending ResponseTasks, keyed by command code.
     */
    private TaskManager taskManager = new TaskManager();

    /**
     * Returns true when the write has been handed to the session; the write completes later, and
     * only if it then fails does the callback get error 20000. It returns false when the code is
     * already pending, when the task is queued for reconnect, or when there was no session to
     * write to. With a context, a progress dialog is shown; dismissing it unregisters the
     * request, so a late reply is handled as a push.
     */
    public boolean send(final CmdTask task, final Context context) {
        Log.d(TAG, "send CMD code : " + Integer.toHexString(task.getCmdCode()));
        Log.d(TAG, "send CMD code has task " + taskManager.exist(task.getCmdCode()));
        // A code that is still pending blocks the new task entirely: nothing is sent or queued and
        // false is returned.
        if (!taskManager.exist(task.getCmdCode())) {
            Log.d(TAG, "send CMD code param: " + task.getParams());
            // A plain CmdTask is never registered, so any reply carrying its code goes to the push
            // listener.
            if (task instanceof ResponseTask) {
                ResponseTask rTask = (ResponseTask) task;
                taskManager.addTask(rTask);
                if (context != null) {
                    Dialog progressDialog = DialogUtils.showProgress(context);
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After this removal, a reply that arrives later finds no request.
                            taskManager.remove(task.getCmdCode());
                        }
                    });
                    rTask.setProgressDialog(progressDialog);
                    rTask.setContext(context);
                    progressDialog.show();
                }
            }
            // Stamped on both paths; a queued task starts aging from here.
            task.setSendTime(System.currentTimeMillis());
            if (netWorkLayer.isConnected()) {
                WriteFuture writeFuture = netWorkLayer.sendMsg(task);
                // A null future means nothing was written. The failure is reported at once, on
                // this thread, and false is returned.
                if (writeFuture != null) {
                    writeFuture.addListener(new IoFutureListener<WriteFuture>() {
                        @Override
                        public void operationComplete(WriteFuture future) {
                            if (!future.isWritten()) {
                                Log.d(TAG, "send failed");
                                task.setErrorId(ErrorCodes.SEND_MESSAGE_FAILED);
                                // The callback fires only if the task is still registered, so a
                                // reply that came first or a dismissed dialog prevents a second or
                                // late callback.
                                if (task instanceof ResponseTask && taskManager.remove(task.getCmdCode()) != null)
                                    ((ResponseTask) task).notifyCallback();
                            }
                        }
                    });
                    return true;
                } else {
                    Log.d(TAG, "send failed");
                    task.setErrorId(ErrorCodes.SEND_MESSAGE_FAILED);
                    if (task instanceof ResponseTask && taskManager.remove(task.getCmdCode()) != null)
                        ((ResponseTask) task).notifyCallback();
                }
            } else {
                // Asks for an immediate reconnect; the queued task goes out in sendAllWaitTasks
                // after the connect succeeds.
                netWorkLayer.reconnect(0);
                waitTasks.offer(task);
            }
        }
        return false;
    }

    /**
     * Assigned in onCreate; it is null until then.
     */
    private NetWorkLayer netWorkLayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder.
        return new CmdBinder();
    }


    public class CmdBinder extends ICmdServiceInterface.Stub {


        /**
         * Lets a client in the same process reach the service object and call send directly.
         */
        public CmdService getService() {
            return CmdService.this;
        }

        @Override
        public boolean sendMessage(byte[] bytes) throws RemoteException {

            return false;
        }
    }

}
