/*
 * Robolectric tests of the subjects tab. openSubjects() stores the subjects home setting and
 * builds a fresh MainActivity, so every call reads the stored tiles again. The tests check the
 * default tile grid, its sizes and new-article badges, a tile click, list mode (which merges the
 * tiles' articles and is remembered across launches), and the edit button, which copies the grid
 * before opening the editor.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.End_activities.EditMySubjects;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.Others.ScrollingActivity;
import com.BelnoVia.belnovia.Others.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySubjectsFragmentTest {

    private static MainActivity openSubjects() {
        Utility.setDataVar(context(), Utility.NOM_SETTINGS_CHOIX_ACCUEIL, Utility.valueAcceuilSUJETS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void grid_showsTheDefaultTilesSizedByTheirSpansWithTheirCounts() {
        store(Utility.NOM_LISTE_ALL, article("Samsung Galaxy", "http://a/1", 10));
        MainActivity main = openSubjects();
        List<MYSUBJECT> tiles = Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID);
        // With no grid stored, opening the tab creates the eight default tiles.
        assertEquals(8, tiles.size());

        ViewGroup grid = main.findViewById(R.id.gridLayout_Subjects);
        // The eight tiles are counted back from the end of the grid, so the Samsung tile sits at
        // childCount - 8.
        View samsung = grid.getChildAt(grid.getChildCount() - 8);
        // One span is a third of the screen width. The Samsung tile spans two in each direction,
        // so both its width and height are 2 * side.
        int side = main.getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals("Samsung", ((TextView) samsung.findViewById(R.id.textViewTitreSujet)).getText().toString());
        assertEquals(2 * side, samsung.getLayoutParams().width);
        assertEquals(2 * side, samsung.getLayoutParams().height);

        // The count is changed in storage, not on screen, so the activity is rebuilt to read it.
        // The badge shows the count padded with a space on each side.
        tiles.get(0).nombreNouveaux = 3;
        Utility.setDataSujet(tiles, context(), Utility.NOM_LISTE_GRID);
        main = openSubjects();
        grid = main.findViewById(R.id.gridLayout_Subjects);
        samsung = grid.getChildAt(grid.getChildCount() - 8);
        assertEquals(" 3 ", ((TextView) samsung.findViewById(R.id.textViewNouveauxArticleSujet)).getText().toString());

        samsung.performClick();
        // Clicking a tile opens ScrollingActivity with the tile's title as the "sujet" extra.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Samsung", list.getStringExtra("sujet"));
    }

    @Test
    public void listMode_mergesTheTilesArticlesNewestFirstAndIsKept() {
        store(Utility.NOM_LISTE_ALL, article("Tesla Model Q", "http://a/arstechnica/1", 50),
                article("Une fusée", "http://a/journaldugeek/2", 10), article("Huawei P90", "http://a/journaldugeek/3", 30),
                article("Other news", "http://a/theverge.com/4", 5));
        // The Journal du Geek tile matches the two journaldugeek links, and the Tesla tile matches
        // "Tesla Model Q". "Other news" matches neither tile, which leaves three rows ordered 10,
        // 30 and 50 minutes.
        Utility.setDataSujet(Arrays.asList(new MYSUBJECT("source:Journal du Geek", null, 0, 0, 1, 1, null, 0),
                new MYSUBJECT("Tesla", null, 1, 0, 1, 1, null, 0)), context(), Utility.NOM_LISTE_GRID);
        MainActivity main = openSubjects();
        ViewGroup grid = main.findViewById(R.id.gridLayout_Subjects);
        int views = grid.getChildCount();

        main.findViewById(R.id.imageButtonViewList).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView_Subjects);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Une fusée", Utility.CurrentListPager.get(0).title);
        assertEquals("Tesla Model Q", Utility.CurrentListPager.get(2).title);
        // The list choice is stored as "true", and that is what makes the rebuilt activity below
        // open in list mode.
        assertEquals("true", Utility.getDataVar(context(), Utility.NOM_SETTINGS_VUE_LIST_OU_GRID));
        main.findViewById(R.id.imageButtonViewGrid).performClick();
        assertEquals(views, grid.getChildCount()); // la grille refaite, sans tuile en double
        main.findViewById(R.id.imageButtonViewList).performClick();

        // A new activity must start with the list view visible because the choice was stored.
        main = openSubjects();
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipeRefreshLayout_Subjects).getVisibility());
    }

    @Test
    public void editButton_opensTheEditorWithACopyOfTheGrid() {
        store(Utility.NOM_LISTE_ALL, article("Apple", "http://a/1", 10));
        MainActivity main = openSubjects();

        main.findViewById(R.id.imageButtonEdit).performClick();
        assertEquals(EditMySubjects.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The editor works on NOM_LISTE_GRID_COPY, which must already hold all eight tiles when it
        // starts.
        assertEquals(8, Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID_COPY).size());
    }
}
