/*
 * Robolectric tests of the main activity's navigation and launch bookkeeping. Each test builds the
 * activity with open() from a given intent. The tests check that the home-tab setting and the
 * "aouvrir" extra choose the first tab, that back presses return to the home tab before finishing,
 * and that the drawer items start the right activities. They also check that release notes appear
 * only when the stored last version marks an update, and that each launch is counted.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.BelnoVia.belnovia.End_activities.GestionSources;
import com.BelnoVia.belnovia.End_activities.Settings;
import com.BelnoVia.belnovia.Fragment.MySubjectsFragment;
import com.BelnoVia.belnovia.Fragment.RecentFragment;
import com.BelnoVia.belnovia.Others.ScrollingActivity;
import com.BelnoVia.belnovia.Others.Utility;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test, so each activity opens with one article stored an hour earlier.
     */
    @Before
    public void storeAnArticle() {
        // une liste vide lancerait le chargement des flux
        store(Utility.NOM_LISTE_ALL, article("Stored", "http://a/1", 60));
    }

    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The item selected in the bottom navigation tells which tab is currently shown.
     */
    private static int tab(MainActivity main) {
        return ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId();
    }

    @Test
    public void mainActivity_opensTheHomeTabAndFollowsTheBackRules() {
        Utility.setDataVar(context(), Utility.NOM_SETTINGS_CHOIX_ACCUEIL, Utility.valueAcceuilSUJETS);
        MainActivity main = open(new Intent());
        assertEquals(R.id.navigation_subjects, tab(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MySubjectsFragment);

        main.findViewById(R.id.navigation_recent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof RecentFragment);
        // The first back press, from a tab other than home, returns to the subjects tab and keeps
        // the activity open. A second back press from the home tab finishes it.
        main.onBackPressed();
        assertEquals(R.id.navigation_subjects, tab(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The extra wins over the stored home setting, which still names the subjects tab at this
        // point.
        MainActivity fromWidget = open(new Intent().putExtra("aouvrir", "frag_recent"));
        assertEquals(R.id.navigation_recent, tab(fromWidget));
    }

    @Test
    public void drawer_opensSettingsSourcesSavedAndRead() {
        MainActivity main = open(new Intent());
        NavigationView drawer = main.findViewById(R.id.side_nav_view);

        // performIdentifierAction runs the drawer's listener just as a tap would. Each
        // getNextStartedActivity call then removes one intent, so every assertion checks its own
        // item.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_gerersources, 0);
        assertEquals(GestionSources.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_save, 0);
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), saved.getComponent().getClassName());
        // The saved list and the read list both open ScrollingActivity; only the "sujet" extra
        // tells them apart.
        assertEquals("Sauvegardés", saved.getStringExtra("sujet"));
        drawer.getMenu().performIdentifierAction(R.id.nav_viewed, 0);
        assertEquals("Lus", shadowOf(main).getNextStartedActivity().getStringExtra("sujet"));
    }

    @Test
    public void releaseNotes_showOnceAfterAnUpdateAndLaunchesAreCounted() {
        // With no last version stored, the first launch shows no dialog.
        open(new Intent());
        assertNull(ShadowDialog.getLatestDialog());

        // With the stored last version set to "1.54", the next launch must show the dialog, and
        // its message must be the notesdeversion string.
        Utility.setDataVar(context(), Utility.NOM_VARIABLE_LAST_APP_VERSION, "1.54");
        open(new Intent());
        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        assertEquals(context().getString(R.string.notesdeversion),
                ((TextView) notes.findViewById(android.R.id.message)).getText().toString());
        notes.dismiss();

        // The third open shows no new dialog, since the latest one is still the dismissed dialog.
        // Each of the three opens counted one launch in the "apprater" preferences.
        open(new Intent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, context().getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }
}
