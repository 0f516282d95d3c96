/*
 * Robolectric tests for two screens. One test checks that each of About's clickable views starts a
 * VIEW intent for its own address, and the other checks that Help's WebView loads the bundled help
 * page. After each test, tearDown waits for HomeJobsTest to settle pending work.
 */
package ir.garvorio.bahar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {
    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    /** J09: each of About's links opens its own address in the browser. */
    @Test
    public void j09_aboutLinksOpenTheirAddresses() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // ids and urls are parallel arrays, so the i-th view must open the i-th address and both
        // lists have to change together; the first two views share one address.
        int[] ids = {R.id.textView05, R.id.imageView5, R.id.txt_rubica, R.id.textView04,
                R.id.txt_child, R.id.txt_eitaagroup, R.id.txt_whats};
        String[] urls = {"https://site.example", "https://site.example", "https://rubika.ir/example_page",
                "https://eitaa.com/example_channel", "https://eitaa.com/example_kids",
                "https://eitaa.com/joinchat/EITAA_GROUP_INVITE_CODE",
                "https://chat.whatsapp.com/WHATSAPP_GROUP_INVITE_CODE"};
        for (int i = 0; i < ids.length; i++) {
            about.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent and never an earlier one.
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(urls[i], opened.getDataString());
        }
    }

    /** Help shows the bundled help page. */
    @Test
    public void j09_helpShowsItsPage() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        WebView webView = help.findViewById(R.id.webview);
        // The page is read from the shadow's last loaded URL, so no real page rendering is
        // involved.
        assertEquals("file:///android_asset/help.htm", shadowOf(webView).getLastLoadedUrl());
    }
}
