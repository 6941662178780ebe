package com.dorlatia.theblaze.fragment;

import com.dorlatia.theblaze.R;

/**
 * Story list as a two-column grid of image cells.
 */
public class GalleryViewFragment extends ListViewFragment {

    public GalleryViewFragment() {
        mLayout = R.layout.fragment_gallery;
    }
}
