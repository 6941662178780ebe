/*
 * Holds the MoPub ad unit id read from the feed.
 */
package com.ads.custom.systems;

public class MopubData extends BaseAdData
{
	public String adUnitId;
}
