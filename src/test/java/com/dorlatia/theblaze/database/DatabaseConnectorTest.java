/*
 * Exercises the story content provider through a ContentResolver under Robolectric. Inserts go to
 * CONTENT_URI plus the encoded table name, while the stories, count and delall paths take the
 * table name as their selection argument instead. Each test inserts rows and then reads them back
 * through links, so the assertions check what the provider kept rather than what was sent.
 */
package com.dorlatia.theblaze.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The provider's insert rules: duplicates, the 100-row trim and table names. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseConnectorTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void insert(String table, String link, String favorite, String category) {
        ContentValues values = new ContentValues();
        values.put("link", link);
        values.put("favorite", favorite);
        values.put("category", category);
        // Uri.encode keeps a name with spaces and quotes inside one path segment, which the last
        // test relies on.
        resolver.insert(Uri.parse(DatabaseConnector.CONTENT_URI + "/" + Uri.encode(table)), values);
    }

    private List<String> links(String table) {
        // The projection is null, so COL_LINK indexes the provider's own column order.
        Cursor cursor = resolver.query(Uri.parse(DatabaseConnector.CONTENT_URI + "/stories"), null, table, null, null);
        List<String> links = new ArrayList<>();
        while (cursor.moveToNext()) {
            links.add(cursor.getString(DatabaseConnector.COL_LINK));
        }
        cursor.close();
        return links;
    }

    @Test
    public void aLinkIsStoredOnceUnlessItCameFromAnotherCategory() {
        insert("news", "http://a", "false", "");
        // The repeated link in news adds no row, yet in fav_localfavorite the same link with a
        // different category is kept, leaving two rows there.
        insert("news", "http://a", "false", "");
        insert("fav_localfavorite", "http://a", "false", "news");
        insert("fav_localfavorite", "http://a", "false", "sports");

        assertEquals(List.of("http://a"), links("news"));
        assertEquals(2, links("fav_localfavorite").size());
        // The count path answers with one row whose first column holds the number of rows in the
        // named table.
        Cursor count = resolver.query(Uri.parse(DatabaseConnector.CONTENT_URI + "/count"), null, "fav_localfavorite", null, null);
        assertTrue(count.moveToFirst());
        assertEquals(2, count.getInt(0));
    }

    @Test
    public void aFullTableDropsItsOldestStoriesButKeepsFavorites() {
        for (int i = 0; i < 100; i++) {
            insert("news", "http://" + i, i < 2 ? "true" : "false", "");
        }
        insert("news", "http://new", "false", "");

        List<String> links = links("news");
        assertEquals(100, links.size());
        assertTrue(links.contains("http://0") && links.contains("http://1") && links.contains("http://new"));
        assertTrue(!links.contains("http://2") && links.contains("http://3"));
    }

    @Test
    public void tableNamesWithQuotesAndSpacesStayOneTable() {
        insert("my \"cat\" x", "http://q", "false", "");

        assertEquals(List.of("http://q"), links("my \"cat\" x"));
        // An empty result for "my" shows the name was not split at its first space.
        assertEquals(List.of(), links("my"));
        assertEquals(1, resolver.delete(Uri.parse(DatabaseConnector.CONTENT_URI + "/delall"), "my \"cat\" x", null));
    }
}
