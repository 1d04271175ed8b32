package com.BelnoVia.belnovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Stored articles for the tests, and a wait for the app's own threads. */
public final class Helpers {

    private Helpers() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** An article published the given number of minutes ago, dated as an RSS feed dates it. */
    public static ARTICLE article(String title, String link, long minutesAgo) {
        SimpleDateFormat rss = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        rss.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new ARTICLE("http://127.0.0.1:18391/img/photo.png", title, link,
                rss.format(new Date(System.currentTimeMillis() - minutesAgo * 60_000)), minutesAgo,
                Utility.PublicationDateAffichage(minutesAgo), false, false);
    }

    public static void store(String list, ARTICLE... articles) {
        Utility.setDataList(Arrays.asList(articles), context(), list);
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited 30 s", condition.getAsBoolean());
    }
}
