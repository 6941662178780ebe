/*
 * Callback an ad system uses to make its owner try the next network.
 */
package com.ads.custom;

public interface AdInterface
{
	public void startAdFailover();
}
