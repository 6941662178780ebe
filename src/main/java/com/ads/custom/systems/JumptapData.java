/*
 * Holds the three Jumptap ids, all required by JumptapSystem.
 */
package com.ads.custom.systems;

public class JumptapData extends BaseAdData
{
	public String publisherId;
	public String spotId;
	public String siteId;
}
