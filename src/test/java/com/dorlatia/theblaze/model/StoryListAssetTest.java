/*
 * Builds a three-story list with unordered dates, sorts it with a given order constant and checks
 * which dates end up first.
 */
package com.dorlatia.theblaze.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** StoryListAsset's sort orders. */
public class StoryListAssetTest {

    private static StoryListAsset sorted(int order) {
        StoryListAsset list = new StoryListAsset();
        for (long date : new long[]{1764583200000L, 1764756000000L, 1764669600000L}) {
            StoryAsset story = new StoryAsset();
            story.date = date;
            list.storyListAsset.add(story);
        }
        list.sortStoryList(order);
        return list;
    }

    @Test
    public void newestFirstOldestFirstAndUnknownOrdersSortOldestFirst() {
        assertEquals(1764756000000L, sorted(StoryListAsset.NEWEST_FIRST).storyListAsset.get(0).date);
        assertEquals(1764583200000L, sorted(StoryListAsset.OLDEST_FIRST).storyListAsset.get(0).date);
        // An unrecognized order such as 7 falls back to oldest first, with the middle date landing
        // second.
        assertEquals(1764583200000L, sorted(7).storyListAsset.get(0).date);
        assertEquals(1764669600000L, sorted(7).storyListAsset.get(1).date);
    }
}
