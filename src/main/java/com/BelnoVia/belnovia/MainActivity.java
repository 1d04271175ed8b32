/*
 * Runs the main screen: a toolbar with a side drawer, and a bottom bar whose two items swap
 * RecentFragment or MySubjectsFragment into the frame container. The first page comes from the
 * "aouvrir" intent extra when it is present, otherwise from the stored "choixaccueil" value, with
 * the recent page as fallback. Pages are chosen by calling setSelectedItemId on the bottom bar,
 * which runs its item listener, and that listener loads the fragment. The back button closes the
 * drawer first, then moves to the stored home page, and finishes the activity only when that page
 * is already showing.
 */
package com.BelnoVia.belnovia;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.BelnoVia.belnovia.End_activities.GestionSources;
import com.BelnoVia.belnovia.End_activities.Settings;
import com.BelnoVia.belnovia.Fragment.MySubjectsFragment;
import com.BelnoVia.belnovia.Fragment.RecentFragment;
import com.BelnoVia.belnovia.Others.AppRater;
import com.BelnoVia.belnovia.Others.ScrollingActivity;
import com.BelnoVia.belnovia.Others.Utility;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    private String pageAccueil; // peut être recent ou messujets
    private BottomNavigationView bottomNavView;

    /**
     * Each selection builds a new fragment instance. Returning true lets the bar mark the item as
     * selected, while an unknown item id returns false and leaves the selection unchanged.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_recent:
                loadFragment(new RecentFragment());
                return true;
            case R.id.navigation_subjects:
                loadFragment(new MySubjectsFragment());
                return true;
        }
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();

        // on choisi l'orientation
        if (Utility.getDataVar(MainActivity.this, "orientation").equals("true")) {
            // Only the exact stored string "true" allows rotation; any other stored value keeps
            // the screen in portrait.
            setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED); // peut être SCREEN_ORIENTATION_SENSOR
        } else {
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }

        // Aouvrir par Notification
        String aOuvrir = intent.getStringExtra("aouvrir");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // choix accueil informations est dans L'activity Settings
        pageAccueil = Utility.getDataVar(MainActivity.this, "choixaccueil");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes that icon
        // match whether the drawer is currently open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MainActivity.this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        bottomNavView = findViewById(R.id.bottom_nav);
        // This listener must be set before any setSelectedItemId call below, because those calls
        // load the first fragment through it.
        bottomNavView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        bottomNavView.setLayoutTransition(new LayoutTransition());
        bottomNavView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        NavigationView navigationView = findViewById(R.id.side_nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Ouvrir la page selon choix notification
        if (aOuvrir != null) {
            // A notification extra of "mes_sujets" opens the subjects page, and any other non-null
            // value opens recent; the extra takes priority over the stored home page.
            if (aOuvrir.equals("mes_sujets"))
                bottomNavView.setSelectedItemId(R.id.navigation_subjects);
            else
                bottomNavView.setSelectedItemId(R.id.navigation_recent);
        }
        else { // Aouvrir dépend du pageAccueil et puis Styles
            // A stored value of "messujets" opens the subjects page, while any other value, or no
            // value, opens recent.
            if (pageAccueil != null) {
                if (pageAccueil.equals("messujets"))
                    bottomNavView.setSelectedItemId(R.id.navigation_subjects);
                else
                    bottomNavView.setSelectedItemId(R.id.navigation_recent);
            } else {
                bottomNavView.setSelectedItemId(R.id.navigation_recent);
            }
        }

        // A device that reports a permanent menu key or a hardware back key is treated as having
        // no on-screen navigation bar.
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasMenuKey || hasBackKey) {
            // this device doesn't have a navigation bar
            drawer.setFitsSystemWindows(true);

            // The 56 dp margin is converted to pixels for the current screen density; at density
            // 2.0 it gives 112 px.
            int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) bottomNavView.getLayoutParams()).bottomMargin = bottomMargin;
        }

        // Afficher le popup si c'est une mise à jour
        AppRater.app_launched(MainActivity.this, MainActivity.this);
        if (Utility.showUpdateInfo(MainActivity.this)) {

            // The version-notes dialog appears only when Utility.showUpdateInfo returns true, and
            // AppRater.app_launched runs first on every launch.
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom).create();
            alertDialog.setTitle(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
            alertDialog.setMessage(getString(R.string.notesdeversion));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    (dialog, which) -> dialog.dismiss());
            alertDialog.show();
            // AlertDialog creates its buttons during show(), so the neutral button can only be
            // styled after show; the null check covers a dialog that has no such button.
            Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(getResources().getColor(R.color.colorAccent));
                neutralButton.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // on choisi la page d'accueil
        final String choixAccueil = Utility.getDataVar(this, "choixaccueil");
        // The stored choice is read again on each back press, so a value changed after onCreate is
        // applied here.
        pageAccueil = choixAccueil;

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else { // sinon

            if (choixAccueil != null) {

                // The activity finishes only when the page on screen is already the home page:
                // subjects for "messujets", recent for any other value. For example, with the home
                // page set to recent and subjects showing, the first press switches to recent and
                // the second press finishes.
                if (( (bottomNavView.getSelectedItemId() == R.id.navigation_subjects) && (choixAccueil.equals("messujets")) ) ||
                        ( (bottomNavView.getSelectedItemId() == R.id.navigation_recent) && (!choixAccueil.equals("messujets")) )) {
                    finish();
                } else {

                    // start
                    if (choixAccueil.equals("messujets"))
                        bottomNavView.setSelectedItemId(R.id.navigation_subjects);
                    else
                        bottomNavView.setSelectedItemId(R.id.navigation_recent);
                }

            } else { // if choixAccueil == null put recent en cas

                // When no choice is stored, back always selects recent and never finishes the
                // activity from this branch.
                bottomNavView.setSelectedItemId(R.id.navigation_recent);
            }

        }
    }

    // Sélectionner activites par NavigationMenu Item
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        switch (item.getItemId()) {


            // choisir la page for afficher
            case R.id.nav_accueil: {

                // As in onBackPressed, "messujets" maps to subjects, and any other value or null
                // maps to recent.
                final String choixAccueil = Utility.getDataVar(this, "choixaccueil");

                pageAccueil = choixAccueil; // peut être recent ou messujets

                if (choixAccueil != null) {

                    if (choixAccueil.equals("messujets"))
                        bottomNavView.setSelectedItemId(R.id.navigation_subjects);
                    else
                        bottomNavView.setSelectedItemId(R.id.navigation_recent);

                } else {
                    bottomNavView.setSelectedItemId(R.id.navigation_recent);
                }
                // The drawer is closed after the bottom selection has already loaded the new
                // fragment.
                drawer.closeDrawer(GravityCompat.START);
                break;
            }


            // Paramètres
            case R.id.nav_settings:

                drawer.closeDrawer(GravityCompat.START);
                Intent intentSet = new Intent(MainActivity.this, Settings.class);
                startActivity(intentSet);

                break;

            // Gérer mes sources
            case R.id.nav_gerersources:

                drawer.closeDrawer(GravityCompat.START);
                Intent intentGerer = new Intent(MainActivity.this, GestionSources.class);
                startActivity(intentGerer);
                break;

            // Sauvegardées
            case R.id.nav_save:
                // ScrollingActivity receives the list name in "sujet" and the fixed value "rien"
                // in "lien". The "Lus" case below passes extras in the same way.
                Intent intentSauvegarde = new Intent(MainActivity.this, ScrollingActivity.class);
                intentSauvegarde.putExtra("sujet", "Sauvegardés");
                intentSauvegarde.putExtra("lien", "rien");
                startActivity(intentSauvegarde);

                break;

            // Lus
            case R.id.nav_viewed:
                Intent intentLu = new Intent(MainActivity.this, ScrollingActivity.class);
                intentLu.putExtra("sujet", "Lus");
                intentLu.putExtra("lien", "rien");
                startActivity(intentLu);
        }

        // True is returned for every item, including ids that no case matches, so the drawer
        // always marks the tapped item as selected.
        return true;
    }

    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in frame_container before adding the new one, and
        // addToBackStack(null) records each swap as an unnamed back-stack entry.
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
