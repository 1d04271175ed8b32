/*
 * Shows articles in a swipeable pager, starting from the one at the "index" extra of the launching
 * intent. The articles come from the static Utility.CurrentListPager; on a widget launch that list
 * is reloaded from the stored "AllArticles" and the position is found from the "url" extra.
 * Depending on the "swipeart" setting, the pager gets either a window of that list around the
 * chosen article or that article alone, kept in CurrentListPagerREDUCED. Each article that comes
 * into view is marked as read, and pressing back after a widget launch returns to the main
 * screen's recent tab.
 */
package com.BelnoVia.belnovia.ViewPager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.BelnoVia.belnovia.MainActivity;
import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;

import java.util.List;

public class DetailArticleActivity extends AppCompatActivity {
    /**
     * Slice of the shared list that the pager shows; pager positions index into it, and when it is
     * a window it is a subList view over Utility.CurrentListPager.
     */
    public List<ARTICLE> CurrentListPagerREDUCED;
    /**
     * Kept so that onBackPressed can read the "comefrom" extra.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_viewpager);
        String orientation = Utility.getDataVar(this, "orientation");
        setRequestedOrientation(orientation.equals("true") ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //L'écran tourne automatiquement selon l'orientation du téléphone ou l'écran reste en portrait
        intent = getIntent();
        int listPosition = intent.getIntExtra("index", 0);

        String comefrom = intent.getStringExtra("comefrom");    //If we come from the widget, we have to retrieve article and find it's url
        //So To be able to swipe on it, we make the pager on AllArticles and not recent tab

        if (comefrom != null && comefrom.equals("widget"))
        {
            String url = intent.getStringExtra("url");

            Utility.CurrentListPager = Utility.getDataList(this, "AllArticles");
            listPosition = 0;
            // listPosition ends as the number of articles before the first one whose link matches
            // url, ignoring case: a match on the third article gives 2, while no match, including
            // a null url, leaves it equal to the list size.
            for (ARTICLE article : Utility.CurrentListPager)
                if (article.link.equalsIgnoreCase(url))
                    break;
                else
                    listPosition += 1;
            // The article is no longer stored (or no url came): the app opens on its recent tab.
            if (listPosition == Utility.CurrentListPager.size()) {
                startActivity(new Intent(this, MainActivity.class).putExtra("aouvrir", "frag_recent"));
                finish();
                return;
            }
        }
        // Other launches reuse the shared list, which is loaded from storage only when nothing has
        // set it.
        if (Utility.CurrentListPager == null)
            Utility.CurrentListPager = Utility.getDataList(this, "AllArticles");

        DetailArticlePagerAdapter detailArticlePagerAdapter = new DetailArticlePagerAdapter(getSupportFragmentManager(), this);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(detailArticlePagerAdapter);

        int pagerPosition;
        if (Utility.getDataVar(this, "swipeart").equals("true")) {
            //limit swipe To only a margin of 50 to each side
            if (Utility.CurrentListPager.size() < Utility.valueSizePagerList) {
                CurrentListPagerREDUCED = Utility.CurrentListPager;
                pagerPosition = listPosition;
            } else if (listPosition >= 50) {
                CurrentListPagerREDUCED = Utility.CurrentListPager.subList(listPosition - 50, Math.min(listPosition + 50, Utility.CurrentListPager.size()));
                pagerPosition = 50;
            } else {
                // Near the start of the list the window is the first valueSizePagerList articles,
                // so the index keeps its value.
                CurrentListPagerREDUCED = Utility.CurrentListPager.subList(0, Utility.valueSizePagerList);
                pagerPosition = listPosition;
            }
        } else {
            // With swiping off the list holds one article, so the pager cannot move.
            CurrentListPagerREDUCED = Utility.CurrentListPager.subList(listPosition, listPosition + 1);
            pagerPosition = 0;
        }
        viewPager.setCurrentItem(pagerPosition);

        detailArticlePagerAdapter.notifyDataSetChanged();
        // The listener is only added after setCurrentItem, so the first article shown is marked
        // here directly.
        ReadArticle.markAsReadSync(this, CurrentListPagerREDUCED.get(pagerPosition).link);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ReadArticle.markAsReadAsync markAsRead = new ReadArticle.markAsReadAsync(DetailArticleActivity.this, CurrentListPagerREDUCED.get(position).link);     //Appel à l'async class markAsReadAsync
                markAsRead.execute();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        //If we come from widget
        String comefrom = intent.getStringExtra("comefrom");
        if (comefrom != null && comefrom.equals("widget")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("aouvrir", "frag_recent");
            // Clears any activities above an existing MainActivity so that the recent tab ends up
            // on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }
}
