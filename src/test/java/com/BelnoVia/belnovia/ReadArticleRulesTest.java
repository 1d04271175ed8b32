/*
 * Robolectric tests of the article-reading helpers. These cover the per-site extraction of article
 * content from a Jsoup document, the trimming of site trailers and relative image links in
 * reductContent, the page convertToStandardHTML builds from the text-size setting, and the
 * image-link rules in Utility. Each test feeds literal HTML or URLs and compares the exact strings
 * that come back.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Utility;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadArticleRulesTest {

    /**
     * The string form of the extracted content is compared, so the assertions depend on exact
     * attribute quoting.
     */
    private static String content(String site, String html) {
        return ReadArticle.getContentSite(context(), Jsoup.parse(html), site).toString();
    }

    @Test
    public void getContentSite_keepsTheSitesPartAndFixesItsImages() {
        // For Journal du Geek only the entry-content div is kept. A lazy image's data-src replaces
        // its src, and a link to an image is removed while a link to a page stays.
        String plain = content("https://www.journaldugeek.com/a", "<nav>Menu</nav><div class=\"entry-content\"><p>Le texte</p>"
                + "<img data-src=\"http://a/lazy.jpg\" src=\"data:,\"><a href=\"http://a/big.jpg\">photo</a>"
                + "<a href=\"http://a/page.html\">page</a></div>");
        assertTrue(plain.contains("Le texte"));
        assertFalse(plain.contains("Menu"));
        assertTrue(plain.contains("src=\"http://a/lazy.jpg\""));
        assertFalse(plain.contains("big.jpg"));
        assertTrue(plain.contains("href=\"http://a/page.html\""));

        // For Ars Technica the gallery block inside the content is removed while the body text
        // stays.
        String reparsed = content("https://arstechnica.com/a", "<div class=\"article-content\"><p>Body</p>"
                + "<div class=\"gallery\">Gallery</div></div>");
        assertTrue(reparsed.contains("Body"));
        assertFalse(reparsed.contains("Gallery"));

        // A site with no rule gives an empty string, even when the page has a matching container.
        assertEquals("", content("https://example.org/a", "<div class=\"entry-content\"><p>Body</p></div>"));
        // une page de Korben sans son conteneur donne une page vide, que le lecteur signale
        assertFalse(content("https://korben.info/a", "<p>Autre mise en page</p>").contains("Autre mise en page"));
    }

    @Test
    public void reductContent_cutsTheSitesTrailers() {
        // A protocol-relative src gets "http:" put in front, and everything from "Who's who"
        // onward is cut.
        assertEquals("<img src=\"http://cdn/x.png\"><p>Body</p>",
                ReadArticle.reductContent("<img src=\"//cdn/x.png\"><p>Body</p>Who's who<p>Team</p>", "https://a.org/x", "A"));
        assertEquals("<img src=\"http://www.a.org/x.png\">", ReadArticle.reductContent("<img src=\"/x.png\">", "https://www.a.org/x", "A"));
        assertEquals("<img src=\"http://www.a.org/x.png\">", ReadArticle.reductContent("<img src=\"/x.png\">", "https://a.org/x", "A"));
        assertEquals("<p>Science</p>", ReadArticle.reductContent("<p>Science</p>Intéressé par ce que vous venez de lire ?<p>Abonnez-vous</p>",
                "https://www.futura-sciences.com/x", "Futura-Sciences"));

        // "Tout savoir sur" is cut when it comes after 950 characters of text. When it appears
        // after only 100 characters, the whole string is kept.
        String body = "x".repeat(950);
        assertEquals(body, ReadArticle.reductContent(body + "Tout savoir sur le sujet", "https://a.org/x", "A"));
        String early = "x".repeat(100) + "Tout savoir sur " + "x".repeat(900);
        assertEquals(early, ReadArticle.reductContent(early, "https://a.org/x", "A"));
    }

    @Test
    public void convertToStandardHTML_usesTheTextSizeAndColour() {
        Utility.setDataVar(context(), "tailletexte", "1.2");
        String page = ReadArticle.convertToStandardHTML(context(), "<p>Texte</p>");
        // A text scale of 1.2 gives 19.2px, which is a 16px base times 1.2.
        assertTrue(page.contains("font-size:19.2px"));
        assertTrue(page.contains("color:#f5f5f5"));
        assertTrue(page.endsWith("<body><p>Texte</p><br><br></body></html>"));
    }

    @Test
    public void imageLinks_skipVideosAndDropSizeSuffixes() {
        // The YouTube iframe is skipped, and the image's protocol-relative src gets "https:". HTML
        // with no image gives null.
        assertEquals("https://cdn.example/a.jpg", Utility.SearchImageLink("<iframe src=\"https://www.youtube.com/embed/abc123\"></iframe>"
                + "<p><img src=\"//cdn.example/a.jpg\" alt=\"a photo\"></p>"));
        assertEquals(null, Utility.SearchImageLink("<p>No image here at all</p>"));

        // Size suffixes such as "-300x200" are dropped only for the listed sites, and a year-like
        // suffix stays. On b-cdn.net, "tmb" becomes "800", and null gives an empty string.
        assertEquals("https://www.sciencenews.org/wp/photo.png", Utility.getImageLinkOriginal("https://www.sciencenews.org/wp/photo-300x200.png"));
        assertEquals("https://www.phonandroid.com/wp/photo-2024.jpg", Utility.getImageLinkOriginal("https://www.phonandroid.com/wp/photo-2024.jpg"));
        assertEquals("https://x.b-cdn.net/800/a.jpg", Utility.getImageLinkOriginal("https://x.b-cdn.net/tmb/a.jpg"));
        assertEquals("https://other.org/photo-300x200.png", Utility.getImageLinkOriginal("https://other.org/photo-300x200.png"));
        assertEquals("", Utility.getImageLinkOriginal(null));
    }
}
