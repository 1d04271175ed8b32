/*
 * Fetches article web pages, pulls the article body out of a site-specific part of the parsed
 * HTML, strips known clutter, and wraps what is left in a styled HTML page for display. SOURCES is
 * a flat table of feeds, read in rows of nbColonnes strings, and nbSources is derived from its
 * length. getHtml returns a page's raw text. getContentSite picks the body by matching a site
 * string against known substrings, then fixes lazy-loaded media and drops links to images.
 * reductContent rewrites relative URLs and cuts known trailers as plain text, and
 * convertToStandardHTML adds a style head. markAsReadSync and markAsReadAsync both flag one stored
 * article as read and save the whole list again.
 */
package com.BelnoVia.belnovia.Others.Functions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static members and no instance state, so every helper can be called without creating
 * an object.
 */
public class ReadArticle {

    /**
     * Cell (row r, column c) sits at SOURCES[r * 7 + (c - 1)]. For example, row 0 column 2 is
     * SOURCES[1], the FrAndroid feed URL. Changing this count or the column order changes what
     * every index into SOURCES points to.
     */
    public static final int nbColonnes = 7; // colonne 1 = nomComplet, colonne 2 = fluxRSS, colonne 3 = nomSimplifié, colonne 4 = booléen, colonne 5 = langue, colonne 6 = img_source, colonne 7 = lien source
    /**
     * Holds 40 rows of 7 strings each: 19 rows with language "fr", then 21 with "en". Drawable ids
     * are stored as decimal text through str() so they fit a String array. Rows must be added as
     * whole groups of seven, or every following cell shifts column.
     */
    public static final String[] SOURCES = new String[]
    {
        "FrAndroid", "https://frandroid.com/feed", "frandroid", "true", "fr", str(R.drawable.ban_frandroid) , "https://frandroid.com/",
        "Fredzone", "https://www.fredzone.org/feed/", "fredzone", "false", "fr", str(R.drawable.ban_fredzone) , "https://www.fredzone.org/",
        "Futura-Sciences", "https://www.futura-sciences.com/rss/actualites.xml", "futura-sciences", "true", "fr", str(R.drawable.ban_futura) , "https://www.futura-sciences.com/",
        "NextPit", "https://www.nextpit.fr/feed/main.xml", "nextpit", "false", "fr", str(R.drawable.ban_nextpit) , "https://www.nextpit.fr/",
        "Numerama", "https://www.numerama.com/feed/", "numerama", "true", "fr", str(R.drawable.ban_numerama) , "https://www.numerama.com/",
        "Journal du Geek", "https://www.journaldugeek.com/feed", "journaldugeek", "false", "fr", str(R.drawable.ban_journaldugeek) , "https://www.journaldugeek.com/",
        "Presse-Citron", "https://www.presse-citron.net/feed", "presse-citron", "false", "fr", str(R.drawable.ban_pressecitron) , "https://www.presse-citron.net/",
        "BeGeek", "https://www.begeek.fr/feed", "begeek", "true", "fr", str(R.drawable.ban_begeek) , "https://www.begeek.fr/",
        "Hitek", "https://hitek.fr/rss", "hitek", "false", "fr", str(R.drawable.ban_hitek) , "https://hitek.fr/",
        "Kulture Geek", "https://feeds.feedburner.com/Kulturegeek?format=xml", "ulturegeek", "true", "fr", str(R.drawable.ban_kulture) , "https://kulturegeek.fr",
        "01Net", "https://www.01net.com/rss/info/flux-rss/flux-toutes-les-actualites/", "01net", "true", "fr", str(R.drawable.ban_zerounnet) , "https://www.01net.com/",
        "Automobile Propre", "https://www.automobile-propre.com/feed/", "automobile-propre.com", "true", "fr", str(R.drawable.ban_autopropre) , "https://www.automobile-propre.com/",
        "Phonandroid", "https://www.phonandroid.com/feed", "phonandroid.com", "false", "fr", str(R.drawable.ban_phonandroid) , "https://www.phonandroid.com/",
        "Journal du Coin", "https://journalducoin.com/feed/", "journalducoin.com", "false", "fr", str(R.drawable.ban_journalducoin) , "https://journalducoin.com/",
        "Generation-NT", "https://www.generation-nt.com/export/rss.xml", "generation-nt", "false", "fr", str(R.drawable.ban_generationnt) , "https://www.generation-nt.com/",
        "Planetsansfil", "https://www.planet-sansfil.com/feed/", "sansfil.com", "false", "fr", str(R.drawable.ban_planetsansfil) , "https://www.planet-sansfil.com/",
        "Korben", "https://www.korben.info/feed", "korben.info", "true", "fr", str(R.drawable.ban_korben) , "https://www.korben.info/",
        "Le Café du Geek", "https://lecafedugeek.fr/feed/", "cafedugeek.fr", "false", "fr", str(R.drawable.ban_lecafedugeek) , "https://lecafedugeek.fr/",
        "DroidSoft", "https://droidsoft.fr/feed/", "droidsoft.fr", "false", "fr", str(R.drawable.ban_droidsoft) , "https://droidsoft.fr/",
        "Electrek", "https://electrek.co/feed", "electrek.co", "true", "en", str(R.drawable.ban_electrek) , "https://electrek.co/",
        "Phys.org", "https://phys.org/rss-feed/", "phys.org", "false", "en", str(R.drawable.ban_physorg) , "https://phys.org/",
        "The Verge", "https://www.theverge.com/rss/index.xml", "theverge.com", "true", "en", str(R.drawable.ban_theverge) , "https://www.theverge.com/",
        "Digital trends", "https://www.digitaltrends.com/feed", "digitaltrends", "false", "en", str(R.drawable.ban_digitaltrends) , "https://www.digitaltrends.com/",
        "GameSpot", "https://www.gamespot.com/feeds/news/", "gamespot", "false", "en", str(R.drawable.ban_gamespot) , "https://www.gamespot.com/",
        "OMG! Ubuntu!", "https://www.omgubuntu.co.uk/feed", "omgubuntu", "false", "en", str(R.drawable.ban_omgubuntu) , "https://www.omgubuntu.co.uk/",
        "Science News", "https://www.sciencenews.org/feed/", "sciencenews.org", "true", "en", str(R.drawable.ban_sciencenews) , "https://www.sciencenews.org/",
        "Popular Mechanics", "https://www.popularmechanics.com/rss/all.xml/", "popularmechanics", "false", "en", str(R.drawable.ban_popularmechanics) , "https://www.popularmechanics.com/",
        "Electrive", "https://www.electrive.com/feed", "electrive", "false", "en", str(R.drawable.ban_electrive) , "https://www.electrive.com/",
        "InsideEVs", "https://insideevs.com/rss/articles/all/", "insideevs", "false", "en", str(R.drawable.ban_insideevs) , "https://insideevs.com/",
        "Null Byte", "https://null-byte.wonderhowto.com/rss.xml", "null-byte.wonder", "false", "en", str(R.drawable.ban_nullbyte) , "https://null-byte.wonderhowto.com/",
        "Cointelegraph", "https://cointelegraph.com/feed", "cointelegraph", "false", "en", str(R.drawable.ban_cointelegraph) , "https://cointelegraph.com/",
        "The Tech Portal", "https://thetechportal.com/rss", "thetechportal", "false", "en", str(R.drawable.ban_thetechportal) , "https://thetechportal.com/",
        "gHacks", "https://www.ghacks.net/feed/", "ghacks.net", "false", "en", str(R.drawable.ban_ghacks) , "https://www.ghacks.net/",
        "Ars Technica", "https://arstechnica.com/rss", "arstechnica", "true", "en", str(R.drawable.ban_arstechnica) , "https://arstechnica.com/",
        "Tom's Hardware", "https://www.tomshardware.com/feeds/all", "tomshardware", "true", "en", str(R.drawable.ban_tomshardware) , "https://www.tomshardware.com/",
        "AllAboutCircuits", "https://www.allaboutcircuits.com/rss", "allaboutcircuits", "false", "en", str(R.drawable.ban_allaboutcircuits) , "https://www.allaboutcircuits.com/",
        "Extreme Tech", "https://www.extremetech.com/feed", "extremetech", "true", "en", banniereParDefaut() , "https://www.extremetech.com/",
        "The Engineer", "https://www.theengineer.co.uk/rss", "theengineer.co", "false", "en", banniereParDefaut() , "https://www.theengineer.co.uk/",
        "EDN", "https://www.edn.com/feed/", "edn.com", "false", "en", banniereParDefaut() , "https://www.edn.com/",
        "IGN", "http://feeds.feedburner.com/ign/all", "ign.com", "false", "en", banniereParDefaut() , "https://www.ign.com/",
    };

