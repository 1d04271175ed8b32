/*
 * Checks the feed and date rules in Utility with in-memory XML: parseFeed on RSS and Atom input,
 * PublicationDateDifference between a publication date and a "now" string, and
 * PublicationDateAffichage turning a count of minutes into a short label.
 */
package com.BelnoVia.belnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedAndDateRulesTest {

    /**
     * RFC 822 style date shared by the RSS items that should keep a date.
     */
    private static final String DATE = "<pubDate>Tue, 15 Dec 2026 09:30:00 GMT</pubDate>";
    /**
     * Atom date with a -05:00 offset, plus an image inside escaped HTML content.
     */
    private static final String ATOM_DATE_AND_IMAGE = "<updated>2026-12-16T08:15:00-05:00</updated>"
            + "<content type=\"html\">&lt;img src=\"http://a/atom.jpg\" alt=\"an image of the entry\"/&gt;</content>";

    private static InputStream feed(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parseFeed_keepsItemsWithTitleLinkDateAndImage() throws Exception {
        List<ARTICLE> items = Utility.parseFeed(feed("<rss><channel><title>Feed</title><link>http://a/</link>"
                + "<item><title>Enclosure\n   image</title><link>http://a/1</link>" + DATE
                + "<enclosure url=\"http://a/1.jpg\" type=\"image/jpeg\"/></item>"
                + "<item><title>Description image</title><link>http://a/2</link>" + DATE
                + "<description><![CDATA[<p><img src=\"http://a/2.png\" width=\"600\" height=\"400\"></p>]]></description></item>"
                + "<item><title>No date</title><link>http://a/3</link><enclosure url=\"http://a/3.jpg\"/></item>"
                + "<item><title>No image</title><link>http://a/4</link>" + DATE + "<description>Text</description></item>"
                + "<item><title>Short date</title><link>http://a/5</link><pubDate>15/12/2026</pubDate>"
                + "<enclosure url=\"http://a/5.jpg\"/></item>"
                + "<item><title>Image at the end</title><link>http://a/6</link>" + DATE
                + "<description><![CDATA[<img src=\"http://a/6.png\">]]></description></item></channel></rss>"));

        // Six items go in and four come out: "No date" and "No image" are dropped, while the
        // unreadable short date is kept with "probleme" as its date.
        assertEquals(4, items.size());
        // The line break in the title and the spaces around it collapse to one space.
        assertEquals("Enclosure image", items.get(0).title);
        assertEquals("http://a/1.jpg", items.get(0).imageLink);
        // The image comes from the enclosure URL or, when there is none, from an img src in the
        // description, even when that tag is the description's only content.
        assertEquals("http://a/2.png", items.get(1).imageLink);
        assertEquals("Short date", items.get(2).title);
        assertEquals("probleme", items.get(2).date);
        assertEquals("http://a/6.png", items.get(3).imageLink);
    }

    @Test
    public void parseFeed_readsAtomEntriesAndRefusesABrokenFeed() throws Exception {
        List<ARTICLE> entries = Utility.parseFeed(feed("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Feed</title>"
                + "<entry><title>Atom entry</title><link rel=\"alternate\" href=\"http://a/atom\"/>" + ATOM_DATE_AND_IMAGE + "</entry>"
                + "<entry><title>Atom entry with an end tag</title><link href=\"http://a/atom2\"></link>" + ATOM_DATE_AND_IMAGE + "</entry></feed>"));
        assertEquals(2, entries.size());
        // The link is read from href whether the element is self-closing or has an end tag, and
        // the Atom date is kept as written.
        assertEquals("http://a/atom", entries.get(0).link);
        assertEquals("2026-12-16T08:15:00-05:00", entries.get(0).date);
        assertEquals("http://a/atom.jpg", entries.get(0).imageLink);
        assertEquals("http://a/atom2", entries.get(1).link);

        // Markup inside a title makes parseFeed throw XmlPullParserException.
        assertThrows(XmlPullParserException.class, () -> Utility.parseFeed(feed(
                "<rss><channel><item><title>A <b>bold</b> title</title></item></channel></rss>")));
    }

    @Test
    public void publicationDateDifference_readsEachDateFormatInGmt() {
        // The reference time has no seconds or zone and acts as 14:00 GMT; each date below is
        // 13:30 GMT written another way, such as 09:30 at -0400 or 15:30 at +02:00, so each gives
        // 30 minutes. A date 30 minutes after it gives -30 plus the 4320 minutes of 3 days, which
        // is 4290.
        String now = "Tue, 15 Dec 2026 14:00";
        assertEquals(30L, (long) Utility.PublicationDateDifference("Tue, 15 Dec 2026 13:30:00 GMT", now));
        assertEquals(30L, (long) Utility.PublicationDateDifference("Tue, 15 Dec 2026 09:30:00 -0400", now));
        assertEquals(30L, (long) Utility.PublicationDateDifference("Tue, 15 Dec 2026 09:30:00 EDT", now));
        assertEquals(30L, (long) Utility.PublicationDateDifference("2026-12-15T13:30:00Z", now));
        assertEquals(30L, (long) Utility.PublicationDateDifference("2026-12-15T15:30:00+02:00", now));
        assertEquals(30L, (long) Utility.PublicationDateDifference("2026-12-15T15:30:00.000+0200", now));
        // d'un mois à l'autre : du 30 avril au 1er mai, un jour
        assertEquals(1440L, (long) Utility.PublicationDateDifference("Thu, 30 Apr 2026 14:00:00 GMT", "Fri, 01 May 2026 14:00"));
        // publiée après "maintenant" : 3 jours sont ajoutés
        assertEquals(4290L, (long) Utility.PublicationDateDifference("Tue, 15 Dec 2026 14:30:00 GMT", now));
    }

    @Test
    public void publicationDateAffichage_stepsFromMinutesToYears() {
        // Minutes under an hour are shown as they are; larger counts are rounded down to a larger
        // unit: 90 gives 1 h, 3000 / 1440 gives 2 j, 50000 gives 1 mo and 600000 gives 1 y.
        assertEquals("45 min", Utility.PublicationDateAffichage(45));
        assertEquals("1 h", Utility.PublicationDateAffichage(90));
        assertEquals("2 j", Utility.PublicationDateAffichage(3000));
        assertEquals("1 mo", Utility.PublicationDateAffichage(50000));
        assertEquals("1 y", Utility.PublicationDateAffichage(600000));
    }
}
