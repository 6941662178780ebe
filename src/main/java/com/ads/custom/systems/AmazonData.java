/*
 * Holds the Amazon app key read from the feed.
 */
package com.ads.custom.systems;

public class AmazonData extends BaseAdData
{
	public String appKey;
}
