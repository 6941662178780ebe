/*
 * Calls ParseFeed.getStoryList directly on small XML strings, with no activity or network, to pin
 * down which element wins when a feed offers several for the same field. Each test parses a feed
 * built inline or by TestSupport.rss and checks fields of the resulting StoryAsset list. Expected
 * dates come from FormatDate's own conversion of the same string, except in the locale test, which
 * uses a literal.
 */
package com.dorlatia.theblaze;

import static org.junit.Assert.assertEquals;

import com.dorlatia.theblaze.model.StoryAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** ParseFeed's choices between RSS and Atom and between the tags a feed may use. */
@RunWith(RobolectricTestRunner.class)
public class ParseFeedTest {

    /**
     * Every call uses a fresh parser.
     */
    private static List<StoryAsset> parse(String feed) {
        return new ParseFeed().getStoryList(feed);
    }

    @Test
    public void atomEntriesAreReadWhenThereIsNoRssItem() {
        // The content element holds escaped HTML, and the expected description keeps only its
        // text, with every tag dropped.
        List<StoryAsset> stories = parse("<feed><entry><title>Atom</title><link href=\"http://a.example.com/1\"/>"
                + "<content>&lt;p&gt;Body &lt;b&gt;text&lt;/b&gt;&lt;/p&gt;</content>"
                + "<published>2026-12-01T10:00:00Z</published></entry></feed>");

        assertEquals(1, stories.size());
        assertEquals("http://a.example.com/1", stories.get(0).link);
        assertEquals("Body text", stories.get(0).description);
        // Comparing against FormatDate on the same string checks that the published element is the
        // one read, independent of how dates convert.
        assertEquals(FormatDate.convertStringToEpoch("2026-12-01T10:00:00Z"), stories.get(0).date);
    }

    @Test
    public void linksPreferTheOriginalThenAnHttpLinkThenTheGuid() {
        // The first item has both an original link and a proxy link. The second has a relative
        // link and a guid. The third has only a namespaced date element.
        List<StoryAsset> stories = parse(TestSupport.rss(
                "<item><feedburner:origLink>http://o.example.com/it's</feedburner:origLink><link>http://proxy.example.com/1</link></item>",
                "<item><link>relative/2</link><guid>http://g.example.com/2</guid></item>",
                "<item><dc:date>Tue, 1 Dec 2026 10:00:00 +0000</dc:date></item>"));

        // The original link wins, and the apostrophe is dropped from the stored address.
        assertEquals("http://o.example.com/its", stories.get(0).link);
        // A link without http is passed over in favour of the guid.
        assertEquals("http://g.example.com/2", stories.get(1).link);
        // With no pubDate, the namespaced date element supplies the date.
        assertEquals(FormatDate.convertStringToEpoch("Tue, 1 Dec 2026 10:00:00 +0000"), stories.get(2).date);
    }

    @Test
    public void imagesTakeTheWidestLandscapeMediaThenTheWidestPictureInTheText() {
        List<StoryAsset> stories = parse(TestSupport.rss(
                "<item><media:content url=\"http://i.example.com/small.jpg\" width=\"100\" height=\"50\"/>"
                        + "<media:content url=\"http://i.example.com/tall.jpg\" width=\"300\" height=\"600\"/>"
                        + "<media:content url=\"http://i.example.com/wide pic.jpg?w=1\" width=\"200\" height=\"100\"/></item>",
                "<item><description>&lt;img src=\"http://i.example.com/twitter.png\" width=\"900\"&gt;"
                        + "&lt;img src=\"http://i.example.com/a.png\" width=\"50\"&gt;&lt;img src=\"http://i.example.com/b.png\" width=\"80px\"&gt;</description></item>",
                "<item><enclosure url=\"http://i.example.com/talk.mp3\"/><media:thumbnail url=\"http://i.example.com/t.jpg\"/></item>",
                "<item><media:content url=\"http://i.example.com/p.jpg\" width=\"100%\" height=\"50px\"/></item>"));

        // Of the two landscape entries the wider one wins, 200 over 100, and the portrait one is
        // passed over despite its width of 300. The space becomes %20 and the query string is cut
        // off.
        assertEquals("http://i.example.com/wide%20pic.jpg", stories.get(0).image);
        // Widths compare as numbers once a px suffix is stripped, so 80 beats 50. The 900-wide
        // first picture is excluded by its address.
        assertEquals("http://i.example.com/b.png", stories.get(1).image);
        // Neither the audio enclosure nor the thumbnail yields an image, and the field is the
        // empty string, not null.
        assertEquals("", stories.get(2).image);
        // Width and height values that are not plain numbers still leave the single entry chosen.
        assertEquals("http://i.example.com/p.jpg", stories.get(3).image);
    }

    @Test
    public void datesReadTheSameInAnyLanguageAndTimeZone() {
        // Both defaults are JVM-wide, so they are saved here and restored in finally to keep them
        // from leaking into later tests.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // French day and month names and a zone away from UTC: a parser that relied on either
            // default would misread the English names or the offset.
            Locale.setDefault(Locale.FRANCE);
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            List<StoryAsset> stories = parse(TestSupport.rss(TestSupport.item("http://a.example.com/1", "A", "Tue, 1 Dec 2026 10:00:00 +0000", null)));
            List<StoryAsset> atom = parse("<feed><entry><published>2026-12-01T10:00:00Z</published></entry></feed>");

            // Both formats must give this same epoch-millisecond value. It is written as a
            // literal, so the check does not depend on FormatDate.
            assertEquals(1796119200000L, stories.get(0).date);
            assertEquals(1796119200000L, atom.get(0).date);
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
