// Stand-in for CropParams of the (unserved) photo cropper library, written from PersonalCenter's
// use: the file the picture is cropped into (uri, a new one on refreshUri) and the switches.
package org.hybridsquad.android.library;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class CropParams {
    final Context context;
    public Uri uri;
    public boolean enable;
    public boolean compress;

    public CropParams(Context context) {
        this.context = context;
        File dir = context.getExternalCacheDir();
        CropHelper.cacheDir = new File(dir != null ? dir : context.getCacheDir(), "crop");
        refreshUri();
    }

    public void refreshUri() {
        CropHelper.cacheDir.mkdirs();
        uri = Uri.fromFile(new File(CropHelper.cacheDir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
