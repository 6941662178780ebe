/*
 * Shows one story per row in a gallery, list or text-only layout chosen from settings. getView
 * binds the title, date, read mark and bookmark. For layouts with an image, it either loads the
 * stored image URL or asks GetImage to find one. GetImage then calls the adapter's callback on a
 * pool thread; the callback stores the URL in the matching story and posts a refresh to the main
 * thread. Text, line and image sizes are recomputed by setupViewSizes when the adapter is built
 * and on every data change.
 */
package com.dorlatia.theblaze;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatia.theblaze.model.StoryAsset;
import com.dorlatia.theblaze.model.StoryListAsset;
import com.dorlatia.theblaze.settings.AppSettings;

public class StoryListAdapter extends BaseAdapter {

    /**
     * The layout type is fixed when the adapter is created, whereas setupViewSizes reads the
     * setting again on each call.
     */
    private int mViewType = AppSettings.getInstance().getViewType();
    public StoryListAsset mStoryListAsset;
    public LayoutInflater mInflater;
    public Context mContext;
    public int mTextSize;
    public int mTextRange;
    public int mDescriptionLines;
    public int mImageHeight;
    public int mImageWidth;
    public int mTitleLines;
    public int mTextDateSize;
    public String mCategory;

    /**
     * Static, so each new adapter replaces it with another handler on the main looper.
     */
    public static Handler mUiHandler;
    public GetImageInterface getImageInterface;

