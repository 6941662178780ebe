/*
 * Per-network settings base; an inactive entry is skipped during failover.
 */
package com.ads.custom.systems;

public class BaseAdData
{
	public boolean active;
}
