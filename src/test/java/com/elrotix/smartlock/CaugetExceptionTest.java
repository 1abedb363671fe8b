/*
 * Checks that after LockApplication.onCreate an uncaught exception is written once to LockAPP.log
 * in external storage and is still handed on to the handler that was in place before.
 */
package com.elrotix.smartlock;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaugetExceptionTest {

    @Test
    public void crashIsWrittenToTheLogFileOnceAndPassedOn() throws Exception {
        // Restored in finally so later tests keep their usual handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passed = new ArrayList<>();
        // Records what the application's handler passes on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        try {
            // the application starts with the platform's handler in place and puts its own in front
            ((LockApplication) RuntimeEnvironment.getApplication()).onCreate();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("door jammed");
            });
            crashing.start();
            // The handler runs on the crashing thread before it ends, so after join the checks see
            // its effects.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(1, passed.size());
        assertEquals("door jammed", passed.get(0).getMessage());
        String log = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "com.elrotix.smartlock/LockAPP.log").toPath()), "UTF-8");
        // Two pieces mean the message was written once, with more text after it.
        assertEquals(2, log.split("IllegalStateException: door jammed").length);
    }
}
