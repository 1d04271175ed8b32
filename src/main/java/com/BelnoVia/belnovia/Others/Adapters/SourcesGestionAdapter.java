/*
 * Lists source names, one row each, with a switch showing whether the source is enabled and a
 * collapsible panel linking to the source's website and to an in-app preview. Listeners are
 * attached once per holder in its constructor and read the source name from the title text at
 * click time, so they follow whatever source the recycled holder was last bound to. A switch
 * toggle stores "true" or "false" under the source name through Utility.setDataVar. Turning a
 * source on loads it on a new thread, and turning it off deletes that source's stored articles.
 */
package com.BelnoVia.belnovia.Others.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.Others.Functions.load_source;
import com.BelnoVia.belnovia.Others.ScrollingActivity;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;

import java.util.List;

public class SourcesGestionAdapter extends RecyclerView.Adapter<SourcesGestionAdapter.ViewHolder> {
    /**
     * Source names in display order; each name is also the key under which Utility stores and
     * looks up the source's state.
     */
    private final List<String> mData;

    public SourcesGestionAdapter(List<String> data) {
        mData = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_sources_gestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        View view = holder.itemView;
        // The title must be set before any click can happen, since every listener takes the source
        // name from this text.
        String sourceName = mData.get(position);
        ((TextView) view.findViewById(R.id.textViewTitleGestionSources)).setText(sourceName);
        // The switch shows the stored state; setChecked does not fire the click listener, so
        // binding never toggles a source.
        boolean isEnabled = Utility.isSourceEnabled_byName(view.getContext(), sourceName);
        ((SwitchCompat) view.findViewById(R.id.switchItemGestion)).setChecked(isEnabled);
        // A reused holder starts closed, whatever the panel of its previous source was.
        holder.isExpanded = false;
        view.findViewById(R.id.layoutExpandedGestionSources).setVisibility(View.GONE);
        view.findViewById(R.id.imageViewExpandMore).setRotation(0);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up its views once and wires all of the row's listeners; no listener captures a
     * position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One flag per row: a tap on this row's arrow or title reads and flips it.
         */
        private boolean isExpanded = false;

        ViewHolder(View itemView) {
            super(itemView);
            final SwitchCompat switchItem = itemView.findViewById(R.id.switchItemGestion);
            final ImageView imageViewExpandMore = itemView.findViewById(R.id.imageViewExpandMore);
            final TextView textViewTitle = itemView.findViewById(R.id.textViewTitleGestionSources);
            final LinearLayout containerDropDown = itemView.findViewById(R.id.layoutExpandedGestionSources);
            final LinearLayout layoutGoToWebsite = itemView.findViewById(R.id.layoutGoToWebsite);
            final LinearLayout layoutPreviewSource = itemView.findViewById(R.id.layoutPreviewSource);

            // Switch OnClickLister
            switchItem.setOnClickListener(view -> {
                Context context = itemView.getContext();
                String nomSource = textViewTitle.getText().toString();
                // The click has already toggled the switch, so isChecked is the new state the user
                // chose.
                if (((SwitchCompat) view).isChecked()) {
                    // Switch ON
                    Utility.setDataVar(context, nomSource, "true");
                    // The load runs off the main thread so the click returns at once; as in
                    // ScrollingActivity's FetchFeedTask, constructing load_source is the whole
                    // call and the instance is dropped.
                    new Thread(() -> {
                        new load_source(context, nomSource);
                    }).start();
                } else {
                    // Switch OFF
                    Utility.setDataVar(context, nomSource, "false");
                    // Deletion runs on the main thread right after the flag is stored, so the
                    // articles are gone before the handler returns.
                    Utility.deleteArticlesBySource(context, nomSource);
                }
            });

            // Arrow OnClickLister
            imageViewExpandMore.setOnClickListener(view -> {
                // Opening shows the panel and animates the arrow to 180 degrees, and closing
                // reverses both. onBindViewHolder resets the same three things without animation.
                if (!isExpanded) {
                    containerDropDown.setVisibility(View.VISIBLE);
                    imageViewExpandMore.animate().rotation(180);
                    isExpanded = true;
                } else {
                    containerDropDown.setVisibility(View.GONE);
                    imageViewExpandMore.animate().rotation(0);
                    isExpanded = false;
                }
            });

            // A tap on the title toggles the panel exactly as the arrow does, sharing the same
            // isExpanded flag.
            textViewTitle.setOnClickListener(view -> {
                if (!isExpanded) {
                    containerDropDown.setVisibility(View.VISIBLE);
                    imageViewExpandMore.animate().rotation(180);
                    isExpanded = true;
                } else {
                    containerDropDown.setVisibility(View.GONE);
                    imageViewExpandMore.animate().rotation(0);
                    isExpanded = false;
                }
            });

            // Layout Go To Website
            layoutGoToWebsite.setOnClickListener(view -> {
                String nomSource = textViewTitle.getText().toString();
                // The website address comes from Utility by source name; Uri.parse with
                // ACTION_VIEW lets the system choose an app to open it.
                String linkFromNomSource = Utility.getWebsiteLinkFromNomSource(nomSource);
                Intent goingToWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkFromNomSource));
                view.getContext().startActivity(goingToWebIntent);
            });

            // Layout Preview Source
            layoutPreviewSource.setOnClickListener(view -> {
                Context context = view.getContext();
                String nomSource = textViewTitle.getText().toString();
                String linkFromNomSource = Utility.getRSSLinkFromNomSource(nomSource);
                // Open à new Activity showing the latest news from this source.
                Intent intentGoToRSS = new Intent(context, ScrollingActivity.class);
                // A "lien" other than "rien" makes ScrollingActivity treat the page as a single
                // source, name it from this feed link and delete its articles when closed. "sujet"
                // must be present because that activity requires it to be non-null.
                intentGoToRSS.putExtra("lien", linkFromNomSource);
                intentGoToRSS.putExtra("sujet", "rien");
                context.startActivity(intentGoToRSS);
            });
        }
    }

}
