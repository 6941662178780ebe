package com.dorlatia.theblaze.fragment;

/**
 * Text-only story list: the same list as ListViewFragment, with the text rows StoryListAdapter
 * picks for the text view type.
 */
public class TextViewFragment extends ListViewFragment {
}