    /**
     * Uses integer division, so 280 entries give 40 sources. A partial trailing row would be
     * dropped from the count, for example 283 entries still give 40.
     */
    public static final int nbSources = ReadArticle.SOURCES.length / ReadArticle.nbColonnes;

    /**
     * Throws IOException when the URL is malformed (MalformedURLException is a subclass), the
     * connection fails, or a timeout elapses. The caller must handle each of these.
     */
    public static String getHtml(String html_site) throws IOException
    {

        // new URL only parses the text. No network traffic happens until openConnection and
        // connect.
        URL url = new URL(html_site);
        URLConnection urlConnection = url.openConnection();
        // The connect timeout bounds only the handshake. The read timeout applies to each blocking
        // read, so a slow page that keeps sending data can take longer than five seconds in total.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.connect();
        InputStream inputStream = urlConnection.getInputStream();
        // InputStreamReader with no charset decodes with the platform default charset, whatever
        // encoding the page declares.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        // readLine strips line terminators and no separator is added back, so "a\nb" becomes "ab".
        // The stream is closed whether the reading ends or fails.
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            inputStream.close();
        }
        return sb.toString();
    }

    /**
     * Branches are tested in order with contains(), and the first match wins. So a site string
     * containing two keys, such as one with both "numerama" and "01net", always takes the earlier
     * branch. Most branches run Jsoup.parse on the selected markup, which yields a separate
     * document, so their removals do not touch docService. The fredzone branch removes nodes from
     * docService itself. When selectors match nothing, select returns an empty list whose text is
     * empty, so the result is empty or a bare skeleton rather than null.
     */
    public static StringBuilder getContentSite(Context context, Document docService, String site)
    {
        StringBuilder contenuService = new StringBuilder();
        // Lets a site string that matches no branch skip the cleanup pass below, so an empty
        // builder is returned untouched.
        boolean contenuNonTrouve = false; //contenuNonTrouve = true si aucun site n'est reconnu

        if ( site.contains("frandroid") ) {
            // Selecting first and then reparsing the text gives a standalone document. An empty
            // match parses to only the bare html, head and body skeleton, which stays under the
            // 60-character check on the next line.
            Document article = Jsoup.parse( docService.select("div.article-content").toString() ) ;
            // Falls back to the section variant of the same class when the div variant produced no
            // real content.
            if (article.toString().length() < 60)
                article = Jsoup.parse(docService.select("section.article-content").toString()) ;
            contenuService.append(article);

        }
        else if ( site.contains("fredzone") ) {
            // Removes the ad blocks from the caller's own document before selecting, so docService
            // is changed after this call.
            docService.select("ins.adsbygoogle").remove();
            contenuService.append(docService.select("div.entry-content") );
        }
        else if ( site.contains("begeek") ) {
            Document article = Jsoup.parse(docService.select("div.content").toString());
            // Removes the related-articles blocks, then removes scripts whose data mentions
            // adsbygoogle. Other scripts are kept.
            for (Element e : article.select("div.templates-relatif")) e.remove();
            for (Element script : article.select("script")) { if (script.data().contains("adsbygoogle")) script.remove(); }
            contenuService.append(article);
        }
        else if (site.contains("futura-sciences")) {
            Document article = Jsoup.parse(docService.select("div.article-text").toString());
            article.select("section.relative").remove();
            article.select("div.article-did-content-banner").remove();
            // children() counts element children only. A span that holds nothing but text is
            // therefore removed along with its text.
            Elements spans = article.select("span");
            for (Element span : spans) {
                if (span.children().size() == 0) {
                    span.remove();
                }
            }
            contenuService.append(article);
        }
        else if (site.contains("nextpit") ){
            contenuService.append( Jsoup.parse( docService.select("div.articlePart").toString() ) );
        }
        else if (site.contains("numerama") ){
            contenuService.append(docService.select("div.article-content"));
        }
        else if (site.contains("journaldugeek") ){
            contenuService.append(docService.select("div.entry-content"));

        }
        else if (site.contains("presse-citron") ){
            contenuService.append(docService.select("div.entry-content"));
        }
        else if (site.contains("iphoneaddict") ){
            contenuService.append(docService.select("div.post-content"));
        }
        else if (site.contains("allocine") ){
            contenuService.append(docService.select("article.article-container"));
        }
        else if (site.contains("tech2tech") ){
            contenuService.append(docService.select("div.entry-content"));
        }
        else if (site.contains("hitek") ){
            // Works on a copy of the body. The three id selectors remove the sponsored video
            // containers, and scripts mentioning mediabong are dropped below.
            Document scrapped = Jsoup.parse(docService.select("div#content-body").toString());
            scrapped.select("div#mb_video_sponso").remove();
            scrapped.select("div#mb_video_syncad_bottom").remove();
            scrapped.select("div#mb_container").remove();
            Elements scripts = scrapped.select("script");
            for (Element e : scripts){
                if (e.data().contains("mediabong")) {
                    e.remove();
                }
            }
            contenuService.append(scrapped);
        }
        else if (site.contains("generation-nt")){
            contenuService.append(docService.select("section.article-body"));
        }
        else if (site.contains("kulture")){
            contenuService.append(docService.select("div.bialty-container"));
        }
        else if (site.contains("01net")){
            Document firstScrap = Jsoup.parse(docService.select("div.entry-content").toString());
            firstScrap.select("div.related-posts").remove();
            for (Element e : firstScrap.select("script")){
                // toString() covers the tag and its body, so the flag is found wherever it appears
                // in the script markup.
                if (e.toString().contains("autonext_enable:true")) {
                    e.remove();
                }
            }
            for (Element e : firstScrap.select("div.flex-1")){
                // Keeps only divs whose whole class attribute is exactly "flex-1". A div with
                // class "flex-1 hidden" is removed.
                if ( !e.className().trim().equals("flex-1") ) e.remove();
            }
            contenuService.append(firstScrap);
        }
        else if (site.contains("automobile-propre.com") ) {
            Document scrapped = Jsoup.parse(docService.select("div.post-content").toString());
            scrapped.select("section#main-lead-bloc").remove();
            contenuService.append(scrapped);
        }
        else if (site.contains("phonandroid.com")){
            // Parses twice so that div.text-block is searched only inside section#content, not in
            // the rest of the page.
            contenuService.append( Jsoup.parse(Jsoup.parse(docService.select("section#content").toString()).select("div.text-block").toString()) );
        }
        else if (site.contains("journalducoin.com")){
            contenuService.append(docService.select("div.content"));
        }
        else if (site.contains("planet-sansfil.com")){
            Document firstScrap = Jsoup.parse(docService.select("div.entry-content").toString());
            firstScrap.select("div.socialise-button").remove();
            contenuService.append(firstScrap);
        }
        else if (site.contains("korben.info")){
            // eq(0) keeps only the first entry wrapper when the page has several.
            Document firstScrap = Jsoup.parse(docService.select("div.entry-wrapper").eq(0).toString());
            for (Element e : firstScrap.select("div[id]")){
                // Removes divs that carry an id but no class. Divs with both an id and a class
                // stay.
                if (e.className().isEmpty()) e.remove();
            }
            contenuService.append(firstScrap);
        }
        else if (site.contains("toolinux.com")){
            Document scrap = Jsoup.parse(docService.select("div.texte.surlignable.clearfix").toString());
            for (Element e : scrap.select("img[src]")){
                e.attr("src", "https://www.toolinux.com/" + e.attr("src") );
            }
            contenuService.append(scrap);
        }
        else if (site.contains("lemagjeuxhightech.com")){
            contenuService.append(docService.select("div.entry-content"));
        }
        else if (site.contains("cafedugeek.fr")){
            contenuService.append(docService.select("div.entry-content"));
        }
        else if (site.contains("droidsoft.fr")){
            Document scrap = Jsoup.parse(docService.select("div.entry-content").toString());
            scrap.select("div.code-block").remove();
            scrap.select("source").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("goodtech.info")){
            contenuService.append(docService.select("div.content.bass"));
       }
       else if (site.contains("electrek.co") ) {
            contenuService.append( Jsoup.parse(docService.select("div.container.med").toString()) );
        }
        else if (site.contains("phys.org") ) {
            Document scrap = Jsoup.parse(docService.select("div.article-main").toString());
            scrap.select("div.article-main__explore").remove();
            scrap.select("p.article-main__note").remove();
            scrap.select("div.d-print-block").remove();
            scrap.select("hr").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("theverge.com") ) {
            Document scrap = Jsoup.parse(docService.select("div.duet--article--article-body-component-container").toString());
            scrap.select("button.duet--article--comments-join-the-conversation").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("cnet.com") ) {
            contenuService.append(docService.select("div.article-main-body"));
        }
        else if (site.contains("popularmechanics.com") ) {
            contenuService.append( Jsoup.parse(docService.select("div.content-container").toString()));
        }
        else if (site.contains("electrive.com") ) {
            // Appends the teaser first and then the post body, so the lead paragraph shows above
            // the article text.
            contenuService.append(docService.select("div.teasertext")).append(docService.select("div.posts__single__content"));
        }
        else if (site.contains("insideevs.com") ) {
            contenuService.append(docService.select("div.postBody"));
        }
        else if (site.contains("null-byte.wonder") ) {
            contenuService.append(docService.select("article.article-container"));
        }
        else if (site.contains("cointelegraph") ) {
            contenuService.append(docService.select("div.post-content"));
        }
        else if (site.contains("thetechportal") ) {
            Document scrap = Jsoup.parse(docService.select("div.entry-content").toString());
            scrap.select("div.pk-share-buttons-items").remove();
            scrap.select("div.pk-share-buttons-wrap").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("omgubuntu") ) {
            Document scrap = Jsoup.parse(docService.select("div.entry-content").toString());
            scrap.select("ul.omg-socials").remove();
            scrap.select("div.post-links").remove();
            scrap.select("svg.omg-button__icon").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("sciencenews.org") ) {
            Document scrap = Jsoup.parse(docService.select("div.rich-text").toString());
            scrap.select("section.newsletter-signup__wrapper___DVd9U").remove();
            scrap.select("div.newsletter-subscribe__wrapper___308bs").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("ghacks.net") ) {
            contenuService.append(docService.select("div.user-content"));
        }
        else if (site.contains("arstechnica") ) {
            Document scrap = Jsoup.parse(docService.select("div.article-content").toString());
            scrap.select("div.gallery").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("digitaltrends") ) {
            Document scrap = Jsoup.parse(docService.select("article.b-content").toString());
            scrap.select("div.dtvideos-container").remove();
            scrap.select("h4.h-editors-recs-title").remove();
            scrap.select("ul.h-editors-recs").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("gamespot") ) {
            Document scrap = Jsoup.parse(docService.select("div.content-entity-body").toString());
            scrap.select("div.js-related-video").remove();
            contenuService.append(scrap);
        }
        else if (site.contains("tomshardware") ) {
            contenuService.append(docService.select("div#article-body"));
        }
        else if (site.contains("allaboutcircuits") ) {
            // Joins the heading markup and the body markup as text before parsing, so the title
            // comes first in one document.
            contenuService.append(Jsoup.parse(docService.select("h2.text-5xl.mb-6").toString() + docService.select("div.wysiwyg-content").toString()));
        }
        else if (site.contains("extremetech") ) {
            contenuService.append(docService.select("section.post-content"));
        }
        else if (site.contains("theengineer.co") ) {
            contenuService.append(docService.select("div.entry-content"));
        }
        else if (site.contains("edn.com") ) {
            contenuService.append(docService.select("div.entry-content"));
        }
        else if (site.contains("ign.com") ) {
            Document scrap = Jsoup.parse(docService.select("section.article-page").toString());
            scrap.select("output.box-wrapper").remove();
            contenuService.append(scrap);
        }
        else   contenuNonTrouve = true;

        if (!contenuNonTrouve) {
            // Drops the autoplay permission text from the markup, then parses again so the
            // attribute loops below work on a fresh tree.
            Document cleanedDoc = Jsoup.parse(contenuService.toString().replaceAll("allow=\"autoplay\"", ""));
            // Les images et iframes chargées en différé sont ramenées dans src
            for (Element img : cleanedDoc.select("img[data-src]")) { img.attr("src", img.attr("data-src")); }
            for (Element img : cleanedDoc.select("img[data-original]")) { img.attr("src", img.attr("data-original")); }
            // These loops run in order and each overwrites src. An img carrying both data-src and
            // data-lazy-src ends up with the data-lazy-src value.
            for (Element img : cleanedDoc.select("img[data-lazy-src]")) { img.attr("src", img.attr("data-lazy-src")); }
            for (Element img : cleanedDoc.select("iframe[data-src]")) { img.attr("src", img.attr("data-src")); }
            contenuService.append(cleanedDoc);
            // Retire les liens href qui pointent vers des images
            for (Element e: cleanedDoc.getAllElements()){
                // Removing through the iterator lets attributes be deleted during the walk without
                // breaking the traversal.
                Iterator<Attribute> attrs = e.attributes().iterator();
                // Matching is by substring and case-sensitive. "photo.png?w=800" loses its href,
                // while "photo.JPG" and "photo.jpeg" keep theirs. Other attributes are never
                // touched.
                while(attrs.hasNext()) { Attribute attr = attrs.next(); if (attr.getKey().equals("href") && (attr.getValue().contains(".jpg") || attr.getValue().contains(".png"))) { attrs.remove(); } }
            }
            // The builder is reset so that the returned text is only the serialized cleaned
            // document, including its html and body wrapper.
            contenuService = new StringBuilder();
            contenuService.append(cleanedDoc);
        }
        return contenuService;
    }

    /**
     * Works on plain strings with regex replaceAll and substring cuts, not on a parsed tree. Each
     * cut keeps only the text before the first occurrence of its marker.
     */
    public static String reductContent(String text, String linkService, String siteName)
    {
        String toReturn = text.replaceAll("src=\"//","src=\"http://").replaceAll("href=\"//","href=\"http://");
        // Only exactly empty paragraphs are removed. A paragraph holding a space or a br stays.
        toReturn = toReturn.replaceAll("<p></p>","").replaceAll("<script async src=\"http://pagead2.googlesyndication.com/pagead/js/adsbygoogle.js\"></script>", "");
        try
        {
            toReturn = toReturn.replaceAll("src=\"/","src=\"http://www." + (new URL(linkService)).getHost().replaceFirst("^www\\.", "") + "/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Keyed on siteName ignoring case, while the nextpit, phonandroid, presse-citron,
        // automobile-propre and electrek checks below look inside linkService.
        if (siteName.equalsIgnoreCase("futura-sciences"))
        {
            // The two truncations run in sequence, so whichever marker comes first in the text
            // decides where the content ends.
            if (toReturn.contains("Intéressé par ce que vous venez de lire ?")) { toReturn = toReturn.substring(0, toReturn.indexOf("Intéressé par ce que vous venez de lire ?")); }
            if (toReturn.contains("Les brèves de Futura")) { toReturn = toReturn.substring(0, toReturn.indexOf("Les brèves de Futura")); }
            toReturn = toReturn.replace("<a href=\"https://www.futura-sciences.com/lettres-d-informations/?utm_medium=email&amp;utm_source=nlbox&amp;utm_campaign=inscriptions_nlbox&amp;optin_sciences=1&amp;source=NlBox:actualite&amp;hook_futura&amp;utm_content=actualite\" class=\"color-black\"><span class=\"icon-Envelope\"></span><span class=\"txt\">Vous aimez nos Actualités&nbsp;?</span></a> ", "");
            toReturn = toReturn.replace("<a href=\"https://www.futura-sciences.com/lettres-d-informations/?utm_medium=email&amp;utm_source=nlbox&amp;utm_campaign=inscriptions_nlbox&amp;optin_sciences=1&amp;source=NlBox:actualite&amp;hook_futura&amp;utm_content=actualite\" class=\"color-black\">Inscrivez-vous à la lettre d'information <span class=\"tooltip-link\"><span class=\"link-wrapper\">La quotidienne</span></span> pour recevoir nos toutes dernières Actualités une fois par jour.</a>", "");
        }
        if (linkService.contains("nextpit") )
        {
            // Cuts two characters before the marker. For example, with the marker at index 500 the
            // text keeps indexes 0 to 497.
            if (toReturn.contains("lire également sur NextPit France:")) { toReturn=toReturn.substring(0,toReturn.indexOf("lire également sur NextPit France:")-2); }
        }
        if (siteName.equalsIgnoreCase("electrek"))
        {
            if (toReturn.contains("<div class=\"google-news-link\">")) { toReturn = toReturn.substring(0, toReturn.indexOf("<div class=\"google-news-link\">")); }

        }
        // Applies to every source, not only one site.
        if (toReturn.contains("Who's who")) { toReturn = toReturn.substring(0, toReturn.indexOf("Who's who")); }
        if (toReturn.contains("Tout savoir sur ")) {
            int index = toReturn.indexOf("Tout savoir sur ");
            // Truncates only when the marker lies in the last tenth of the text. For length 1000,
            // the limit is 1000 - 100 = 900, so an index of 950 cuts and an index of 400 leaves
            // the text whole.
            if (index > toReturn.length() - (toReturn.length() / 10))
                toReturn = toReturn.substring(0, index);
        }
        // Like the "Who's who" cut, this applies to every source.
        if (toReturn.contains("Signaler une erreur dans le texte")) { toReturn = toReturn.substring(0, toReturn.indexOf("Signaler une erreur dans le texte")); }
        if (linkService.contains("phonandroid.com")) {
            if (toReturn.contains("class=\"adsbygoogle\"")) { toReturn = toReturn.substring(0, toReturn.indexOf("class=\"adsbygoogle\"")); }
        }
        if (linkService.contains("presse-citron"))
        {
            // Cuts ten characters before the form id, reaching back toward the start of the form's
            // tag, then closes with two line breaks.
            if (toReturn.contains("mc4wp-form-1")) { toReturn = toReturn.substring(0, toReturn.indexOf("mc4wp-form-1") - 10) + "<br><br>";}
        }
        if (linkService.contains("automobile-propre.com")) {
            if (toReturn.contains("<div class=\"kk-star-ratings")) { toReturn = toReturn.substring(0, toReturn.indexOf("<div class=\"kk-star-ratings")); }
        }
        if (linkService.contains("electrek.co")) {
            // Unwrapping the noscript tags lets their fallback content, such as images, render as
            // normal markup.
            toReturn = toReturn.replaceAll("<noscript>", "").replaceAll("</noscript>", "");
        }
        return toReturn;
    }

    /**
     * The colour resource is an ARGB int. Integer.toHexString gives eight digits when the alpha
     * byte is at least 0x10, and substring(2) then drops the alpha pair. For example, 0xFFF5F5F5
     * gives "fff5f5f5" and then "#f5f5f5".
     */
    public static String convertToStandardHTML(Context context, String normalHtml)
    {
        int color = ContextCompat.getColor(context, R.color.colorNearWhite);
        String colorText = "#"+Integer.toHexString(color).substring(2);
        Log.d("COLOOOR ====> ", colorText);
        // The paragraph size is the stored "tailletexte" value times 16 px, so "1.25" gives
        // 20.0px. The stored value must parse as a decimal number, or parseFloat throws. Headings
        // use a fixed 19px and a fixed light colour, whatever the setting. The raleway face is
        // loaded from the app's asset folder.
        String head = "<head>"+
                "<style type=\"text/css\">img{max-width: 100%!important; width:auto!important; height: auto!important;}" +
                "blockquote{max-width: 100%!important; width:auto!important; height: auto!important;}" +
                "div{font-family: raleway!important; color:"+colorText+"!important; max-width: 100%!important; width:auto!important; height: auto!important; padding-top:0px!important;}" +
                "span{font-family: raleway!important; color:"+colorText+"!important; max-width: 100%!important; width:auto!important; height: auto!important; padding-top:0px!important;}" +
                "p{font-family: raleway!important; color:"+colorText+"!important; max-width: 100%!important; width:auto!important; height: auto!important;font-size:"+(Float.parseFloat(Utility.getDataVar(context, "tailletexte") ) * 16 ) +"px!important;}" +
                "a {max-width: 100%!important;color:#808080; text-decoration:none;width:auto!important; height: auto!important;}" +
                "aside{max-width: 100%; width:auto; height: auto;}"+
                "h1{font-size:19px!important; font-family: raleway!important; color:#EFEFEF!important; max-width: 100%!important; width:auto!important; height: auto!important;font-weight:800!important;}" +
                "h2{font-size:19px!important; font-family: raleway!important; color:#EFEFEF!important; max-width: 100%!important; width:auto!important; height: auto!important;font-weight:800!important; margin-left:25px!important;margin-right:15px!important;}" +
                "h3{font-size:19px!important; font-family: raleway!important; color:#EFEFEF!important; max-width: 100%!important; width:auto!important; height: auto!important;font-weight:800!important; margin-left:25px!important;margin-right:15px!important;}" +
                "footer{max-width: 100%; width:auto; height: auto;}"+
                "figure{max-width: 100%; width:auto; height: auto; margin:0; }" +
                "figcaption{max-width: 100%; width:auto; height: auto;margin-left:0px;}" +
                "@font-face {font-family: raleway; src: url(\"file:///android_asset/raleway.ttf\")}" +
                "body {font-family: raleway!important;text-align: justify;color: "+colorText+";}" +
                "iframe "+"{max-width: 100%!important; width:auto!important; height: auto!important;display: block!important; margin: auto!important;}"+
                "</style>"
                +"</head>";
        // The extra line breaks after the content leave blank space below the last paragraph.
        return "<html>"+head+"<body>"+normalHtml+"<br><br></body>"+"</html>";
    }

    /**
     * Runs on the calling thread. It loads the whole "AllArticles" list, flags only the first
     * article whose link equals articleLink, and saves the whole list back even when nothing
     * matched.
     */
    public static void markAsReadSync(Context context, String articleLink)
    {
        List<ARTICLE> dataList = Utility.getDataList(context, "AllArticles");
        for (ARTICLE article : dataList) { if (article.link.equals(articleLink)){article.lu = true; break;} }
        Utility.setDataList(dataList, context, "AllArticles");
    }

    /**
     * Converts a resource id to its decimal text so that it can sit in the String table SOURCES.
     */
    public static String str(int i)
    {
        return String.valueOf(i);
    }

    /* Bannière par défaut pour les sources sans image dédiée */
    public static String banniereParDefaut()
    {
        // Used by the last four rows of SOURCES: ExtremeTech, The Engineer, EDN and IGN.
        return str(R.drawable.icone_final_transparent);
    }

    /**
     * Repeats the steps of markAsReadSync inside doInBackground, so the list load and save happen
     * off the thread that starts it with execute(). No progress or result is published; it returns
     * null.
     */
    public static class markAsReadAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Both values are fixed at construction and then read on the background thread.
         */
        private final String link; private final Context context;
        public markAsReadAsync(Context context, String articleLink) { this.context = context; this.link = articleLink; }
        @Override protected Void doInBackground(Void... voids) {
            List<ARTICLE> dataList = Utility.getDataList(context, "AllArticles");
            for (ARTICLE article : dataList) { if (article.link.equals(link)){article.lu = true; break;} }
            Utility.setDataList(dataList, context, "AllArticles");
            return null;
        }
    }
}
