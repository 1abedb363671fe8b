/*
 * Process-wide crash handler kept as one static instance. init stores the context, saves the
 * handler that was the default until then, and installs this one as the default for every thread;
 * it must run before a crash for the saved handler to be set. When a thread dies, handleException
 * renders the stack trace to a string, logs it, appends it with a timestamp header to a log file
 * on external storage, and then passes the crash on to the saved handler.
 */
package com.elrotix.smartlock;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaugetException implements Thread.UncaughtExceptionHandler {


    //系统默认的UncaughtException处理类
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    //CrashHandler实例
    private static CaugetException crashHandler = new CaugetException();
    private final String TAG = CaugetException.class.getSimpleName();
    //程序的Context对象
    private Context context;

    //私有构造方法
    private CaugetException() {

    }

    //获取CrashHandler实例
    public static CaugetException getInstanceMyCrashHandler() {
        return crashHandler;
    }


    public void init(Context ctx) {
        this.context = ctx;
        // Saved before being replaced so crashes can still reach the previous handler afterwards.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("捕获异常：："," uncaughtException");
        // handleException already forwards to the saved handler and returns true, so the crash
        // reaches that handler once.
        if (!handleException(thread, ex) && defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 异常处理方法，在此控制日志输出位置等
     */
    private boolean handleException(Thread thread, Throwable ex) {

        final StringBuilder ex_cause = new StringBuilder();
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // The full stack trace, including any cause chain, is printed into the in-memory writer
        // instead of standard error.
        ex.printStackTrace(pw);
        String errorresult=writer.toString();
        Log.e("捕获异常：：",errorresult);
        saveLogs(errorresult);
        defaultExceptionHandler.uncaughtException(thread, ex);
        return true;

    }

    /**
     * 获取系统当前时间
     */
    private String getDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 把日志写入文件
     */
    public void saveLogs(String errorText) {

        File  mDirectory = new File(Environment.getExternalStorageDirectory() + "/com.elrotix.smartlock/");

        StringBuffer mStringBuffer =new StringBuffer();
        // Each entry starts with two blank lines and a header holding the current time, so entries
        // appended to the same file stay apart.
        mStringBuffer.append("\r\n").append("\r\n").append(
                "----" +"时间："+getDate()+"的日志-----"+"\r\n").append("\r\n");

        mStringBuffer.append(errorText);
        try {
            String mFileName = "LockAPP.log";
            // When the folder is missing it is created and the log file written fresh; otherwise
            // the file is opened in rw mode, which creates it if absent, and the entry is appended
            // at its end.
            if (!mDirectory.exists()) {
                mDirectory.mkdir();
                FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/"+mFileName);
                try {
                    mFileOutputStream.write(mStringBuffer.toString().getBytes());
                } finally {
                    mFileOutputStream.close();
                }
                return;
            }
            try {
                RandomAccessFile randomFile = new RandomAccessFile(mDirectory.toString()+"/"+mFileName, "rw");
                try {
                    long fileLength = randomFile.length();
                    //将写文件指针移到文件尾。
                    randomFile.seek(fileLength);
                    randomFile.write(mStringBuffer.toString().getBytes());
                } finally {
                    randomFile.close();
                }
            } catch (IOException e) {
                Log.e(TAG,"saveLogs文件写入失败--------");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
