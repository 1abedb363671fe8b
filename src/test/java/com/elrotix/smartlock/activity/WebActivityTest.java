package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrotix.smartlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void eachTypeShowsItsPageOfTheWebHost() {
        String old = System.setProperty("smartlock.web.base", "http://127.0.0.1:9");
        try {
            String[][] pages = {{"1", "/product", "Product center"}, {"2", "/service", "Service center"}, {"3", "/shop", "Shop"}};
            for (String[] page : pages) {
                WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                        new Intent().putExtra("activity_type", Integer.parseInt(page[0]))).setup().get();
                WebView web = (WebView) activity.findViewById(R.id.webView);
                assertEquals("http://127.0.0.1:9" + page[1], shadowOf(web).getLastLoadedUrl());
                assertEquals(page[2], ((TextView) activity.findViewById(R.id.title)).getText().toString());
            }
        } finally {
            if (old == null) System.clearProperty("smartlock.web.base");
            else System.setProperty("smartlock.web.base", old);
        }
    }
}
