package com.BelnoVia.belnovia.Others;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

/**
 * Application Rater class
 */
public class AppRater {
    /**
     * Counts launches and, once there have been at least 40 launches and 20 days have passed since
     * the first one, asks Play for the in-app review flow. All writes go through one editor that
     * is applied at the end, so they are stored together.
     */
    public static void app_launched(Context context, Activity activity) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // One-time step: the flag makes the data var be set to "false" only on the first run that
        // finds the flag unset.
        if (!prefs.getBoolean("disablemagjeuxhightech", false)) {
            Utility.setDataVar(context, "Le Mag Jeux High-Tech", "false");
            editor.putBoolean("disablemagjeuxhightech", true);
        }
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        Log.d("LAUNCH COUNT ==> ", String.valueOf(launch_count));

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // On the first run the stored time is written, but the local value stays 0 for this run;
        // the launch gate keeps this from prompting, since the count is then 1.
        if (date_firstLaunch == 0) {
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
        }

        // Wait at least n days and n launches before prompting
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The product is int arithmetic: 20 days is 20*24*60*60*1000 = 1,728,000,000 ms, under
            // Integer.MAX_VALUE. From 25 days up it no longer fits in an int.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                ReviewManager manager = ReviewManagerFactory.create(context);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                // If the request failed, getResult throws; the exception is swallowed, so no
                // prompt is shown and startup goes on.
                request.addOnCompleteListener(task -> {
                    try {
                        manager.launchReviewFlow(activity, task.getResult());
                    } catch (Exception ignored) {
                    }
                });
            }
        }

        // On every 40th launch (40, 80, ...) after the 20 days, the banner flag is set. It is only
        // ever set to true here.
        if (launch_count % LAUNCHES_UNTIL_PROMPT == 0) {
            if (launch_count > 0) {
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                    editor.putBoolean("showtipbanner", true);
                }
            }
        }
        editor.apply();
    }

    // Indique à partir de combien de jours depuis le premier jour, on veut voir si le Dialog show
    private final static int DAYS_UNTIL_PROMPT = 20;
    // Indique à partir combien de lancement de l'application on veut voir si le Dialog show
    private final static int LAUNCHES_UNTIL_PROMPT = 40;
}
