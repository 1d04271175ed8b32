/*
 * Keeps the app's article lists, grid tiles and settings in private SharedPreferences as Gson
 * JSON, and turns RSS and Atom feeds into articles. A feed goes through parseFeed.
 * updateListDateDiff then gives each article its age in minutes and sorts newest first, and
 * compareNewArticlesWithAll merges the result into the stored full list while keeping read state.
 * Grid tiles get their new-article counts from calculateNombreNouveauxParSujet, measured against a
 * last-seen title that resetNombreNouveauxArticles sets. Source lookups scan the flat SOURCES
 * table from ReadArticle, and unset settings read back as the text "-2", which several methods
 * take as the signal to store a default.
 */
package com.BelnoVia.belnovia.Others;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.BelnoVia.belnovia.BuildConfig;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static android.content.Context.MODE_PRIVATE;
import static com.BelnoVia.belnovia.Others.Functions.ReadArticle.SOURCES;
import static com.BelnoVia.belnovia.Others.Functions.ReadArticle.nbColonnes;
import static com.BelnoVia.belnovia.Others.Functions.ReadArticle.nbSources;

/**
 * Static helpers shared across the app. Lists and settings are kept in SharedPreferences as Gson
 * JSON. SOURCES is a flat table with 7 entries per source, so column c of source i is
 * SOURCES[i*nbColonnes+c].
 */
public class Utility {

    /**
     * Prefix that marks a grid tile as a whole source rather than a keyword. Callers strip it with
     * replace to get the source name, so tile text made of this prefix followed by a source name
     * selects that source.
     */
    public static final String identifiantSourceDeuxPoints = "source:";

    /**
     * Column offsets inside one source row of SOURCES. colIdentifier is matched as a substring of
     * article links. colDefaultActivation is compared as the text "true", and colLanguage as "fr"
     * or "en", when a source's enabled flag is first created.
     */
    public static final int colSourceName = 0;
    public static final int colUrlRss = 1;
    public static final int colIdentifier = 2;
    public static final int colDefaultActivation = 3;
    public static final int colLanguage = 4;
    public static final int colImgNb = 5;
    public static final int colUrlWebsite = 6;

    /**
     * Names of separate SharedPreferences files. Article lists are stored in them under the key
     * Feed_Element and tile lists under the key sujet, so each list lives in its own file.
     */
    public static final String NOM_LISTE_ALL = "AllArticles";
    public static final String NOM_LISTE_SAVE = "SavedArticles";
    public static final String NOM_LISTE_GRID = "DispoGrille";
    public static final String NOM_LISTE_GRID_COPY = "DispoGrilleCopy";

    /**
     * Keys inside the single settings file, read through getDataVar; every value is stored as
     * text.
     */
    public static final String NOM_SETTINGS_ACTIVER_ANIMATIONS = "activeranimations";
    public static final String NOM_SETTINGS_CHOIX_DUREE = "choixduree";
    public static final String NOM_SETTINGS_ACTIVER_ORIENTATION = "orientation";
    public static final String NOM_SETTINGS_CHOIX_ACCUEIL = "choixaccueil";
    public static final String NOM_SETTINGS_AFFICHAGE_SOURCE = "affichersource";
    public static final String NOM_SETTINGS_TAILLE_TEXTE = "tailletexte";
    public static final String NOM_SETTINGS_GRISER_LUS = "griserlus";
    public static final String NOM_SETTINGS_VUE_LIST_OU_GRID = "listorgrid";
    public static final String NOM_SETTINGS_SWIPE_ARTICLES = "swipeart";
    public static final String NOM_SETTINGS_HIDE_TOOLBAR = "hidetoolbar";

    public static final String NOM_VARIABLE_LAST_APP_VERSION = "lastappversion";
    public static final String NOM_VARIABLE_TITLE_LAST_LOADED = "titlelastloaded";

    public static final String valueAccueilRECENT = "frag_recent";
    public static final String valueAcceuilSUJETS = "messujets";
    public static final String valueFALSE = "false";
    public static final String valueTRUE = "true";
    public static final String valueNOTHING = "rien";
    public static final String valueTaille_1 = "1";
    public static final String valueTaille_2 = "1.1";
    public static final String valueTaille_3 = "1.2";
    public static final String valueTaille_4 = "1.3";
    public static final String valueTaille_5 = "1.4";
    /**
     * Retention choices in minutes, the same unit as ARTICLE.difference: 4320 is 3 days (3 × 24 ×
     * 60), 10080 is one week, and 483840 is 48 weeks. deleteOldArticles clamps anything above
     * 80640 or negative, including -1, down to 80640, which is 8 weeks.
     */
    public static final String[] Durees = {"4320", "10080", "20160",
            "30240", "40320", "80640", "241920", "483840", "-1"};
    public static final String valueEN = "en";
    public static final String valueFR = "fr";

    public static final int valueSizePagerList = 100;

    /**
     * One cross-fade factory with a 400 ms fade, shared by every loadImageWithGlide call.
     */
    private static final DrawableCrossFadeFactory factory
            = new DrawableCrossFadeFactory.Builder(400).setCrossFadeEnabled(true).build();


    public static boolean videoIsPlaying;
    public static List<ARTICLE> CurrentListPager;

