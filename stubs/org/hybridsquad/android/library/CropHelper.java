// Stand-in for CropHelper of the (unserved) photo cropper library, written from PersonalCenter's
// calls: intents that take a photo into the params' file or pick one from the gallery, and the
// handling of their results: the picture's centre square, at most OUTPUT_SIZE pixels wide, is
// saved as JPEG into the params' file and handed to the handler.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropHelper {
    private static final int REQUEST_PICK = 129; // the gallery's request code (PersonalCenter)
    private static final int OUTPUT_SIZE = 300;
    static File cacheDir;

    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            handler.onCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        // the camera wrote into the params' file; the gallery names its picture
        Uri source = requestCode == REQUEST_PICK && data != null ? data.getData() : params.uri;
        if (source == null) {
            handler.onFailed("no picture");
            return;
        }
        if (!params.enable) {
            handler.onPhotoCropped(source);
            return;
        }
        Bitmap picture = BitmapUtil.decodeUriAsBitmap(params.context, source);
        if (picture == null) {
            handler.onFailed("cannot read " + source);
            return;
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        if (side > OUTPUT_SIZE)
            square = Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true);
        try {
            OutputStream out = new FileOutputStream(params.uri.getPath());
            try {
                square.compress(Bitmap.CompressFormat.JPEG, params.compress ? 60 : 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            handler.onFailed(e.getMessage());
            return;
        }
        handler.onPhotoCropped(params.uri);
        if (params.compress)
            handler.onCompressed(params.uri);
    }

    /** Deletes the cropped files. */
    public static void clearCacheDir() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
    }
}
