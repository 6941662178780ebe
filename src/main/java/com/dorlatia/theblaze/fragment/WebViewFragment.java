/*
 * Builds its view in code: a FrameLayout that holds the WebView and, while a page plays video full
 * screen, holds the page's custom view in its place. onCreateView wires the web view's two clients
 * and the frame's key handling, then loadLink chooses between stored HTML and the network.
 * mCustomView is shared by the chrome client, the key listener and hideCustomView, and it is
 * non-null only while a custom view covers the frame.
 */
package com.dorlatia.theblaze.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.Utils;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.model.CategoryListAsset;

/**
 * Shows mLink in a web view. Links open inside it, its load progress drives the refresh spinner,
 * and a page's full-screen video covers it while the action bar and the banner hide. Offline, a
 * favorite's stored page is shown instead of the network.
 */
public class WebViewFragment extends BaseFragment {

    public WebView mWebView;
    public View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a client of its own the web view opens clicked links itself.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgressBar(newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Debug.v();
                // A second request while a custom view is already showing is declined at once
                // through its own callback, so at most one custom view is ever in the frame.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomViewCallback = callback;
                // The web view is hidden, not removed, so it keeps its page and state underneath
                // the video.
                mWebView.setVisibility(View.GONE);
                mFrame.addView(view);
                // The frame takes focus so that its key listener, not the web view, receives Back
                // while the video is shown.
                mFrame.requestFocus();
                videoFullScreenStart();
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });

        mFrame = new FrameLayout(mContext);
        // Without this, requestFocus on a touch device could not give the frame focus, and the
        // Back handling below would never fire.
        mFrame.setFocusableInTouchMode(true);
        // Back leaves full screen before it goes back through the page history.
        mFrame.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys, and Back when nothing is full screen, return false and are handled
                // as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && mCustomView != null) {
                    hideCustomView();
                    return true;
                }
                return false;
            }
        });
        mFrame.addView(mWebView);

        loadLink(mLink);
        return mFrame;
    }

    /**
     * Example: offline, with link L saved as a favorite and its page stored, the query finds the
     * row and the stored HTML is shown with L as the base URL, so relative images and links
     * resolve against L. Online, or with no row or empty content, L is fetched from the network.
     */
    private void loadLink(String link) {
        Debug.v(link);
        String content = null;
        if (!Utils.isDeviceOnline(mContext)) {
            // DownloadContentService keeps each favorite's page for reading offline.
            Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/" + DatabaseConnector.GET_CONTENT);
            // The provider receives the favorites category id in the selection slot and the link
            // as the only argument, so the lookup only reaches stored favorites.
            Cursor cursor = mContext.getContentResolver().query(uri, null,
                    CategoryListAsset.FAVORITE_CATEGORY_ID, new String[]{link}, null);
            if (cursor.moveToFirst()) {
                content = cursor.getString(DatabaseConnector.COL_CONTENT);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(content)) {
            mWebView.loadUrl(link);
        } else {
            // L is also passed as the history URL, so the history entry for the stored page names
            // the real address.
            mWebView.loadDataWithBaseURL(link, content, "text/html", "UTF-8", link);
        }
    }

    public void hideCustomView() {
        Debug.v();
        // The guard makes a repeated hide, for example from Back and then from the page, run the
        // teardown only once.
        if (mCustomView != null) {
            mFrame.removeView(mCustomView);
            mCustomView = null;
            mWebView.setVisibility(View.VISIBLE);
            // The page is told its custom view is gone before the base class leaves full-screen
            // mode.
            mCustomViewCallback.onCustomViewHidden();
            videoFullScreenStop();
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // reload repeats the page currently shown. After searchQuery, that is the search result,
        // not mLink.
        mWebView.reload();
    }

    @Override
    public void searchQuery(String link) {
        super.searchQuery(link);
        // The argument is already a full URL, so it is loaded directly without the offline lookup
        // that loadLink does.
        mWebView.loadUrl(link);
    }
}
