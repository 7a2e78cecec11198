/*
 * A question as question/detail returns it: status, rating flag, type and messages in order.
 */
package com.zaldavan.sdk.cservice.d;

import java.util.ArrayList;
import java.util.List;

public class QuestionDetail {
	public String status;
	public boolean evaluated;
	/** The question type: the tag of the feedback form's type button. */
	public String type;
	public List<ChatMessage> chats = new ArrayList<>();
}
