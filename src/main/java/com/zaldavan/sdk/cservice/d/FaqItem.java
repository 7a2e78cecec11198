/*
 * An FAQ id with its title in three languages.
 */
package com.zaldavan.sdk.cservice.d;

public class FaqItem {
	public String id;
	public String titleSimplified;
	public String titleTraditional;
	public String titleEnglish;
}
