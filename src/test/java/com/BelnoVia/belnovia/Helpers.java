package com.BelnoVia.belnovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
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

    /** Runs the main looper until the condition holds before and after a run, while the app's threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        boolean held = false;
        while (!held && System.currentTimeMillis() < end) {
            held = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            held = held && condition.getAsBoolean();
            if (!held) Thread.sleep(20);
        }
        assertTrue("waited 30 s", held);
    }

    /**
     * Waits until the app's own threads have ended: the AsyncTasks queued so far (they run one after
     * the other) and every other thread that runs the app's code; then runs what they posted.
     */
    public static void waitForAppThreads() throws InterruptedException {
        AtomicBoolean queuedTasksDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queuedTasksDone.set(true));
        waitFor(() -> queuedTasksDone.get() && Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> thread.getKey() != Thread.currentThread())
                .noneMatch(thread -> Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.BelnoVia.belnovia."))));
    }
}
