package com.zalveria;

/**
 * This interface is used to identify the type of the tab
 * Every class representing a type of tab must implement this
 */
public interface ISATabIdentifier
{
	/**
	 * WEB tab identifier
	 */
	public static final int TAB_TYPE_WEB = 0;
	
	/**
	 * Settings tab identifier
	 */
	public static final int TAB_TYPE_SETTINGS = 1;
	
	/**
	 * Returns the tab's identifier
	 * @return - identifier
	 */
	public int getTabType();
}
