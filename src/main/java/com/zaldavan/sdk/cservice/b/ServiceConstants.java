/*
 * Shared string keys. They cover the intent extras that carry ids between screens, the extra names
 * and action values of DetailActivity's result, and the question status values as they appear in
 * the server's JSON.
 */
package com.zaldavan.sdk.cservice.b;

/**
 * The intent extras and result actions of the screens, and the question statuses as the server sends them.
 */
public class ServiceConstants {
	/**
	 * The question id travels as a long and the FAQ id as a string, so each must be read with the
	 * matching getter.
	 */
	public static final String EXTRA_QUESTION_ID = "question_id";
	public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
	public static final String EXTRA_FAQ_ID = "faq_id";
	/** Strings that the feedback form sends with its question. */
	public static final String EXTRA_CATEGORY_ID = "category_id";
	public static final String EXTRA_SUB_CATEGORY_ID = "sub_category_id";
	/** DetailActivity's result (code 17). */
	public static final String EXTRA_RESULT_ACTION = "result_action";
	public static final String EXTRA_RESULT_QUESTION_ID = "result_question_id";
	/**
	 * ScreensTest expects "viewed" from a screen opened from a notification, and "solved" in its
	 * place once the question is marked solved.
	 */
	public static final String RESULT_ACTION_VIEWED = "viewed";
	public static final String RESULT_ACTION_SOLVED = "solved";

	public static final String STATUS_SUBMITTED = "submitted";
	public static final String STATUS_PENDING = "pending";
	public static final String STATUS_PROCESSING = "processing";
	public static final String STATUS_REPLIED = "replied";
	public static final String STATUS_APPENDED = "appended";
	public static final String STATUS_SOLVED = "solved";
	public static final String STATUS_CLOSED = "closed";
}
