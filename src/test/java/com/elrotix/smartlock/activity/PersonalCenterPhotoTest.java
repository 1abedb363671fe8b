/*
 * Checks two PersonalCenter choices end to end. A picture picked from the gallery is cropped and
 * uploaded to the test server as the user's head image. A tone picked with the ringtone picker is
 * saved in shared preferences under call_prompt_tome. Neither picker activity runs: each answer is
 * fed straight into the activity through its shadow's receiveResult.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.core.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PersonalCenterPhotoTest extends ServerTestBase {

    @Test
    public void galleryPictureIsCroppedToASquareAndUploaded() throws Exception {
        String phone = "13800000003";
        MainActivity main = loginToMain(phone, "secret1");
        main.findViewById(R.id.peopleIcon).performClick();
        PersonalCenter center = show(nextStarted());
        center.findViewById(R.id.iconBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectPictureFromAlbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A 240x160 PNG is written to a temporary file. Its centre square is 160x160, the size
        // checked after upload.
        File picture = File.createTempFile("gallery", ".png");
        picture.deleteOnExit();
        OutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The gallery's answer is a file URI in the result data.
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload completes asynchronously, so the test waits until the server records a head
        // image name for this phone.
        waitFor(() -> server.headImage(phone) != null);

        // the server holds the centre square of the picture
        int userId = CacheManager.getInstance().getUserInfo().getUserId();
        // Fetches the stored image as the web side serves it, under userIcon/<userId>/<name>, and
        // decodes it to check its size.
        InputStream in = new URL(server.webBase() + "/userIcon/" + userId + "/" + server.headImage(phone)).openStream();
        Bitmap uploaded = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(160, uploaded.getWidth());
        assertEquals(160, uploaded.getHeight());
    }

    @Test
    public void promptToneIsKeptForTheCallScreen() {
        MainActivity main = loginToMain("13800000003", "secret1");
        main.findViewById(R.id.peopleIcon).performClick();
        PersonalCenter center = show(nextStarted());
        center.findViewById(R.id.promptMusicBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        // Any content URI serves here, because the picker's result is delivered by hand.
        Uri tone = Uri.parse("content://media/internal/audio/media/9");
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // where RingCall reads the tone it plays
        assertEquals(tone.toString(), app.getSharedPreferences("DOOR-LOCK", 0).getString("call_prompt_tome", null));
        // the silent choice picks no tone
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        // A result without EXTRA_RINGTONE_PICKED_URI leaves the key holding an empty string rather
        // than removing it, so the null default does not come back.
        assertEquals("", app.getSharedPreferences("DOOR-LOCK", 0).getString("call_prompt_tome", null));
    }
}
