/*
 * Tracks pending ResponseTasks keyed by their command code as text and stamps the send time on
 * add. A checker thread, started by the constructor, fails any task older than the timeout.
 * Because the key is the command code, adding a second task with the same code replaces the first.
 * The replaced task is then never timed out through this map.
 */
package com.elrotix.smartlock.task;

import com.elrotix.smartlock.core.ErrorCodes;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TaskManager {

  private ConcurrentMap<String , ResponseTask> tasks ;

  /**
   * Values in milliseconds: the map is scanned every 1000 ms, and tasks expire after 30000 ms. A
   * task therefore fails roughly 30 to 31 seconds after addTask.
   */
  private int DEFAULT_TIMEOUT_CHECK_INTERVAL = 1000;
  private int DEFAULT_TIMEOUT = 30000 ;

  private int checkInterval = DEFAULT_TIMEOUT_CHECK_INTERVAL;
  private int timeout = DEFAULT_TIMEOUT;

  public TaskManager(){
    tasks = new ConcurrentHashMap<String, ResponseTask>();
    new Thread(new TimeoutChecker()).start();
  }

  public void addTask(ResponseTask task){
    task.setSendTime(System.currentTimeMillis());
    // put overwrites any pending task with the same command code.
    tasks.put(String.valueOf(task.getCmdCode()),task);
  }

  public int size(){
    return tasks.size();
  }

  public ResponseTask remove(int cmdCode){
    return  tasks.remove(String.valueOf(cmdCode));
  }

  public boolean exist(int cmd){
    return tasks.containsKey(String.valueOf(cmd));
  }

  class TimeoutChecker implements  Runnable {

    private boolean isRun = true ;

    @Override
    public void run() {
      while (isRun){
        try {
          long cTime = System.currentTimeMillis() ;
          Iterator<Map.Entry<String, ResponseTask>> iterator = tasks.entrySet().iterator();
          while(iterator.hasNext()){
            Map.Entry<String, ResponseTask> entry = iterator.next();
            // Example: a task sent at 1000 and checked at 31001 gives 30001 > 30000, so it
            // expires. A difference of exactly 30000 does not.
            if (cTime - entry.getValue().getSendTime() > timeout) {
              ResponseTask item = tasks.remove(entry.getKey());
              // the task may have been removed by a response in the meantime
              if (item != null) {
                // 20000: timeout error id
                item.setErrorId(ErrorCodes.TASK_TIME_OUT);
                // Runs on the checker thread, so timeout callbacks and error dialogs happen off
                // the thread that added the task.
                item.notifyCallback();
              }
            }
          }
          Thread.sleep(checkInterval);
        } catch (InterruptedException e) {
          // An interrupt is only printed. isRun stays true, so the loop keeps running.
          e.printStackTrace();
        }
      }
    }
  }

}
