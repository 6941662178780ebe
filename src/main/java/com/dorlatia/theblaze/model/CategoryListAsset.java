/*
 * Builds the flat, ordered category list for one site from a raw JSON resource named by the site's
 * file. The constructor reads two localized strings, loads the resource text and hands it to the
 * parser. The parser appends a favorites header and a favorites entry, then a header and its items
 * for each group under "config". Each item's id comes from hashing its normalized link, so links
 * that normalize alike share an id.
 */
package com.dorlatia.theblaze.model;

import android.content.Context;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListAsset {

    /**
     * Id of the built-in favorites entry; the services also pass it to content provider calls that
     * target favorite rows.
     */
    public static final String FAVORITE_CATEGORY_ID = "fav_localfavorite";

    /**
     * Rows in display order; headers and entries share one list and are told apart by their type.
     */
    public ArrayList<CategoryAsset> categoryListAsset = new ArrayList<>();

    private String favHeader;
    private String favTitle;

    public CategoryListAsset(final Context context, SiteAsset siteAsset) {
        Debug.v();

        // Both strings are read before parsing because the parser uses them for the favorites
        // rows.
        favHeader = context.getResources().getString(R.string.category_favorite);
        favTitle = context.getResources().getString(R.string.category_title);

        /* Load category assets into a JSON string*/
        int resID = context.getResources().getIdentifier(siteAsset.file, "raw", context.getPackageName());
        String jsonData = Utils.loadRawFile(context, resID);

        /* Parse the JSON string into categoryAssets */
        parseJsonCategoryList(jsonData);
    }

    /**
     * Parses the JSON string to populate an ArrayList of categoryListAsset.
     *
     * @param json The JSON String.
     */
    private void parseJsonCategoryList(String json) {
        try {

            /* Parse the json file for data (category groups) */
            JSONObject jsonTextObj = new JSONObject(json);
            // A missing "config" array throws here, before any row is added, so the list stays
            // empty.
            JSONArray jsonArray = jsonTextObj.getJSONArray("config");

            /* The favorite section always comes first */
            CategoryAsset favHeaderAsset = new CategoryAsset();
            favHeaderAsset.type = CategoryAsset.ITEM_TYPE_HEADER;
            // Headers are upper-cased in the device locale, while the favorites title is kept as
            // it is.
            favHeaderAsset.title = favHeader.toUpperCase(Locale.getDefault());
            categoryListAsset.add(favHeaderAsset);
            CategoryAsset favAsset = new CategoryAsset();
            favAsset.type = CategoryAsset.ITEM_TYPE_FAV;
            favAsset.title = favTitle;
            favAsset.id = FAVORITE_CATEGORY_ID;
            categoryListAsset.add(favAsset);

            /* Access the groups and their items */
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject groupObj = jsonArray.getJSONObject(i);

                CategoryAsset headerAsset = new CategoryAsset();
                headerAsset.type = CategoryAsset.ITEM_TYPE_HEADER;
                headerAsset.title = groupObj.getString("group").toUpperCase(Locale.getDefault());
                categoryListAsset.add(headerAsset);

                // A JSONException from any group or item ends the whole parse, and rows added
                // before it stay in the list.
                JSONArray itemObj = groupObj.getJSONArray("item");
                for (int j = 0; j < itemObj.length(); j++) {
                    JSONObject categoryDetailObj = itemObj.getJSONObject(j);
                    CategoryAsset asset = new CategoryAsset();

                    // Links are trimmed before the id is derived, so whitespace around a link does
                    // not change its id.
                    asset.link = categoryDetailObj.getString("link").trim();
                    /* The ID is derived from the link */
                    asset.id = createIdFromLink(asset.link);
                    asset.type = categoryDetailObj.getString("type").trim();
                    asset.title = categoryDetailObj.getString("title").trim();
                    categoryListAsset.add(asset);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalizes a link and hashes it: "Feed/News-1" becomes "feednews1", and its SHA-1 gives
     * "id_" plus 40 lowercase hex digits. If hashing fails, the normalized text is returned
     * without the prefix.
     */
    private String createIdFromLink(String roughId) {
        String id;

        id = roughId.toLowerCase(Locale.US).replaceAll("[^A-Za-z0-9 ]", "").trim();

        try {
            id = "id_" + SHA1(id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return id;
    }

    private String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // After normalizing, only ASCII letters, digits and spaces remain, each one byte in
        // ISO-8859-1, so the char count equals the byte count.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Writes each byte as two lowercase hex digits, high half first, so 0xA7 gives "a7".
     */
    private String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The unsigned shift works on the sign-extended int, so only the mask keeps the result
            // within the high four bits.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // The second pass takes the low four bits, and the loop body runs exactly twice
                // per byte.
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}
