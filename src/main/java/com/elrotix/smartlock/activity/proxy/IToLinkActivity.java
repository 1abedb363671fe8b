/*
 * Declares the one method through which a CmdTask is handed off for execution.
 */
package com.elrotix.smartlock.activity.proxy;

import com.elrotix.smartlock.task.CmdTask;

public interface IToLinkActivity {
    public  void executorTask(CmdTask cmdTask);
}
