/*
 * Backs the widget's article list as a remote adapter: it keeps up to 20 stored articles that have
 * a title and builds one row for each. The list is filled at construction and again in
 * onDataSetChanged, which the host calls after WidgetProvider reports that the list data changed.
 * getCount and getViewAt read that same list, so a position indexes it directly. Each row loads
 * its image synchronously and carries fill-in extras that complete the click template set in
 * WidgetProvider.
 */
package com.BelnoVia.belnovia.Widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.FutureTarget;

import java.util.ArrayList;
import java.util.List;

public class WidgetListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Each populateListItem call replaces this list with a new one; it is never edited in place.
     */
    private ArrayList<ARTICLE> listItemList;
    private final Context context;

    public WidgetListProvider(Context context) {
        this.context = context;
        populateListItem();
    }

    private void populateListItem() {
        listItemList = new ArrayList<>();
        List<ARTICLE> articles = Utility.getDataList(context, "AllArticles");
        // The counter starts at 1 and grows only when an article is added, so after the 20th add
        // it reads 21 and the next pass breaks, giving at most 20 rows. Articles whose
        // titlePrecedent is null are skipped and not counted.
        int max_items = 1;
        for (ARTICLE article: articles) {
            if (max_items > 20) break;
            if (article.titlePrecedent != null) {
                max_items ++;
                listItemList.add(article);
            }
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(),
                R.layout.w_item_load);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Inflate the layout of a list item.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.w_item_rss_feed);

        // Set Data to List View item.
        ARTICLE listItem = listItemList.get(position);
        remoteView.setTextViewText(R.id.textView_title, listItem.titlePrecedent);
        remoteView.setTextViewText(R.id.textView_Date, listItem.duree);
        remoteView.setTextViewText(R.id.w_textView_Source, Utility.getNomSourceFromArticleLink(listItem.link));
        // Glide
        if (listItem.imageLink != null) {

            // The get call below blocks this thread until Glide returns a 200x200 bitmap. If
            // loading fails, the exception is printed and the image view keeps whatever the layout
            // set.
            FutureTarget<Bitmap> futureTarget =
                    Glide.with(context)
                    .asBitmap()
                    .load(listItem.imageLink)
                    .transition(BitmapTransitionOptions.withCrossFade())
                            .into(200, 200);


            try {
                remoteView.setImageViewBitmap(R.id.imageView_feed, futureTarget.get());
            } catch (Exception e) {
                e.printStackTrace();

            }

            // Releases the request's resources once its bitmap has been handed to the views.
            Glide.with(context).clear(futureTarget);

        }


        // Fill-in intent used by the list's pending intent template.
        Intent fillInIntent = new Intent();
        fillInIntent.setAction(WidgetProvider.OPEN_ARTICLE_ACTION);
        // These extras are merged into the broadcast template from WidgetProvider, whose onReceive
        // reads index and url. The image and the row layout get the same intent.
        fillInIntent.putExtra("index", position);
        fillInIntent.putExtra("url", listItem.link);
        remoteView.setOnClickFillInIntent(R.id.imageView_feed, fillInIntent);
        remoteView.setOnClickFillInIntent(R.id.w_linearLayout_2, fillInIntent);

        return remoteView;
    }


    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        populateListItem();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the list positions, matching hasStableIds below.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
