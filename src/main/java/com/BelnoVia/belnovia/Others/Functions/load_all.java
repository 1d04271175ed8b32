package com.BelnoVia.belnovia.Others.Functions;

import android.content.Context;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Constructor does all the work: fetches every enabled source, merges the new articles into
 * "AllArticles", then recounts new articles per subject.
 */
public class load_all {
    public load_all(Context context) {
        //Chaque source vaut 7 emplacements s'il y a des sous sources
        boolean internetConnexion = false;
        // Sized for every source but filled compactly: only enabled sources take a slot, in index
        // order.
        InputStream[] inputStreams = new InputStream[ReadArticle.nbSources];
        int compteurSources = 0;
        for (int i = 0; i < ReadArticle.nbSources; i++) {
            if (Utility.isSourceEnabled_byIndex(context, i)) {
                try {
                    // SOURCES is flat with 7 entries per source, and offset 1 holds the feed URL.
                    // For example, source 2 reads SOURCES[15].
                    URL url = new URL(ReadArticle.SOURCES[i*ReadArticle.nbColonnes + Utility.colUrlRss]);
                    URLConnection connection = url.openConnection();
                    inputStreams[compteurSources] = connection.getInputStream();
                    internetConnexion = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Advances even when the connection failed, so that slot stays null and the parse
                // loop skips it.
                compteurSources++;
            }
        }
        // True if at least one source connected. Otherwise the stored list is kept and only its
        // date differences are refreshed.
        if (internetConnexion)
        {
            List<ARTICLE> mArticles = new ArrayList<>();
            for (int i = 0; i < compteurSources; i++) {
                try {
                    InputStream inputStream = inputStreams[i];
                    if (inputStream != null) {
                        // A feed that fails to parse is skipped, and the other feeds are still
                        // added.
                        mArticles.addAll(Utility.parseFeed(inputStream));
                    }
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                }
            }
            //Comparer les nouveaux articles aux anciens (récupérés dans AllArticles)
            //S'il y a de nouveaux articles, on les ajoute dans la liste AllArticles
            mArticles = Utility.compareNewArticlesWithAll(context, mArticles);

            mArticles = Utility.updateListDateDiff(mArticles);  //Calculer les différences de dates

            Utility.setDataList(mArticles, context, "AllArticles");
        }
        else
        {
            Utility.setDataList(Utility.updateListDateDiff(Utility.getDataList(context, "AllArticles")), context, "AllArticles");
        }
        // Runs in both branches, online or not.
        Utility.calculateNombreNouveauxParSujet(context);   //Calcule le nombre de nouveaux articles pour chaque sujet
    }

}
