/*
 * Checks that WebActivity maps activity_type 1, 2 and 3 to the product, service and shop pages
 * under Constants.Net.WEB_BASE. Each one must load that URL in its WebView and show the matching
 * title.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void eachTypeShowsItsPageOfTheWebHost() {
        // Each row holds the type passed in, the path appended to WEB_BASE, and the expected
        // title.
        String[][] pages = {{"1", "/product", "Product center"}, {"2", "/service", "Service center"}, {"3", "/shop", "Shop"}};
        for (String[] page : pages) {
            WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                    new Intent().putExtra("activity_type", Integer.parseInt(page[0]))).setup().get();
            WebView web = (WebView) activity.findViewById(R.id.webView);
            assertEquals(Constants.Net.WEB_BASE + page[1], shadowOf(web).getLastLoadedUrl());
            assertEquals(page[2], ((TextView) activity.findViewById(R.id.title)).getText().toString());
        }
    }
}
