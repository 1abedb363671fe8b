/*
 * Logs in, opens the sliding menu from the main screen and checks that each menu item starts its
 * own screen, and that a confirmed logout starts login and finishes the main screen.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends ServerTestBase {

    @Test
    public void menuOpensAndItsItemsLeadToTheirScreens() {
        MainActivity main = loginToMain("13800000002", "secret1");
        View meBtn = main.findViewById(R.id.meBtn);
        assertFalse(main.findViewById(R.id.helpCenter).isShown());
        meBtn.performClick(); // showMenu()
        // One second of main-looper time lets the menu finish opening before its items are checked
        // as shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.findViewById(R.id.helpCenter).isShown());
        View menu = main.getSlidingMenu();
        // Drawing the menu onto a bitmap of its own size runs its draw-time code, which the alpha
        // check after it depends on.
        menu.draw(new Canvas(Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(0f, meBtn.getAlpha(), 0.01f); // the transformer fades the menu button out

        // ids and screens pair up by index; each click must report that it was handled and start
        // the matching screen.
        int[] ids = {R.id.helpCenter, R.id.aboutUs, R.id.softUpdate, R.id.peopleIcon};
        Class<?>[] screens = {HelpCenter.class, AboutUs.class, SoftUpdate.class, PersonalCenter.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(main.findViewById(ids[i]).performClick());
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        main.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(main::isFinishing);
    }
}
