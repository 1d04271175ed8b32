/*
 * Pager adapter that creates one DetailArticleFragment per position. The page count is 1 unless
 * the "swipeart" setting is "true"; then it follows the host activity's reduced list, the same
 * list each fragment indexes, so count and lookup agree.
 */
package com.BelnoVia.belnovia.ViewPager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;

import java.util.List;

public class DetailArticlePagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public DetailArticlePagerAdapter(FragmentManager fm, Context context) {
        // Only the visible page is resumed; neighbouring pages stay started but not resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return DetailArticleFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        int sizeLimit = 1;
        if (Utility.getDataVar(context, "swipeart").equals("true")) {
            // The shared global list is loaded from storage the first time it is needed.
            if (Utility.CurrentListPager == null) {
                Utility.CurrentListPager = Utility.getDataList(context, "AllArticles");
            }
            // les pages sont celles de la liste réduite par DetailArticleActivity, dès qu'elle existe
            List<ARTICLE> pages = ((DetailArticleActivity) context).CurrentListPagerREDUCED;
            // The cast requires the context to be DetailArticleActivity. Without a reduced list,
            // 120 stored articles and a limit of 50 would give min(120, 50) = 50 pages.
            sizeLimit = pages != null ? pages.size() : Math.min(Utility.CurrentListPager.size(), Utility.valueSizePagerList);
        }
        return sizeLimit;
    }
}
