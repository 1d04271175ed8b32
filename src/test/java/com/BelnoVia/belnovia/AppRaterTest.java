/*
 * Checks the review prompt counters kept in the "apprater" preferences. Each test seeds a launch
 * count and a first-launch date, starts MainActivity, which adds one launch, and then reads the
 * flags it leaves. banner() opens an article reader to see whether the tip banner shows. The first
 * test follows the tip dialog to the point where the banner stays hidden.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static com.BelnoVia.belnovia.Helpers.waitForAppThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.ViewPager.DetailArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static SharedPreferences rater() {
        return context().getSharedPreferences("apprater", 0);
    }

    private static void launchMain(long launches, int daysSinceFirst) {
        // 86_400_000 ms is one day, so the first launch is dated daysSinceFirst days ago.
        rater().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysSinceFirst * 86_400_000L).commit();
        store(Utility.NOM_LISTE_ALL, article("Stored", "http://a/1", 60));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs work that MainActivity posted to the main thread before the counters are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View banner() throws InterruptedException {
        Utility.CurrentListPager = List.of(article("Stored", "http://127.0.0.1:9/a", 60));
        DetailArticleActivity reader = Robolectric.buildActivity(DetailArticleActivity.class, new Intent()).setup().get();
        waitForAppThreads(); // its page's fetch
        return reader.findViewById(R.id.banner);
    }

    @Test
    public void the40thLaunchAfter20DaysAsksForAReviewAndSetsTheTipShownOnce() throws Exception {
        // 39 stored launches plus this one make 40; with 21 days elapsed the banner flag is set,
        // unlike the 5 days of the next test.
        launchMain(39, 21);
        assertEquals(40, rater().getLong("launch_count", 0));
        assertTrue(rater().getBoolean("showtipbanner", false));

        View banner = banner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.findViewById(R.id.bannerRightButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_tipeee).performClick();
        // Choosing the tip button sets the count to -100 and hides the banner at once, and a newly
        // opened reader keeps it hidden.
        assertEquals(-100, rater().getLong("launch_count", 0));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void noTipBeforeTwentyDays() {
        launchMain(39, 5);
        assertEquals(40, rater().getLong("launch_count", 0));
        assertFalse(rater().getBoolean("showtipbanner", false));
    }
}
