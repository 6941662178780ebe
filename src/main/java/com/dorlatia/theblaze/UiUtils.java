/*
 * Holds screen metrics, filled by initDisplayMetrics, and loads images into views through a single
 * Picasso instance built lazily. loadImage asks for images cropped to half the screen width at a
 * 0.7 height ratio, so initDisplayMetrics must run first or the target size is computed from zero.
 * The custom downloader opens each URL itself and sends a desktop browser User-Agent header.
 */
package com.dorlatia.theblaze;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UiUtils {

    public static final String DEFAULT_IMAGE = "default_image_res";
    public static float screenDensity;
    public static float screenScaledDensity;
    public static int screenWidth;
    public static int screenHeight;
    public static Picasso mPicasso;

    public static void initDisplayMetrics(Context context) {

        // A null context leaves all metrics at their previous values, which are zero if never set.
        if (context != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            screenDensity = displayMetrics.density;
            screenScaledDensity = displayMetrics.scaledDensity;
        }
    }

    public static void loadImage(Context context, ImageView imageView, String url) {

        Debug.v(url);

        if(!TextUtils.isEmpty(url)) {

            // A 1080-pixel-wide screen gives 540 by 378.
            int reqWidth = screenWidth / 2;
            int reqHeight = (int) (reqWidth * 0.7);
            // Built on first use with the context of that call, then reused for every later load.
            if(mPicasso == null) {
                Picasso.Builder builder = new Picasso.Builder(context);
                builder.downloader(new Downloader() {
                    @Override
                    public Downloader.Response load(Uri uri, boolean loadedFromCache) throws IOException {

                        Response response = null;

                        try {
                            URL link = new URL(uri.toString());
                            final URLConnection urlConnection = link.openConnection();
                            urlConnection.setUseCaches(true);
                            urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1309.0 Safari/537.17");

                            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            response = new Response(inputStream, loadedFromCache);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown after logging so Picasso sees the failure and shows the
                            // error drawable.
                            throw e;
                        }

                        return response;
                    }
                });
                mPicasso = builder.build();
            }
            // Debug indicators are switched on only outside production, and nothing here turns
            // them off.
            if (!MainApplication.bIsProduction)
                mPicasso.setDebugging(true);
            // centerCrop fills the exact requested size and cuts off the overflow; failed loads
            // show the default image.
            mPicasso.load(url).error(R.drawable.default_image).resize(reqWidth, reqHeight).centerCrop().into(imageView);

        }
    }
}