    public StoryListAdapter(Context c, StoryListAsset storyListAsset, String category) {
        mContext = c;
        mStoryListAsset = storyListAsset;
        mInflater = LayoutInflater.from(mContext);
        mCategory = category;
        mUiHandler = new Handler(Looper.getMainLooper());
        getImageInterface = new GetImageInterface() {
            @Override
            public void onDownloadComplete(final int index, String link, final String image, final String category) {

                // Uses contains rather than equals, so the adapter's category string only has to
                // include the callback's category.
                if(mCategory.contains(category)) {

                    // The list may have changed since the request, so the story at that index must
                    // still have the same link. Otherwise the result is ignored here, though
                    // GetImage still writes it to the database.
                    if(mStoryListAsset.storyListAsset.size() > index && mStoryListAsset.storyListAsset.get(index).link.equals(link)) {
                        Debug.v("GOT MATCH index: " + index);
                        mStoryListAsset.storyListAsset.get(index).image = image;

                        // The story is updated on the pool thread, and the refresh is posted so
                        // that notifyDataSetChanged runs on the main thread.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                               notifyDataSetChanged();
                            }
                        });

                    } else {
                        Debug.v("DOESNT MATCH index: " + index);
                    }
                }
            }
        };
        setupViewSizes();
    }

    public int getCount() {
        return mStoryListAsset.storyListAsset.size();
    }

    public Object getItem(int position) {
        return null;
    }

    // Item ids are not used; always -1
    public long getItemId(int position) {
        return -1;
    }

    // Prepare a View to display in a specified position in the adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryAsset storyAsset = mStoryListAsset.storyListAsset.get(position);
        ViewHolder viewHolder;

        // Child views are inflated and looked up only for new rows; recycled rows reuse the holder
        // stored as their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Only views the layout has are looked up, so descriptionView is null in gallery rows
            // and imageView is null in text rows. The view-type checks below follow the same
            // split.
            switch (mViewType) {
                case AppSettings.VIEW_GALLERY:
                    convertView = mInflater.inflate(R.layout.list_story_row_gallery, parent,false);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageThumb);
                    viewHolder.imageWrapperView = (FrameLayout) convertView.findViewById(R.id.imageWrapper);
                    break;
                case AppSettings.VIEW_LIST:
                    convertView = mInflater.inflate(R.layout.list_story_row_list, parent,false);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageThumb);
                    viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                    break;
                case AppSettings.VIEW_TEXT:
                    convertView = mInflater.inflate(R.layout.list_story_row_text, parent,false);
                    viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                    break;
            }

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            viewHolder.imageReadView = (ImageView) convertView.findViewById(R.id.unread);
            viewHolder.bookmarkView = (ImageView) convertView.findViewById(R.id.image_bookmark);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (mViewType == AppSettings.VIEW_LIST || mViewType == AppSettings.VIEW_TEXT) {
            viewHolder.descriptionView.setTextSize(mTextSize);
            viewHolder.descriptionView.setMaxLines(mDescriptionLines);
            viewHolder.descriptionView.setText(storyAsset.description);
        }

        if (mViewType == AppSettings.VIEW_GALLERY || mViewType == AppSettings.VIEW_LIST) {
            viewHolder.imageView.getLayoutParams().height = mImageHeight;
            viewHolder.imageView.getLayoutParams().width = mImageWidth;
            // Clearing first keeps a recycled row from showing the previous story's image while
            // the new one loads.
            viewHolder.imageView.setImageDrawable(null);
        }

        viewHolder.titleView.setText(storyAsset.title);
        viewHolder.titleView.setMaxLines(mTitleLines);
        viewHolder.titleView.setTextSize(mTextSize);

        viewHolder.dateView.setText(FormatDate.convertEpochToReadableString(storyAsset.date));
        viewHolder.dateView.setTextSize(mTextDateSize);


        if(storyAsset.favorite)
            viewHolder.bookmarkView.setVisibility(View.VISIBLE);
        else viewHolder.bookmarkView.setVisibility(View.GONE);

        if (storyAsset.read)
            viewHolder.imageReadView.setVisibility(View.GONE);
        else
            viewHolder.imageReadView.setVisibility(View.VISIBLE);

        if (mViewType == AppSettings.VIEW_GALLERY || mViewType == AppSettings.VIEW_LIST) {
            // Rows without a stored image ask GetImage, which looks up each position once. A found
            // URL reaches the list through getImageInterface, followed by a refresh.
            if(!TextUtils.isEmpty(storyAsset.image))
                UiUtils.loadImage(mContext, viewHolder.imageView, storyAsset.image);
            else GetImage.getInstance().downloadImage(getImageInterface, position, mCategory, storyAsset.link);
        }

        // The tag is set on every call, recycled rows included.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public void notifyDataSetChanged() {
        // Recomputing sizes here lets a text size change in settings take effect on the next
        // refresh.
        setupViewSizes();
        super.notifyDataSetChanged();
    }

    public void setupViewSizes() {
        Debug.v();

        this.mTextSize = AppSettings.getInstance().getTextSize();
        // Date text is three quarters of the main size, so 16 gives 12.
        this.mTextDateSize = (int)(mTextSize * 0.75);
        mTextRange = 22;

        switch(AppSettings.getInstance().getViewType()) {
            case AppSettings.VIEW_GALLERY:
                int padding = (int) MainApplication.getAppContext().getResources().getDimension(R.dimen.image_thumb_margin);
                // Two columns with three margins: a 1080-pixel screen and a 16-pixel margin give
                // (1080 - 48) / 2 = 516 pixels wide and 361 high.
                mImageWidth = (UiUtils.screenWidth - (padding * 3)) / 2;
                mImageHeight = (int) (mImageWidth * 0.7);
                // With a range of 22 the threshold is 13, so sizes of 14 and up get three title
                // lines.
                if(mTextSize > (mTextRange / 2 + 2))
                    mTitleLines = 3;
                else mTitleLines = 2;
                break;

            case AppSettings.VIEW_LIST:

                mImageWidth = (int) mContext.getResources().getDimension(R.dimen.listview_image_widht);
                mImageHeight = (int) mContext.getResources().getDimension(R.dimen.listview_image_height);
                // falls through to the text sizing shared with the text-only view
            case AppSettings.VIEW_TEXT:

                // step is 22 / 5 = 4, so description lines are the size divided by 4 with a floor
                // of 2. Size 14 gives 3 lines and size 6 gives 2.
                int step = mTextRange / 5;
                mDescriptionLines = mTextSize / step;
                if(mDescriptionLines < 2)
                    mDescriptionLines = 2;

                // Sizes above 11 get two title lines, others one.
                if((mTextRange / 2) < mTextSize)
                    mTitleLines = 2;
                else mTitleLines = 1;
                break;
        }
    }

    /**
     * Holds a row's child views so recycled rows skip the lookups; fields the layout lacks stay
     * null.
     */
    public class ViewHolder {
        public FrameLayout imageWrapperView;
        public ImageView imageReadView;
        public ImageView imageView;
        public ImageView bookmarkView;
        public TextView descriptionView;
        public TextView titleView;
        public TextView dateView;
    }

}
