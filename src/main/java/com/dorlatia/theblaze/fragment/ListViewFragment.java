package com.dorlatia.theblaze.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.model.StoryListAsset;

/**
 * Story list in a ListView, with list rows or text rows as StoryListAdapter picks them. A tap
 * opens the story and a long press toggles its favorite mark.
 */
public class ListViewFragment extends BaseStoryListFragment {

    public int mLayout = R.layout.fragment_list;
    public AbsListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        mListView = (AbsListView) inflater.inflate(mLayout, container, false);
        mListView.setAdapter(mAdapter);
        // Rows show the list of the latest adapter, mAdapter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStory(mAdapter.mStoryListAsset.storyListAsset.get(position), view);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                setFavoriteStory(mAdapter.mStoryListAsset.storyListAsset.get(position), view);
                return true;
            }
        });
        return mListView;
    }

    @Override
    public void onUpdateStoryList(StoryListAsset storyListAsset) {
        super.onUpdateStoryList(storyListAsset);
        // The base class replaces the adapter, so the new one is shown here.
        mListView.setAdapter(mAdapter);
    }
}
