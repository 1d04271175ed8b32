/*
 * Shows the news sources in two scrolling lists split by language: sources tagged "fr" go to the
 * French list and all others to the English one, each backed by its own SourcesGestionAdapter. The
 * source names are read from the flat ReadArticle.SOURCES table, which holds nbColonnes entries
 * per source. Screen orientation follows the stored "orientation" setting. If either list view is
 * missing from the layout, the activity opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of
 * building the lists.
 */
package com.BelnoVia.belnovia.End_activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.MainActivity;
import com.BelnoVia.belnovia.Others.Adapters.SourcesGestionAdapter;
import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;

import java.util.ArrayList;

public class GestionSources extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_sources_gestion);

        // Regle l'orientation de l'écran
        if (Utility.getDataVar(this,"orientation").equals("true")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageButton back = findViewById(R.id.imageButtonBackGestion);   // Boutton retour arrière
        RecyclerView recyclerViewFr = findViewById(R.id.recyclerViewGestionFr);    // recyclerView en francais
        RecyclerView recyclerViewEn = findViewById(R.id.recyclerViewGestionEn);    // recyclerView en anglais
        LinearLayout main = findViewById(R.id.lay_GestionMain); // Linear layout contenant la recyclerview
        LinearLayout en = findViewById(R.id.lay_GestionEn); // Layout anglais

        if (recyclerViewFr == null || recyclerViewEn == null) {    // si les recyclerviews sont introuvables
            Intent retour = new Intent(this, MainActivity.class);
            retour.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(retour);
        } else {

            ArrayList<String> sourcesEn = new ArrayList<>(); // liste des noms sources anglaises
            ArrayList<String> sourcesFr = new ArrayList<>(); // liste des noms source francaises

            // Decides which language block is shown first; on a French device the layout order is
            // kept as it is.
            boolean francais = Utility.isFrench();
            // Sources anglaises en premier si l'appareil n'est pas en français
            if(!francais){
                // Removing the child at index 1 is what detaches the English block, so en must be
                // main's child at that index before it can be reinserted at index 0 without still
                // having a parent.
                main.removeViewAt(1);
                main.addView(en, 0);
            }

            // Ajouter les noms des sources
            for (int i = 0; i < ReadArticle.nbSources; i++) {
                // Source i's field at column c is at i * nbColonnes + c; for example, if
                // nbColonnes were 5 and colLanguage 2, source 3's language would be at index 17.
                // Any language value other than exactly "fr" puts the source in the English list.
                if (ReadArticle.SOURCES[i * ReadArticle.nbColonnes + Utility.colLanguage].equals("fr")) {
                    sourcesFr.add(ReadArticle.SOURCES[i * ReadArticle.nbColonnes + Utility.colSourceName]);
                } else {
                    sourcesEn.add(ReadArticle.SOURCES[i * ReadArticle.nbColonnes + Utility.colSourceName]);
                }
            }


            // Each RecyclerView needs its own layout manager; one manager instance can't be shared
            // between the two lists.
            recyclerViewFr.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewEn.setLayoutManager(new LinearLayoutManager(this));

            SourcesGestionAdapter adapterFr = new SourcesGestionAdapter(sourcesFr);
            SourcesGestionAdapter adapterEn = new SourcesGestionAdapter(sourcesEn);

            recyclerViewFr.setAdapter(adapterFr);   // lier l''adapter au recyclerview
            recyclerViewEn.setAdapter(adapterEn);   // lier l''adapter au recyclerview

            back.setOnClickListener(v -> onBackPressed());   // Retour arriere
        }
    }
}