    /**
     * Formats the current time for PublicationDateDifference as a three-letter weekday, day, month
     * name, year and HH:mm. That gives 22 characters, which calculDate reads with its second
     * layout. updateListDateDiff sets this formatter to GMT before using it.
     */
    private static final DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.ENGLISH);


    /**
     * Serializes the whole list and overwrites the single Feed_Element entry in the file
     * NOM_LISTE. commit writes synchronously, so a getDataList right after sees the new content.
     */
    public static void setDataList(@NonNull List<ARTICLE> listInput, @NonNull Context context, @NonNull String NOM_LISTE) {
        // NOM_LISTE = AllArticles, SavedArticles, DispoGrille ...
        String savedata = new Gson().toJson(listInput);
        SharedPreferences pSharedPref = context.getSharedPreferences(NOM_LISTE, MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = pSharedPref.edit();
        sharedPrefEditor.putString("Feed_Element", savedata);
        sharedPrefEditor.commit();
    }

    /**
     * Reads the list written by setDataList. An absent entry gives the empty string, which Gson
     * parses to null, so a new empty list is returned instead. Entries lacking a title, link, date
     * or image link are dropped, so the result can be shorter than what was stored.
     */
    public static List<ARTICLE> getDataList(@NonNull Context context, @NonNull String NOM_LISTE) {
        // NOM_LISTE = AllArticles, SavedArticles, DispoGrille ...
        SharedPreferences pSharedPref = context.getSharedPreferences(NOM_LISTE, MODE_PRIVATE);
        String articledata = pSharedPref.getString("Feed_Element", "");
        Gson gson = new Gson();
        List<ARTICLE> listSaved = gson.fromJson(articledata, new TypeToken<List<ARTICLE>>() {
        }.getType());
        if(listSaved != null) {
            for (Iterator<ARTICLE> iterator = listSaved.iterator(); iterator.hasNext(); ) {
                ARTICLE article = iterator.next();
                if(article.titlePrecedent == null || article.link == null
                        || article.date == null || article.imageLink == null) {
                    iterator.remove();
                }
            }
        }
        else return new ArrayList<>();
        return listSaved;
    }

    /**
     * Same storage scheme as setDataList but for MYSUBJECT tiles under the key sujet, so one file
     * can hold both entries independently.
     */
    public static void setDataSujet(@NonNull List<MYSUBJECT> listInput, @NonNull Context context, @NonNull String NOM_LISTE) {
        // NOM_LISTE = AllArticles, SavedArticles, DispoGrille ...
        String savedata = new Gson().toJson(listInput);
        SharedPreferences pSharedPref = context.getSharedPreferences(NOM_LISTE, MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = pSharedPref.edit();
        sharedPrefEditor.putString("sujet", savedata);
        sharedPrefEditor.commit();
    }

    /**
     * Unlike getDataList, this returns null when nothing was stored and filters nothing. Callers
     * such as calculateNombreNouveauxParSujet and resetNombreNouveauxArticles therefore check for
     * null first.
     */
    public static List<MYSUBJECT> getDataSujet(@NonNull Context context, @NonNull String NOM_LISTE) {
        // NOM_LISTE = AllArticles, SavedArticles, DispoGrille ...
        // DispoGrille = liste des tuiles, de la grille
        SharedPreferences pSharedPref = context.getSharedPreferences(NOM_LISTE, MODE_PRIVATE);
        String articledata = pSharedPref.getString("sujet", "");
        Gson gson = new Gson();
        return gson.fromJson(articledata, new TypeToken<List<MYSUBJECT>>() {
        }.getType());
    }


    /**
     * Every setting, the app version marker and each per-source enabled flag (keyed by the source
     * name) share the single file named settings.
     */
    public static void setDataVar(@NonNull Context context, @NonNull String NOM_VARIABLE, @NonNull String VALEUR) {
        // choixduree
        // choixaccueil
        SharedPreferences pSharedPref = context.getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = pSharedPref.edit();
        sharedPrefEditor.putString(NOM_VARIABLE, VALEUR);
        sharedPrefEditor.commit();
    }

    /**
     * A missing key comes back as the text "-2". deleteOldArticles, isSourceEnabled_byIndex and
     * showUpdateInfo test for that value to detect a first run and store a default.
     */
    public static String getDataVar(Context context, @NonNull String NOM_VARIABLE) {
        SharedPreferences pSharedPref = context.getSharedPreferences("settings", MODE_PRIVATE);
        return pSharedPref.getString(NOM_VARIABLE, "-2");
    }


    /**
     * Removes from the full list every article older than the chosen retention in minutes, then
     * writes the list back. If no retention is stored yet, a default is stored first.
     */
    public static void deleteOldArticles(Context context) {
        List<ARTICLE> liste = getDataList(context, NOM_LISTE_ALL);
        // parseInt throws on non-numeric text, so only numeric strings may be saved under
        // choixduree.
        int choixduree = Integer.parseInt(getDataVar(context, NOM_SETTINGS_CHOIX_DUREE)); // = -2 si pas encore défini
        // First run: store and use Durees[3], 30240 minutes, which is three weeks.
        if (choixduree == -2) {
            setDataVar(context, NOM_SETTINGS_CHOIX_DUREE, Durees[3]);
            choixduree = Integer.parseInt(Durees[3]);
        }
        // Example: a stored 241920, or the -1 option, is replaced by 80640 both in storage and for
        // this pass.
        if (choixduree > 80640 || choixduree < 0) {
            // 8 semaines maximum
            setDataVar(context, NOM_SETTINGS_CHOIX_DUREE, Durees[5]);
            choixduree = 80640;
        }
        for (Iterator<ARTICLE> iterator = liste.iterator(); iterator.hasNext(); ) {
            ARTICLE article = iterator.next();
            // difference is the age in minutes computed by updateListDateDiff. With 30240, an
            // article 30241 minutes old is removed and one exactly 30240 minutes old is kept.
            if (article.difference > choixduree) {
                iterator.remove();
            }
        }
        setDataList(liste, context, NOM_LISTE_ALL);
    }

    /**
     * isSourceEnabled_byIndex also stores the default flag of any source seen for the first time,
     * so this pass can create settings entries as well as delete articles.
     */
    public static void deleteArticleWithSourceDisabled(Context context) {
        for (int i = 0; i < nbSources; i++) {
            if (!Utility.isSourceEnabled_byIndex(context, i)) {
                deleteArticlesBySource(context, SOURCES[i*nbColonnes+colSourceName]);
            }
        }
    }

    public static void deleteArticlesBySource(Context context, String sourceName) {
        deleteArticlesBySource(context, sourceName, false);
    }

    /**
     * With testIfActive false, the articles are deleted unconditionally; with true, they are kept
     * while the source is still enabled. Matching goes through getNomSourceFromArticleLink, so an
     * article is deleted when the first source whose identifier occurs in its link has exactly
     * this name.
     */
    public static void deleteArticlesBySource(Context context, String sourceName, boolean testIfActive) {

        if(!testIfActive || !isSourceEnabled_byName(context, sourceName)){
            List<ARTICLE> listeAll = getDataList(context, Utility.NOM_LISTE_ALL);
            for (Iterator<ARTICLE> iterator = listeAll.iterator(); iterator.hasNext(); ) {
                ARTICLE article = iterator.next();
                if (getNomSourceFromArticleLink(article.link).equals(sourceName)) {
                    iterator.remove();
                }
            }
            setDataList(listeAll, context, Utility.NOM_LISTE_ALL);
        }
    }



    /**
     * Recomputes nombreNouveaux for every grid tile and stores the tiles back. Counting walks the
     * stored full list in its stored order and stops at the first article whose title equals the
     * tile's dernierVu, so only articles placed ahead of that marker are counted.
     */
    public static void calculateNombreNouveauxParSujet(Context context) {
        //compter les articles jusqu'à la rencontre du titre "dernierVu"

        if(getDataSujet(context, NOM_LISTE_GRID) == null) return;
        List<MYSUBJECT> liste = getDataSujet(context, NOM_LISTE_GRID);
        List<ARTICLE> listeAll = getDataList(context, NOM_LISTE_ALL);

        for(MYSUBJECT tuile: liste) {
            int compt = 0;

            // spécial sources
            boolean isSearchSourceName = tuile.sujet.contains(identifiantSourceDeuxPoints);
            // A source tile counts every article of that source ahead of the marker. If the text
            // after the prefix is not a known source name, the list is empty and the count is 0.
            if(isSearchSourceName) {
                String sourcerecherche = tuile.sujet.replace(identifiantSourceDeuxPoints, "");
                List<ARTICLE> listeSource = getArticlesFromSujetOuSource(context, sourcerecherche, "");

                for (ARTICLE article : listeSource) {
                    if (tuile.dernierVu != null) {
                        if (tuile.dernierVu.equals(article.titlePrecedent))
                            break;
                    }
                    compt++;
                }
            }
            // la tuile des sauvegardés n'est pas comptée
            else if(!tuile.sujet.equals("Sauvegardés")) {
                // A keyword tile counts only titles containing the tile text, case-sensitively,
                // but the marker check applies to every article. Example: list A, B, C, D with
                // dernierVu equal to C's title and A, C, D matching gives 1, because the loop
                // stops at C before testing it. With no dernierVu yet, every matching article is
                // counted.
                for (ARTICLE article : listeAll) {
                    if (tuile.dernierVu != null) {
                        if (tuile.dernierVu.equals(article.titlePrecedent))
                            break;
                        else {
                            if (article.titlePrecedent.contains(tuile.sujet))
                                compt++;
                        }
                    } else {
                        if (article.titlePrecedent.contains(tuile.sujet))
                            compt++;
                    }
                }
            }
            // The saved-articles tile reaches this line with compt still 0, so its count is reset
            // to 0 on every pass.
            tuile.nombreNouveaux = compt;
        }

        setDataSujet(liste, context, NOM_LISTE_GRID);
    }



    /**
     * Returns the minutes from a publication date to a display date. The publication hour is
     * shifted to GMT by subtracting an hour offset, taken either from a zone name or from a
     * numeric offset. The display date is used as is, which matches the GMT-formatted current time
     * that updateListDateDiff passes in.
     */
    public static Long PublicationDateDifference(String dateStringPublication, String dateStringAfficher) {
        //tester toutes les variétés =HH:mm:ss' 'z || 'Mon, 04 Jun 2018 20:34:07' 'GMT || Sat, 15 Apr 2017 14:00:49 -0400 || Sat, 15 Apr 2017 14:00:49 -0400 EDT || Mon, 04 Jun 2018 20:20:23 GMT || 2011-06-01T13:00:00.000+0000

        int decalage = 0;
        if (dateStringPublication.contains("EDT")) {
            decalage = -4;
        } else {
            if (dateStringPublication.contains("EST")) {
                decalage = -5;
            } else {
                if (dateStringPublication.contains("GMT")) {
                    decalage = 0;
                } else {
                    if (dateStringPublication.length() == 25) {
                        // Length 25 is taken as ISO time with a colon offset, whose sign and hours
                        // sit at 19 to 22. For example, "+02" gives 2.
                        decalage = Integer.parseInt(dateStringPublication.substring(19, 22));
                    } else if (dateStringPublication.length() == 28 && dateStringPublication.charAt(10) == 'T') {
                        // "2011-06-01T13:00:00.000+0200" gives "+02", which parses to 2.
                        decalage = Integer.parseInt(dateStringPublication.substring(23, 26));
                    } else {
                        // Longer strings are taken as weekday, date, HH:mm:ss and a numeric offset
                        // whose sign and hours sit at 26 to 29. An offset of -0400 gives -4, so an
                        // hour of 14 becomes 18.
                        if (dateStringPublication.length() > 28) {
                            decalage = Integer.parseInt(dateStringPublication.substring(26, 29));
                        }
                    }
                }
            }
        }

        int annee1 = calculDate(dateStringPublication, "annee");
        int mois1 = calculDate(dateStringPublication, "mois");
        int jour1 = calculDate(dateStringPublication, "jour");
        // Subtracting the offset converts the hour to GMT. The result can fall outside 0 to 23,
        // which the default lenient Calendar rolls into the neighbouring day.
        int heure1 = calculDate(dateStringPublication, "heure") - decalage;
        int minute1 = calculDate(dateStringPublication, "minute");

        int annee2 = calculDate(dateStringAfficher, "annee");
        int mois2 = calculDate(dateStringAfficher, "mois");
        int jour2 = calculDate(dateStringAfficher, "jour");
        int heure2 = calculDate(dateStringAfficher, "heure");
        int minute2 = calculDate(dateStringAfficher, "minute");

        // Both dates are set on the same Calendar instance. It keeps the seconds and milliseconds
        // from getInstance for both, and the default zone is applied to both in the same way, so
        // those parts cancel in the subtraction.
        Calendar calendbase = Calendar.getInstance();
        // Calendar counts months from 0, calculDate from 1.
        calendbase.set(annee1, mois1 - 1, jour1, heure1, minute1);
        // Integer division to whole minutes since the epoch.
        long minutesbase = calendbase.getTimeInMillis() / 1000L / 60L;

        calendbase.set(annee2, mois2 - 1, jour2, heure2, minute2);
        long minutesactuelle = calendbase.getTimeInMillis() / 1000L / 60L;

        long differenceEnMinutes = minutesactuelle - minutesbase;
        if (differenceEnMinutes < 0L) differenceEnMinutes = differenceEnMinutes + 4320L;

        return differenceEnMinutes;
    }

    /**
     * Length 20 or 25, or 28 with a T at index 10 (milliseconds), is read as ISO
     * "yyyy-MM-ddTHH:mm..." with or without an offset. Other lengths above 21 are read as the
     * "Day, dd Mon yyyy HH:mm" layout. Any other length leaves every field at 1.
     */
    public static int calculDate(String date, String typedate) {
        // recupere le morceau de date demandé
        int annee = 1;
        int mois = 1;
        int jour = 1;
        int heure = 1;
        int minute = 1;

        if (date.length() == 20 || date.length() == 25 || (date.length() == 28 && date.charAt(10) == 'T')) {
            annee = Integer.parseInt(date.substring(0, 4));
            mois = Integer.parseInt(date.substring(5, 7));
            jour = Integer.parseInt(date.substring(8, 10));
            heure = Integer.parseInt(date.substring(11, 13));
            minute = Integer.parseInt(date.substring(14, 16));
        } else {
            if (date.length() > 21) {
                // This layout assumes a three-letter weekday, a comma and a space, then a
                // two-digit day, a three-letter English month, a four-digit year and HH:mm. That
                // puts the day at 5 to 7, the month at 8 to 11, the year at 12 to 16, the hour at
                // 17 to 19 and the minute at 20 to 22.
                annee = Integer.parseInt(date.substring(12, 16));
                jour = Integer.parseInt(date.substring(5, 7));

                String moistempo = date.substring(8, 11);
                // A month name outside these English abbreviations leaves mois at 1 without any
                // error.
                switch (moistempo) {
                    case "Jan":
                        mois = 1;
                        break;
                    case "Feb":
                        mois = 2;
                        break;
                    case "Mar":
                        mois = 3;
                        break;
                    case "Apr":
                        mois = 4;
                        break;
                    case "May":
                        mois = 5;
                        break;
                    case "Jun":
                        mois = 6;
                        break;
                    case "Jul":
                        mois = 7;
                        break;
                    case "Aug":
                        mois = 8;
                        break;
                    case "Sep":
                        mois = 9;
                        break;
                    case "Oct":
                        mois = 10;
                        break;
                    case "Nov":
                        mois = 11;
                        break;
                    case "Dec":
                        mois = 12;
                        break;
                }

                heure = Integer.parseInt(date.substring(17, 19));
                minute = Integer.parseInt(date.substring(20, 22));
            }
        }

        // An unrecognised typedate returns 99999 rather than throwing.
        switch (typedate) {
            case "annee":
                return annee;
            case "mois":
                return mois;
            case "jour":
                return jour;
            case "heure":
                return heure;
            case "minute":
                return minute;
        }
        return 99999;
    }

    /**
     * Turns an age in minutes into a short label by successive integer divisions, each unit
     * applying up to an inclusive limit. Examples: 60 gives "60 min"; 90 gives "1 h" (90 / 60);
     * 1500 gives 25 hours and so "1 j"; 50000 gives 833 hours, 34 days and then "1 mo" (34 / 31);
     * 600000 gives 416 days and "1 y".
     */
    public static String PublicationDateAffichage(long date) {
        String texte;
        if(date <= 60) {
            texte = date + " min";
        }
        else {
            date = date / 60L;
            if(date <= 24) {
                texte = date + " h";
            }
            else {
                date = date / 24L;
                if(date <= 31) {
                    texte = date + " j";
                }
                else {
                    if(date <= 365) {
                        date = date / 31L;
                        texte = date + " mo";
                    }
                    else {
                        date = date / 365L;
                        texte = date + " y";
                    }
                }
            }
        }
        return texte;
    }



    /**
     * Orders by ascending difference, so the smallest age, the most recent article, comes first.
     * difference must be set on both articles, as updateListDateDiff does before it sorts.
     */
    public static class trierListeParDate implements Comparator<ARTICLE> {
        public int compare(ARTICLE a, ARTICLE b) {
            return a.difference.compareTo(b.difference);
        }
    }


    /**
     * Streams the feed with a pull parser and builds one ARTICLE for each item or entry element
     * that yields a title, link, date and image link; other items are dropped silently. Namespace
     * processing is off, so prefixed tags such as media:thumbnail and dc:date arrive with their
     * prefix and are matched by their full name.
     */
    public static List<ARTICLE> parseFeed(InputStream inputStream) throws XmlPullParserException, IOException {
        String title = null;
        String imageLink = null;
        String link = null;
        String datedecomposee = null;
        // While this is false, tags outside an item, such as the channel's own title and link, are
        // ignored.
        boolean isItem = false;
        List<ARTICLE> items = new ArrayList<>();

        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xmlPullParser.setInput(inputStream, null);

        int event = xmlPullParser.getEventType();
        while(event != XmlPullParser.END_DOCUMENT){
            switch (event){

                case XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();

                    // <TAG> de début
                    if(name.equalsIgnoreCase("item") || name.equalsIgnoreCase("entry")) {
                        // The reset below keeps values from a previous item from carrying over
                        // into an item that lacks some tag.
                        isItem = true;
                        // d'abord remettre à null au début de chaque item
                        title = null;
                        imageLink = null;
                        link = null;
                        datedecomposee = null;
                    }
                    else {
                        if(isItem) {
                            if(name.equalsIgnoreCase("title")) {
                                title = xmlPullParser.nextText();
                                //enlever espaces blancs \s
                                title = title.replaceAll("\\s+"," ");
                            }
                            else if (name.equalsIgnoreCase("pubDate") || name.equalsIgnoreCase("updated") || name.equalsIgnoreCase("dc:date")){
                                datedecomposee = xmlPullParser.nextText();
                                // A date shorter than 20 characters is marked "probleme".
                                // updateListDateDiff later removes such articles, so they never
                                // reach the age calculation.
                                if(datedecomposee.length()< 20) {
                                    datedecomposee = "probleme";
                                }
                            }
                            else if (name.equalsIgnoreCase("enclosure") || name.equalsIgnoreCase("media:thumbnail")
                                    || name.equalsIgnoreCase("media:content")){

                                // These media tags overwrite any image already found, while
                                // description, content and image only fill an empty one, so an
                                // explicit media URL wins. The URL is kept only if it contains a
                                // common image extension and a scheme separator.
                                String urlTempo = xmlPullParser.getAttributeValue("", "url");
                                if(urlTempo != null && (urlTempo.contains(".jpg") || urlTempo.contains(".jpeg")
                                        || urlTempo.contains(".png") || urlTempo.contains(".gif"))
                                        && urlTempo.contains("://")) {
                                    imageLink = urlTempo;
                                }
                            }

                            else if (name.equalsIgnoreCase("link")){
                                // lu avant nextText, qui quitte la balise de début
                                String href = xmlPullParser.getAttributeValue("","href");
                                link = xmlPullParser.nextText();
                                // sans texte, le lien est dans l'attribut href
                                if(link == null || link.isEmpty()) {
                                    link = href;
                                }
                            }
                            else if (name.equalsIgnoreCase("description")){
                                //si on a pas encore trouvé l'image
                                if(imageLink == null) {
                                    imageLink = SearchImageLink(xmlPullParser.nextText());
                                }
                            }
                            else if (name.equalsIgnoreCase("content:encoded") || name.equalsIgnoreCase("content")){
                                //si on a pas encore trouvé l'image
                                if(imageLink == null) {
                                    imageLink = SearchImageLink(xmlPullParser.nextText());
                                }
                            }
                            else if (name.equalsIgnoreCase("image")){
                                if(imageLink == null) {
                                    imageLink = xmlPullParser.nextText();
                                }
                            }


                        }
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if(xmlPullParser.getName().equalsIgnoreCase("item") || xmlPullParser.getName().equalsIgnoreCase("entry"))
                    {
                        isItem = false;
                        if(imageLink != null && imageLink.isEmpty()) imageLink = null;
                        // An item whose image was never found, or was empty, is discarded here
                        // rather than stored without a picture.
                        if(title != null && link != null && datedecomposee != null && imageLink != null) {
                            ARTICLE item = new ARTICLE(imageLink, title, link, datedecomposee, null, null, false, false);
                            items.add(item);
                        }

                    }
                    break;
            }
            event = xmlPullParser.next();
        }
        return items;
    }

    /**
     * Returns the value of the first src attribute in HTML, skipping candidates that look like a
     * video embed or are too short, or null when no src remains. The +5 skips src= and the opening
     * quote, and the value runs up to the next double quote, so the value is expected in double
     * quotes.
     */
    public static String SearchImageLink(String description) {
        //cherche la premiere source de la description
        String imagelink;
        boolean isExistePas = false;
        boolean isIgnore;

        do {
            isIgnore = false;
            if (description.contains("src=")) {
                description = description.substring(description.indexOf("src=") + 5);
                // ne pas prendre en compte si youtube ou si le lien est trop court (le texte restant peut l'être aussi)
                String debut = description.substring(0, Math.min(23, description.length()));
                // A candidate is skipped when its first 23 characters contain youtu, or when a
                // double quote appears within its first 5 characters, which means the value is
                // under 5 characters long. The loop then cuts those characters and searches the
                // rest for the next src=.
                if (debut.contains("youtu") || debut.substring(0, Math.min(5, debut.length())).contains("\"")) {
                    description = description.substring(debut.length());
                    isIgnore = true;
                }
            } else {
                isExistePas = true;
            }
        }
        while (isIgnore);

        if (!isExistePas) {
            imagelink = description.substring(0, description.indexOf('\"'));
            if(imagelink.length() > 2) {
                // A protocol-relative value starting with // gets https: prefixed.
                if (imagelink.substring(0,2).equalsIgnoreCase("//")) {
                    imagelink = "https:" + imagelink;
                }
            }
        }
        else{
            imagelink = null;
        }
        return imagelink;
    }


    /**
     * Picks the image for a grid tile. For the saved tile it is the first saved article with an
     * image; for a source tile, the first article of that source; otherwise, the first article
     * whose title contains the tile text, ignoring case. Returns the empty string when nothing
     * matches.
     */
    public static String getImageLinkTuileSujet(String sujet, Context context) {
        String downloadURL = "";
        String motCle = sujet.toLowerCase();

        if (sujet.equalsIgnoreCase("Sauvegardés")) {
            List<ARTICLE> listeSave = getDataList(context, NOM_LISTE_SAVE);
            for (ARTICLE articleSave : listeSave) {
                if (articleSave.imageLink != null) {
                    downloadURL = articleSave.imageLink;
                    break;
                }
            }
        }
        else {
            List<ARTICLE> listeAll = getDataList(context, NOM_LISTE_ALL);

            //cas de la tuile d'une source
            if(sujet.contains(identifiantSourceDeuxPoints)) {
                String sourceNom = sujet.replace(identifiantSourceDeuxPoints, "");
                String sourceIdentifier = getURLidentifierFromNomSource(sourceNom);

                // An unknown source name yields the "rien" marker, in which case no article is
                // searched and the empty string is returned.
                if(!sourceIdentifier.equals(valueNOTHING)) {
                    for (ARTICLE article : listeAll) {
                        if (article.link.contains(sourceIdentifier)) {
                            downloadURL = article.imageLink;
                            break;
                        }
                    }
                }
            }
            else{
                //cas normal
                for (ARTICLE article : listeAll) {
                    String unionArticleMotsCles = article.titlePrecedent.toLowerCase();
                    if (unionArticleMotsCles.contains(motCle)) {
                        downloadURL = article.imageLink;
                        break;
                    }
                }
            }
        }

        return downloadURL;
    }


    /**
     * The first source whose identifier occurs anywhere in the link wins, so table order matters
     * when one identifier contains another. No match gives "Unknown".
     */
    public static String getNomSourceFromArticleLink (String articlelink){

        String nomSource = "Unknown";
        for(int i = 0; i < nbSources; i++){
            if(articlelink.contains(SOURCES[i*nbColonnes+colIdentifier])){
                nomSource = SOURCES[i*nbColonnes+colSourceName];
                break;
            }
        }

        return nomSource;
    }

    /**
     * Unlike the article-link lookup, this needs an exact, case-sensitive match of the feed URL.
     */
    public static String getNomSourceFromFeedLink (String feedlink){

        String nomSource = "Unknown";
        for(int i = 0; i < nbSources; i++){
            if(feedlink.equals(SOURCES[i*nbColonnes+colUrlRss])){
                nomSource = SOURCES[i*nbColonnes+colSourceName];
                break;
            }
        }

        return nomSource;
    }

    /**
     * Exact, case-sensitive name match; the empty string means no such source.
     */
    public static String getRSSLinkFromNomSource (String nomSource){
        String urlRss = "";
        for(int i = 0; i < nbSources; i++){
            if(nomSource.equals(SOURCES[i*nbColonnes+colSourceName])){
                urlRss = SOURCES[i*nbColonnes+colUrlRss];
                break;
            }
        }

        return urlRss;
    }


    /**
     * Same exact name match as getRSSLinkFromNomSource, returning the website column or the empty
     * string.
     */
    public static String getWebsiteLinkFromNomSource (String nomSource){
        String urlWebsite = "";
        for(int i = 0; i < nbSources; i++){
            if(nomSource.equals(SOURCES[i*nbColonnes+colSourceName])){
                urlWebsite = SOURCES[i*nbColonnes+colUrlWebsite];
                break;
            }
        }

        return urlWebsite;
    }


    /**
     * Case-insensitive name match. The fallback "rien" equals valueNOTHING, which
     * getImageLinkTuileSujet tests for.
     */
    public static String getURLidentifierFromNomSource (String nomSource){
        String nomSourceURL = "rien";
        for(int i = 0; i < nbSources; i++){
            if(nomSource.equalsIgnoreCase(SOURCES[i*nbColonnes+colSourceName])){
                nomSourceURL = SOURCES[i*nbColonnes+colIdentifier];
                break;
            }
        }
        return nomSourceURL;
    }

    /**
     * Returns the row number, not the array offset; multiply by nbColonnes to reach its columns.
     * -1 means not found, which isSourceValid_byName relies on.
     */
    public static int getIndexFromNomSource (String nomSource) {
        int index = -1;
        for(int i = 0; i < nbSources; i++){
            if(nomSource.equalsIgnoreCase(SOURCES[i*nbColonnes+colSourceName])){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * For the three hosts tested first, strips a trailing size suffix from the file name. For the
     * CDN host tested second, swaps the /tmb/ path segment for /800/. Null input gives the empty
     * string, and any other link is returned unchanged.
     */
    public static String getImageLinkOriginal(String oldimageLink){
        String newImageLink = "";
        if(oldimageLink != null){

            if(oldimageLink.contains("automobile-propre.com") || oldimageLink.contains("phonandroid.com")
                    || oldimageLink.contains("sciencenews.org")) {
                // Example: a file name ending in -300x200.jpg has its last dash within 15
                // characters of the end and an x after it. The text from that dash up to the last
                // dot is cut, leaving .jpg directly after the base name.
                int indexTiret = oldimageLink.lastIndexOf("-");
                int indexPoint = oldimageLink.lastIndexOf(".");

                // bidouille pour automobile-propre
                if (indexTiret > oldimageLink.length()-15 && oldimageLink.substring(indexTiret).contains("x")) {
                    newImageLink = oldimageLink.substring(0,indexTiret) + oldimageLink.substring(indexPoint);
                }
                else {
                    newImageLink = oldimageLink;
                }
            }
            else{
                if(oldimageLink.contains("b-cdn.net")) {
                    newImageLink = oldimageLink.replace("/tmb/", "/800/");
                }
                else
                {
                    newImageLink = oldimageLink;
                }
            }
        }
        return newImageLink;
    }

    /**
     * A name matching a source (case-insensitive) returns that source's articles. Otherwise
     * titreEdit is used as a keyword, and an empty titreEdit gives an empty list. sujetOuSource
     * itself is never used as a keyword.
     */
    public static List<ARTICLE> getArticlesFromSujetOuSource(Context context, String sujetOuSource, String titreEdit) {
        // A fresh list read from storage is filtered, so removing entries here never changes what
        // is stored.
        List<ARTICLE> liste = new ArrayList<>();

        if(Utility.isSourceValid_byName(sujetOuSource)) {
            liste = Utility.getDataList(context, Utility.NOM_LISTE_ALL);
            String sourceIdentifier = getURLidentifierFromNomSource(sujetOuSource);

            for (Iterator<ARTICLE> iterator = liste.iterator(); iterator.hasNext(); ) {
                ARTICLE article = iterator.next();
                // Source articles are picked by their identifier appearing in the link, the same
                // test getImageLinkTuileSujet uses.
                if (!article.link.contains(sourceIdentifier)) {
                    iterator.remove();
                }
            }
        }
        else {
            if(!titreEdit.equals("")) {
                liste = searchByKeywordsInListAll(context, titreEdit.toLowerCase());

            }

        }
        return liste;
    }


    /**
     * Marks a tile as read. It sorts the passed list newest first in place, then stores the newest
     * title as the tile's dernierVu and sets its count to 0; calculateNombreNouveauxParSujet later
     * uses that title as its stop marker. The tile is found by exact text, so a source tile needs
     * its prefixed text. Nothing is stored when any argument is null, the list is empty or no
     * tiles exist.
     */
    public static void resetNombreNouveauxArticles(Context context, String sujetOuSource, List<ARTICLE> liste) {

        List<MYSUBJECT> listeSujet = getDataSujet(context, NOM_LISTE_GRID);
        if(sujetOuSource == null || liste == null || listeSujet == null || liste.isEmpty()) return;

        //customiser le tri
        Collections.sort(liste, new Utility.trierListeParDate());

        for(MYSUBJECT sujet: listeSujet) {
            if (sujet.sujet.equals(sujetOuSource)) {
                //remettre à zéro le nombre de nouveaux
                sujet.nombreNouveaux = 0;
                sujet.dernierVu = liste.get(0).titlePrecedent;
                break;
            }
        }
        setDataSujet(listeSujet, context, NOM_LISTE_GRID);
    }

    /**
     * An empty keyword returns the whole stored list. Otherwise titles are matched as substrings,
     * ignoring case.
     */
    public static List<ARTICLE> searchByKeywordsInListAll (Context context, String rechercheMotCle) {
        List<ARTICLE> listeAll = getDataList(context, Utility.NOM_LISTE_ALL);
        if(!rechercheMotCle.isEmpty()) {
            rechercheMotCle = rechercheMotCle.toLowerCase();
            for (Iterator<ARTICLE> iterator = listeAll.iterator(); iterator.hasNext(); ) {
                ARTICLE article = iterator.next();
                if(!article.titlePrecedent.toLowerCase().contains(rechercheMotCle)) {
                    iterator.remove();
                }
            }
        }
        return listeAll;
    }

    /**
     * Loads the rewritten full-size link, shows the app drawable center-cropped as a thumbnail
     * while loading, and cross-fades with the shared 400 ms factory.
     */
    public static void loadImageWithGlide (@NonNull Context context, @NonNull ImageView image, @NonNull final String imageLink){
        Glide.with(context)
                .load(Utility.getImageLinkOriginal(imageLink))
                .thumbnail(Glide.with(context)
                .load(R.drawable.icone_final_transparent_sombre).apply(
                        RequestOptions.centerCropTransform()))
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .into(image);
    }

    /**
     * Fills difference and duree for every dated article from the current time, removes articles
     * whose date is missing or "probleme", and sorts the same list newest first before returning
     * it.
     */
    public static List<ARTICLE> updateListDateDiff (List<ARTICLE> listeInput) {

        // GMT here matches PublicationDateDifference, which shifts publication hours to GMT before
        // comparing.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (Iterator<ARTICLE> iterator = listeInput.iterator(); iterator.hasNext(); ) {
            ARTICLE article = iterator.next();
            if (article.date != null) {
                if(!article.date.equalsIgnoreCase("probleme")) {
                    article.difference = Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime()));
                    article.duree = Utility.PublicationDateAffichage(Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime())));
                }
                else{
                    //n'ajouter que les articles avec une date
                    iterator.remove();
                }
            }
            else{
                //n'ajouter que les articles avec une date
                iterator.remove();
            }
        }
        //customiser le tri
        Collections.sort(listeInput, new Utility.trierListeParDate());

        return listeInput;
    }

    /**
     * Merges freshly parsed articles into the stored full list without saving it. A stored article
     * that matches a new one by link or by title, ignoring case, gives its lu and lastLoaded
     * values to the new one and is dropped. Example: stored X, Y and new Y2, Z, where Y2 has Y's
     * link, give X, Y2, Z, with Y2 keeping Y's read state. New articles are appended after the
     * remaining stored ones, without sorting.
     */
    public static List<ARTICLE> compareNewArticlesWithAll(Context context, List<ARTICLE> listeInput) {

        List<ARTICLE> listeAll = Utility.getDataList(context, NOM_LISTE_ALL);
        for (Iterator<ARTICLE> iterator = listeAll.iterator(); iterator.hasNext(); ) {
            ARTICLE articleAll = iterator.next();

            for (ARTICLE articleInput : listeInput) {
                if (articleAll.link.equalsIgnoreCase(articleInput.link) || articleAll.titlePrecedent.equalsIgnoreCase(articleInput.titlePrecedent)) {
                    //conserver les 2 attributs "lu" et "lastLoaded" des anciens articles
                    articleInput.lu = articleAll.lu;
                    articleInput.lastLoaded = articleAll.lastLoaded;
                    iterator.remove();
                    // Stopping at the first match removes each stored article at most once.
                    break;
                }
            }
        }

        listeAll.addAll(listeInput);

        return listeAll;
    }


    /**
     * Reads the source's flag from settings, keyed by its name. On first read, the default column
     * applies only if the source's language matches the device: French on a French device, English
     * otherwise. Any other case gets "false". The choice is stored, so a later language change
     * does not alter it. Only the exact text "true" counts as enabled.
     */
    public static boolean isSourceEnabled_byIndex(Context context, int index) {
        String valueOfBoolean = getDataVar(context, SOURCES[index * nbColonnes + colSourceName]);
        if (valueOfBoolean.equals("-2")) {
            if (Utility.isFrench() && SOURCES[index * nbColonnes + colLanguage].equals("fr")) {
                valueOfBoolean = SOURCES[index * nbColonnes + colDefaultActivation];
            }
            else if(!Utility.isFrench() && SOURCES[index * nbColonnes + colLanguage].equals("en")) {
                valueOfBoolean = SOURCES[index * nbColonnes + colDefaultActivation];
            } else {
                valueOfBoolean = valueFALSE;
            }
            setDataVar(context, SOURCES[index * nbColonnes + colSourceName], valueOfBoolean);
        }
        return valueOfBoolean.equals(valueTRUE);
    }

    /**
     * The name must match a source, since the index it yields is used directly to address SOURCES.
     */
    public static boolean isSourceEnabled_byName(Context context, String nomSource) {
        int index = getIndexFromNomSource(nomSource);
        return isSourceEnabled_byIndex(context, index);
    }


    public static boolean isSourceValid_byName(String nomSource) {

        int index = getIndexFromNomSource(nomSource);
        return index >= 0;

    }

    /**
     * Counting also stores default flags for sources not yet set.
     */
    public static int getNbSourceActive(Context context) {
        int comp = 0;
        for (int i = 0; i < nbSources; i++) {
            if (Utility.isSourceEnabled_byIndex(context, i)) comp++;
        }
        return comp;
    }

    /**
     * Returns true only once after the stored marker differs from BuildConfig.VERSION_NAME. A
     * first install stores the marker and returns false.
     */
    public static boolean showUpdateInfo(Context context) {
         String lastApp = Utility.getDataVar(context, Utility.NOM_VARIABLE_LAST_APP_VERSION);
         if(lastApp.equals("-2")) {
             Utility.setDataVar(context, Utility.NOM_VARIABLE_LAST_APP_VERSION, BuildConfig.VERSION_NAME);
         }
         else {
             if (!lastApp.equals(BuildConfig.VERSION_NAME)) {
                 Utility.setDataVar(context, Utility.NOM_VARIABLE_LAST_APP_VERSION, BuildConfig.VERSION_NAME);
                 return true;
             }
         }
         return false;
    }

    /**
     * Compares only the language of the default locale, so any French region counts.
     */
    public static boolean isFrench() {
        // va regarder la langue du téléphone
        return (Locale.getDefault().getLanguage().equals("fr"));
    }

}
