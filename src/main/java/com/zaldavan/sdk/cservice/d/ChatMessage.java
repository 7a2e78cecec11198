/*
 * One chat entry; type "ask" marks the user's own messages.
 */
package com.zaldavan.sdk.cservice.d;

import java.util.List;

public class ChatMessage {
	public String type;
	public String content;
	public List<String> attachments;
}
