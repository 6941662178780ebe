package com.dorlatia.theblaze.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoryListAsset {

    /**
     * Values for sortStoryList; any other value sorts the same as OLDEST_FIRST.
     */
    public static final int NEWEST_FIRST = 0;
    public static final int OLDEST_FIRST = 1;

    public ArrayList<StoryAsset> storyListAsset = new ArrayList<>();


    /**
     * Sorts the ArrayList of StoryAsset by date. A comparator helps in
     * sorting the ArrayList and depends on the order of sorting.
     *
     * @param order The sorting order to use. \b 0 for newest first
     *              and \b 1 for oldest first.
     */
    public void sortStoryList(int order) {
        /* Sort the list by date */
        Collections.sort(storyListAsset, new Comparator<StoryAsset>() {
            @Override
            public int compare(StoryAsset lhs, StoryAsset rhs) {
                /* Dates are compared as their string forms */
                return String.valueOf(lhs.date).compareTo(String.valueOf(rhs.date));
            }
        });

        /* Reverse the sorted list if newest first*/
        switch (order) {
            // The sort above is ascending, so reversing it yields newest first.
            case NEWEST_FIRST:
                Collections.reverse(storyListAsset);
                break;
            // Unknown order values fall through to the oldest-first case.
            default:
            case OLDEST_FIRST:
                /* Do nothing as the order is now oldest to newest*/
                break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StoryAsset) {
            return storyListAsset.contains(obj);
        }
        return false;
    }
}
