/*
 * Stores each widget's settings as one string in a private SharedPreferences file, keyed by the
 * decimal widget id. setupNewWidget writes the string, getWidgetSetup reads it back and
 * removeWidgetPrefs deletes it. The WIDGET_ constants also serve as intent extra names in
 * AppWidgetConfigure.
 */
package com.dorlatia.theblaze.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class AppWidgetPrefs {
    private static String PREFS = "widget_settings";

    public static final String WIDGET_ID = "widget_id";
    public static final String WIDGET_TITLE = "widget_title";
    public static final String WIDGET_LINK = "widget_link";
    public static final String WIDGET_CATEGORY_ID = "widget_category_id";
    public static final String WIDGET_SITE_ID = "widget_site_id";
    public static final String WIDGET_SITE_NAME = "widget_site_name";
    public static final String WIDGET_CURRENT = "widget_current";
    public static final String WIDGET_CURRENT_DIRECTION = "widget_current_direction";

    public static void setupNewWidget(Context context, int widgetId, String siteId, String siteName, String widgetLink, String widgetTitle, String widgetCategoryId) {
        // Builds a JSON object string with five string fields. The widget id is not a field,
        // because it is the preference key.
        String data = "{ \"widget_link\": \"" + widgetLink + "\", \"widget_title\": \"" + widgetTitle + "\", \"widget_category_id\": \"" + widgetCategoryId + "\", \"widget_site_id\": \"" + siteId + "\", \"widget_site_name\": \"" + siteName + "\" }";
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A second call with the same id overwrites the earlier entry.
        editor.putString(String.valueOf(widgetId), data);
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit();
    }

    public static String getWidgetSetup(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Returns an empty string when no entry exists for this id.
        return prefs.getString(String.valueOf(widgetId), "");
    }

    public static void removeWidgetPrefs(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing an id that has no entry still commits and changes nothing.
        editor.remove(String.valueOf(widgetId));
        editor.commit();
    }
}
