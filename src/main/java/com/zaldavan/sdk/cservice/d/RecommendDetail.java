/*
 * One FAQ's question and answer text; either may be empty.
 */
package com.zaldavan.sdk.cservice.d;

public class RecommendDetail {
	public String question;
	public String answer;
}
