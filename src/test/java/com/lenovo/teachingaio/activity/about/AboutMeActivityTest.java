package com.lenovo.teachingaio.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.teachingaio.R;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import testsupport.Cloud;
import testsupport.Phone;

/** The about pages, opened from the User tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    @Test
    public void fourRowsOpenTheirBundledPages() throws Exception {
        Activity main = Phone.startLoggedIn();
        ((TabLayout) main.findViewById(R.id.main_tab_bar)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.cl_user_apk_about).performClick();
        AboutMeActivity about = Phone.startNext(main, AboutMeActivity.class);
        int[] rows = {R.id.cl_user_license_agreement, R.id.cl_about_privacy_policy, R.id.cl_open_source_statement, R.id.cl_children_rule};
        String[] pages = {"agreement.html", "privacy.html", "osc.html", "children.html"};
        int[] titles = {R.string.user_license_agreement, R.string.privacy_policy, R.string.open_source_statement, R.string.children_rule};
        for (int i = 0; i < rows.length; i++) {
            // Keeps each row click more than a second after the one before it.
            Thread.sleep(1100);
            about.findViewById(rows[i]).performClick();
            AboutHtmlActivity page = Phone.startNext(about, AboutHtmlActivity.class);
            assertEquals(page.getString(titles[i]), ((TextView) page.findViewById(R.id.title_bar_left_text)).getText().toString());
            WebView web = page.findViewById(R.id.web_about_html);
            // The WebView shadow records the last URL passed to it, which is compared with the
            // expected asset path.
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = page.getAssets().open(pages[i])) {
                // read returns -1 for an empty file, so a result above 0 shows the asset has
                // content.
                assertTrue(in.read() > 0);
            }
        }
    }
}
