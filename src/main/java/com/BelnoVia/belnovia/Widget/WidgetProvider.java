/*
 * Runs the home-screen widget. onUpdate builds each instance's views, wires clicks as broadcasts
 * back to this provider, attaches WidgetService as the list adapter and starts a FetchFeedTask.
 * onReceive turns those broadcasts into actions: open an article, open MainActivity, or refresh
 * every instance. FetchFeedTask shows a loading text, does its background work, then hides the
 * text and tells the host the list data changed, which makes WidgetListProvider re-read its
 * articles.
 */
package com.BelnoVia.belnovia.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.BelnoVia.belnovia.MainActivity;
import com.BelnoVia.belnovia.Others.Functions.load_all;
import com.BelnoVia.belnovia.R;
import com.BelnoVia.belnovia.ViewPager.DetailArticleActivity;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Custom broadcast actions; onReceive switches on these exact strings.
     */
    public static final String OPEN_APP_ACTION = "OPEN_APP", REFRESH_ACTION = "REFRESH", OPEN_ARTICLE_ACTION = "OPEN_ARTICLE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API level S a PendingIntent must declare mutability; these two take no fill-in, so
        // immutable works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags = PendingIntent.FLAG_IMMUTABLE;
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            RemoteViews widget = new RemoteViews(context.getPackageName(),
                    R.layout.widget);

            // Open App
            Intent openAppIntent = new Intent(context, WidgetProvider.class);
            openAppIntent.setAction(OPEN_APP_ACTION);
            // All three PendingIntents use request code 0 but differ in action, so they stay
            // separate entries instead of overwriting each other.
            PendingIntent openAppPendingIntent = PendingIntent.getBroadcast(context, 0, openAppIntent, flags);
            widget.setOnClickPendingIntent(R.id.w_toolbar_title, openAppPendingIntent);

            // Refresh
            Intent refreshIntent = new Intent(context, WidgetProvider.class);
            refreshIntent.setAction(REFRESH_ACTION);
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, flags);
            widget.setOnClickPendingIntent(R.id.w_buttonLoadWidget, refreshPendingIntent);

            // Ouvrir Article
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // From API level S the article template must be mutable so that each row's fill-in
            // extras can be merged into it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            Intent openArticleIntent = new Intent(context, WidgetProvider.class);
            openArticleIntent.setAction(OPEN_ARTICLE_ACTION);
            PendingIntent openArticlePendingIntent = PendingIntent.getBroadcast(context,0,openArticleIntent,pendingFlags);
            widget.setPendingIntentTemplate(R.id.listViewWidget, openArticlePendingIntent);


            // Set up the collection
            Intent svcIntent = new Intent(context, WidgetService.class);
            // A timestamp action, plus the intent's own URI as its data, makes each update's
            // adapter intent unequal to earlier ones under intent comparison, so it is not matched
            // to an adapter bound before.
            svcIntent.setAction(Long.toString(System.currentTimeMillis()));
            String stringUri = svcIntent.toUri(Intent.URI_INTENT_SCHEME);
            svcIntent.setData(Uri.parse(stringUri));
            widget.setRemoteAdapter(R.id.listViewWidget, svcIntent);
            // The host shows this view while the adapter's getCount is 0.
            widget.setEmptyView(R.id.listViewWidget, R.id.empty_view);


            FetchFeedTask task = new FetchFeedTask();
            task.appWidgetIds=new int[]{appWidgetId};
            task.context=context;
            task.remoteViews=widget;
            task.appWidgetManager=appWidgetManager;
            // execute runs onPreExecute at once on this thread, so the loading text is set on
            // widget before the full update below pushes it.
            task.execute();



            appWidgetManager.updateAppWidget(appWidgetId, widget);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, such as update, to onUpdate;
        // the custom actions are handled by the switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();

        RemoteViews widgetview = new RemoteViews(context.getPackageName(), R.layout.widget);
        if (action == null) return;
        switch (action) {
            case OPEN_ARTICLE_ACTION:
                Intent intent_article = new Intent(context, DetailArticleActivity.class);
                // A missing index defaults to 0.
                intent_article.putExtra("index", intent.getIntExtra("index", 0));
                intent_article.putExtra("url", intent.getStringExtra("url"));
                intent_article.putExtra("comefrom", "widget");
                intent_article.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed to start an activity from a receiver; with CLEAR_TASK the
                // article opens in a fresh task.
                intent_article.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent_article);
                break;
            case WidgetProvider.OPEN_APP_ACTION:
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("aouvrir", "frag_recent");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case WidgetProvider.REFRESH_ACTION:
                ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
                FetchFeedTask task = new FetchFeedTask();
                // Refresh covers every placed instance of this provider, not just the one that was
                // tapped.
                task.appWidgetIds=AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
                task.context=context;
                task.remoteViews=widgetview;
                task.appWidgetManager=AppWidgetManager.getInstance(context);
                task.execute();


                break;
        }
    }

    /**
     * Static, so it holds no reference to the provider instance. The caller must assign all four
     * fields before execute, since onPreExecute uses them at once.
     */
    private static class FetchFeedTask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        int[] appWidgetIds;
        AppWidgetManager appWidgetManager;
        RemoteViews remoteViews;

        // The refresh hands a views object that holds only the loading text, so the task's updates
        // are partial: the list adapter and the click handlers already set stay in place.
        @Override
        protected void onPreExecute() {
            remoteViews.setViewVisibility(R.id.w_loading_textview, View.VISIBLE);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds,remoteViews);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {


            // Constructing load_all is the whole background step. The result is always true and
            // onPostExecute ignores it.
            new load_all(context);




            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            remoteViews.setViewVisibility(R.id.w_loading_textview, View.GONE);


            // Makes the host call onDataSetChanged on each instance's WidgetListProvider, which
            // re-reads the stored articles.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
                    R.id.listViewWidget);
            // Hides the loading text on the instances this task loaded for.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds,remoteViews);



        }
    }
}
