/*
 * Renders each message of a QuestionDetail as one text row. The row holds the content followed by
 * each attachment's file name, one per line. "ask" messages align to the view's end and all others
 * to its start. Count and rows are read from the detail's chats list on every call, so a detail
 * passed to setDetail is what later calls see.
 */
package com.zaldavan.sdk.cservice.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavan.sdk.cservice.d.ChatMessage;
import com.zaldavan.sdk.cservice.d.QuestionDetail;

/**
 * A question's chat: a row per message with its content and its attachments' file names; the user's "ask"
 * messages stand at the end of the row, the replies at its start.
 */
public class ChatAdapter extends BaseAdapter {
	private final Context context;
	private QuestionDetail detail;

	public ChatAdapter(Context context, QuestionDetail detail) {
		this.context = context;
		this.detail = detail;
	}

	public void setDetail(QuestionDetail detail) {
		this.detail = detail;
	}

	@Override
	public int getCount() {
		return detail.chats.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return detail.chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			// A recycled row is reused when given; the cast holds because simple_list_item_1 is a
			// single TextView.
			view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		ChatMessage chat = getItem(position);
		StringBuilder text = new StringBuilder(chat.content);
		for (String path : chat.attachments) {
			// Only the part after the last '/' is shown, so "a/b/receipt.png" gives "receipt.png";
			// with no '/' lastIndexOf is -1 and the whole string stays.
			text.append('\n').append(path.substring(path.lastIndexOf('/') + 1));
		}
		view.setText(text);
		view.setTextAlignment("ask".equals(chat.type) ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);
		return view;
	}
}
