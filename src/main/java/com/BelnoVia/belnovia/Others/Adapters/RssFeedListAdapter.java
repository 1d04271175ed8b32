/*
 * Binds a list of ARTICLE objects to card rows and opens DetailArticleActivity with the tapped
 * row's position. Display preferences come from Utility.getDataVar. The graying of read articles
 * is read once in the constructor, while animations, title size and the source label are read
 * again on every bind. Holders are recycled, so each bind sets again every state it may have
 * changed before, such as alpha and separator visibility, and a detached row drops any slide-in
 * animation still running.
 */
package com.BelnoVia.belnovia.Others.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;
import com.BelnoVia.belnovia.ViewPager.DetailArticleActivity;

import java.util.List;

public class RssFeedListAdapter extends RecyclerView.Adapter<RssFeedListAdapter.FeedModelViewHolder> {

    private final List<ARTICLE> listArticles;
    private final Context context;
    /**
     * Read once at construction from "griserlus", so a later change to that preference reaches
     * bound rows only through a new adapter; the click listener reads the preference itself.
     */
    private boolean gray = false;
    /**
     * Opacity of a read row; static so that the static holder's click listener can use it too.
     */
    private static final float alpha = 0.25f;
    /**
     * Position of the most recent bind while animations are on; the starting value of -1 lets
     * position 0 animate on the first bind.
     */
    private int lastPosition = -1;

    public RssFeedListAdapter(List<ARTICLE> articles, Context context) {
        this.listArticles = articles;
        this.context = context;
        if (Utility.getDataVar(context, "griserlus").equals("true")) {
            gray = true;
        }
    }

    /**
     * Initialise le ViewHolder
     */
    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View rssFeedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_article_cardview, parent, false);
        return new FeedModelViewHolder(rssFeedView);
    }


    @Override
    public void onViewDetachedFromWindow(@NonNull FeedModelViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a slide-in that is still running when the row leaves the window, so a recycled
        // view does not carry it into its next bind.
        holder.itemView.clearAnimation();
    }


    /**
     * Remplit chaque ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        ARTICLE article = listArticles.get(position);
        View itemLayoutView = holder.rssFeedView;

        ImageView imageViewFeed = itemLayoutView.findViewById(R.id.imageView_feed);

        // Any value other than "false" keeps animations on. Only positions above the last bound
        // one animate: binding 0, 1 and 2 animates all three and leaves lastPosition at 2;
        // scrolling back to 1 does not animate and sets it to 1, so binding 2 again animates it.
        if (!Utility.getDataVar(context, "activeranimations").equals("false")) {
            if (position > lastPosition) {
                // on applique l'animation
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
                holder.itemView.startAnimation(animation);
            }

            lastPosition = position;
        }

        // The content description holds the raw date string, while the visible date field shows
        // the precomputed duree text.
        itemLayoutView.findViewById(R.id.containerItem).setContentDescription(article.date);
        ((TextView) itemLayoutView.findViewById(R.id.textView_title)).setText(article.titlePrecedent);
        ((TextView) itemLayoutView.findViewById(R.id.textView_Date)).setText(article.duree);
        ((TextView) itemLayoutView.findViewById(R.id.textView_Link)).setText(article.link);

        // "-2" keeps the layout's size. Any other value is a factor of 13 sp, so "1.5" gives 19.5
        // sp; the stored value must parse as a float.
        if (!Utility.getDataVar(context, "tailletexte").equals("-2")) {
            ((TextView) itemLayoutView.findViewById(R.id.textView_title)).setTextSize(Float.parseFloat(Utility.getDataVar(context, "tailletexte")) * 13);
        }

        // The source name shown here is derived from the article link, not stored on the article.
        if (!Utility.getDataVar(context, "affichersource").equals("false")) {
            ((TextView) itemLayoutView.findViewById(R.id.textView_Source_RssFeedItem)).setText(Utility.getNomSourceFromArticleLink(article.link));
        }

        // The image URL goes to Glide through Utility and is also used as the image's content
        // description.
        Utility.loadImageWithGlide(context, imageViewFeed, article.imageLink);

        imageViewFeed.setContentDescription(article.imageLink);

        ConstraintLayout cl_RssItem = itemLayoutView.findViewById(R.id.sousContainerItem);

        // Both branches set alpha, since holders are reused; a null lu counts as unread. With
        // graying off, the row is reset to full alpha, in case a click dimmed it.
        if (gray) {
            if (article.lu != null) {
                if (article.lu) {
                    cl_RssItem.setAlpha(alpha);
                } else {
                    cl_RssItem.setAlpha(1.0f);
                }
            } else {
                cl_RssItem.setAlpha(1.0f);
            }
        } else {
            cl_RssItem.setAlpha(1.0f);
        }

        ConstraintLayout cl_NouveauxArticles = itemLayoutView.findViewById(R.id.new_articles_separator);

        // The separator is shown only on rows whose lastLoaded is true. False and null both hide
        // it, which also clears it from a holder reused from such a row.
        if (article.lastLoaded != null) {
            if (article.lastLoaded) {
                cl_NouveauxArticles.setVisibility(View.VISIBLE);
            } else {
                cl_NouveauxArticles.setVisibility(View.GONE);
            }
        } else {
            cl_NouveauxArticles.setVisibility(View.GONE);
        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (listArticles != null) {
            return listArticles.size();
        } else {
            return 0;
        }
    }


    /**
     * Cette classe détient les éléments de la vue de chaque ligne
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private final View rssFeedView;
        private final ConstraintLayout container;

        public FeedModelViewHolder(View v) {
            super(v);
            rssFeedView = v;
            container = rssFeedView.findViewById(R.id.containerItem);
            // Attached once per holder. When graying is on it dims the row at once, reading the
            // preference because the static class cannot see the adapter's flag.
            // getAdapterPosition gives the row's current position at click time, not the position
            // it had when bound.
            rssFeedView.setOnClickListener(view -> {
                Context context = container.getContext();
                if (Utility.getDataVar(context, "griserlus").equals("true")) {
                    rssFeedView.findViewById(R.id.sousContainerItem).setAlpha(alpha);
                }
                openDetailArticle(context, getAdapterPosition());
            });
        }
    }

    /**
     * The "index" extra is a position in the adapter's list; ScrollingActivity stores the same
     * articles, in the same order, in Utility.CurrentListPager.
     */
    private static void openDetailArticle(Context context, int adapterPosition) {
        Intent intent = new Intent(context, DetailArticleActivity.class);
        intent.putExtra("index", adapterPosition);
        context.startActivity(intent);
    }

}
