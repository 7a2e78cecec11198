/*
 * Lists FaqItem titles and sends a tap on a row to the ItemClickListener given at construction.
 * Each time a row is bound, LanguageUtil reads the device locale and picks the simplified,
 * traditional or English title. setItems replaces the whole contents.
 */
package com.zaldavan.sdk.cservice.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldavan.sdk.cservice.d.FaqItem;
import com.zaldavan.sdk.cservice.j.LanguageUtil;

import java.util.List;

/**
 * The FAQ rows: each shows its title in the device language, and a tap goes to the listener.
 */
public class FaqListAdapter extends ArrayAdapter<FaqItem> {
	public interface ItemClickListener {
		void onItemClick(int position, FaqItem item);
	}

	private final ItemClickListener listener;

	public FaqListAdapter(Context context, ItemClickListener listener) {
		super(context, android.R.layout.simple_list_item_1);
		this.listener = listener;
	}

	public void setItems(List<FaqItem> items) {
		// Clearing first makes this a replacement, not an append; ArrayAdapter notifies the list
		// after each call by default.
		clear();
		addAll(items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		final FaqItem item = getItem(position);
		LanguageUtil.Language language = LanguageUtil.getLanguage(getContext());
		if (language == LanguageUtil.Language.ZHSIMPLE) {
			view.setText(item.titleSimplified);
		} else if (language == LanguageUtil.Language.ZHTrandition) {
			view.setText(item.titleTraditional);
		} else {
			view.setText(item.titleEnglish);
		}
		// The listener is set on every bind, so a recycled row reports the position and item it
		// shows now.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(position, item);
			}
		});
		return view;
	}
}
