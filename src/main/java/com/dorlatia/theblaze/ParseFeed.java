/*
 * Parses RSS or Atom feed text into story objects, using jsoup's XML parser. getStoryList picks
 * the item elements and asks getFeedItem for each one's link, title, description, date and image.
 * getFeedItem tries a list of tag names per field in order and takes the first usable value.
 * Images are the exception: all candidates are compared by their declared size, and two fallbacks
 * are tried if none is found. Any exception while parsing returns the stories built up to that
 * point.
 */
package com.dorlatia.theblaze;

import android.text.TextUtils;

import com.dorlatia.theblaze.model.StoryAsset;

import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class ParseFeed {

    private static final int TYPE_LINK = 10;
    private static final int TYPE_TITLE = 11;
    private static final int TYPE_DESCRIPTION = 12;
    private static final int TYPE_DATE = 13;
    private static final int TYPE_IMAGE = 14;

    public ArrayList<StoryAsset> getStoryList(String feed) {

        ArrayList<StoryAsset> storyList = new ArrayList<StoryAsset>();

        try {
            // With an empty base URI, relative links are not resolved.
            Document doc = Jsoup.parse(feed, "", Parser.xmlParser());
            String[] elementRoots = {"item", "entry"};
            Elements elements = null;

            // RSS items are tried before Atom entries. If neither exists, the last lookup leaves
            // an empty collection, so the loop below adds nothing.
            for(String root : elementRoots) {
                elements = doc.getElementsByTag(root);
                if(elements.size() > 0)
                    break;
            }

            int size = elements.size();
            for(int i=0; i<size; i++) {
                Element e = elements.get(i);
                StoryAsset storyAsset = new StoryAsset();
                storyAsset.link = getFeedItem(TYPE_LINK, e);
                storyAsset.title = getFeedItem(TYPE_TITLE, e);
                storyAsset.description = getFeedItem(TYPE_DESCRIPTION, e);
                // A missing or unreadable date becomes the current time.
                storyAsset.date = FormatDate.convertStringToEpoch(getFeedItem(TYPE_DATE, e));
                storyAsset.image = getFeedItem(TYPE_IMAGE, e);
                storyAsset.favorite = false;
                storyAsset.read = false;
                storyAsset.category = "";
                storyAsset.content = "";

                storyList.add(storyAsset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storyList;
    }

    /**
     * Returns the first usable text for the field, an image URL chosen by size, or an empty
     * string.
     */
    private String getFeedItem(int type, Element e) {
        String result = "";
        ArrayList<String> tags = null;

        // Tag names are listed in priority order; for links, the feedburner original link is
        // preferred over link and guid.
        switch (type) {
            case TYPE_LINK:
                tags = new ArrayList<String>();
                tags.add("feedburner:origLink");
                tags.add("link");
                tags.add("guid");
                break;
            case TYPE_TITLE:
                tags = new ArrayList<String>();
                tags.add("title");
                break;
            case TYPE_DESCRIPTION:
                tags = new ArrayList<String>();
                tags.add("description");
                tags.add("content");
                tags.add("content:encoded");
                break;
            case TYPE_DATE:
                tags = new ArrayList<String>();
                tags.add("pubDate");
                tags.add("published");
                tags.add("dc:date");
                break;
            case TYPE_IMAGE:
                tags = new ArrayList<String>();
                tags.add("enclosure");
                tags.add("media:content");
                tags.add("media:thumbnail");
                tags.add("photo:thumbnail");
                tags.add("News:Image");
                tags.add("photo");
                break;
            default:
                break;
        }

        int imgHighestWidth = -1;
        int imgHeight = -1;
        int imgWidth;
        String imgString = "";

        // For each candidate element, the element's text is used if present. Otherwise the url
        // attribute is used, then href, searching the element and its descendants.
        outerloop:
        for (String tag : tags) {
            Elements el = e.getElementsByTag(tag);
            for (Element element : el) {
                if(element.text() == null || element.text().equals((""))) {
                    if(element.getElementsByAttribute("url") != null && element.getElementsByAttribute("url").attr("url").length() > 0)
                        result = element.getElementsByAttribute("url").attr("url");
                    else if(element.getElementsByAttribute("href") != null && element.getElementsByAttribute("href").attr("href").length() > 0)
                        result = element.getElementsByAttribute("href").attr("href");
                    else result = "";
                } else result = element.text();

                if (!TextUtils.isEmpty(result)) {
                    // Parsing the value as HTML strips markup and entities, so "<p>Hi</p>" becomes
                    // "Hi".
                    result = Jsoup.parse(result).text().trim();
                    if (!TextUtils.isEmpty(result)) {

                        // Links must start with http, so a relative guid is passed over. If no
                        // candidate qualifies, the last value examined is returned.
                        if(type == TYPE_LINK) {
                            if(result.startsWith("http"))
                                break outerloop;
                        } else if(type==TYPE_IMAGE) {
                          // An .mp3 candidate stops the search over all tags, and only images seen
                          // before it count.
                          if(!result.endsWith(".mp3")) {
                                // Only the leading digits count, so "300px" reads as 300
                                String strW = element.attr("width").replaceAll("\\D.*", "");
                                if(strW.length() > 0)
                                    imgWidth = Integer.valueOf(strW);
                                else imgWidth = -1;

                                String strH = element.attr("height").replaceAll("\\D.*", "");
                                if(strH.length() > 0)
                                    imgHeight = Integer.valueOf(strH);
                                else imgHeight = -1;

                                // Keep the widest landscape candidate
                                if(imgWidth >= imgHighestWidth && imgWidth >= imgHeight) {
                                    imgHighestWidth = imgWidth;
                                    imgString = result;
                                }
                            } else break outerloop;
                        } else break outerloop;
                    }
                }
            }
        }
        // For images, only the best candidate counts, not the last value examined.
        if(type == TYPE_IMAGE)
            result = imgString;

        // First fallback: the first element typed image/jpeg anywhere in the item, kept only if
        // its url starts with http.
        if(type == TYPE_IMAGE && TextUtils.isEmpty(result)) {
            Elements el = e.getElementsByAttributeValue("type", "image/jpeg");
            if(el.size() > 0) {
                result = el.get(0).attr("url").trim();
                if (!result.startsWith("http"))
                    result = "";
            }
        }

        if(type == TYPE_IMAGE && TextUtils.isEmpty(result)) {
            // Second fallback: the item's text is parsed as HTML and every element with a src
            // attribute is considered, such as img tags inside an escaped description.
            Elements ee = Jsoup.parse(e.text()).getElementsByAttribute("src");
            int highestWidth = -1;
            int width = 0;
            for(Element element : ee) {
                String value = element.attr("src").trim();

                String strW = element.attr("width").replaceAll("\\D.*", "");
                if(strW.length() > 0)
                    width = Integer.valueOf(strW);

                String lowerUrl = value.toLowerCase(Locale.US);
                // Only URLs mentioning jpg, png or jpeg count, and share-button icons are skipped.
                // The strictly widest image wins, so on a tie the first one stays.
                if(lowerUrl.contains("jpg") || lowerUrl.contains("png") || lowerUrl.contains("jpeg")) {
                    if(value.contains("twitter.png") || value.contains("facebook.png") || value.contains("linkedin.png") || value.contains("googleplus.png") || value.contains("email.png"))
                        continue;
                    if(width > highestWidth) {
                        highestWidth = width;
                        result = value;
                    }
                }
            }
        }

        if(type == TYPE_IMAGE) {

            // Text with leading junk and a query after .jpg is cut to the part from http through
            // .jpg; URLs without .jpg are left unchanged.
            int beginIndex = result.indexOf("http");
            int endIndex = result.indexOf(".jpg");
            if(beginIndex != -1 && endIndex != -1) {
                result = result.substring(beginIndex, endIndex + ".jpg".length());
            }
            Debug.v("Image: "+result);
        }

        if(type == TYPE_LINK)
            result = result.replaceAll("'", "");

        // Encoding happens only when the URL is not empty, so an item without an image yields an
        // empty string.
        if(type==TYPE_IMAGE && !TextUtils.isEmpty(result))
            result = Utils.encodeUrl(result);

        return result;
    }
}
