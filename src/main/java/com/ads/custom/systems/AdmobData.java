/*
 * Holds the AdMob ad unit id read from the feed.
 */
package com.ads.custom.systems;

public class AdmobData extends BaseAdData
{
	public String adUnitId;
}
