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

//Sert à ajouter les articles d'une seule source à utility.allarticles sans recharger les autres
public class load_source {
    /**
     * Same flow as load_all, but for one source found by its name.
     */
    public load_source(Context context, String source) {
        boolean internetConnexion = false;
        InputStream inputStream = null;

        String lien = Utility.getRSSLinkFromNomSource(source);
        try {
            URL url = new URL(lien);
            URLConnection connection = url.openConnection();
            inputStream = connection.getInputStream();
            internetConnexion = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (internetConnexion) {
            List<ARTICLE> mArticles = new ArrayList<>();

                try {
                    if (inputStream != null) {
                        // Replaces the empty list. On a parse failure the list stays empty and
                        // still goes through the comparison and storage below.
                        mArticles = Utility.parseFeed(inputStream);
                    }
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                }

            //Comparer les nouveaux articles aux anciens (récupérés dans AllArticles)
            //S'il y a de nouveaux articles, on les ajoute dans la liste AllArticles
            mArticles = Utility.compareNewArticlesWithAll(context, mArticles);

            mArticles = Utility.updateListDateDiff(mArticles);  //Calculer les différences de dates

            Utility.setDataList(mArticles, context, "AllArticles");
        } else {
            // No connection: the stored list is kept and only its date differences are refreshed.
            Utility.setDataList(Utility.updateListDateDiff(Utility.getDataList(context, "AllArticles")), context, "AllArticles");
        }
        Utility.calculateNombreNouveauxParSujet(context); //Calcule le nombre de nouveaux articles pour chaque sujet
    }

}
