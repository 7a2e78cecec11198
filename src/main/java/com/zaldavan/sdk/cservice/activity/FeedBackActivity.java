/*
 * Screen for asking a new question. The send button posts the form through
 * CServiceApi.appendQuestion with an empty question id, which asks for a new question. On success
 * it opens DetailActivity with the returned id as a long and finishes itself. On failure it hides
 * the overlay and toasts the code.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.b.ServiceConstants;
import com.zaldavan.sdk.cservice.c.CServiceApi;
import com.zaldavan.sdk.cservice.c.ResultCallback;

/**
 * Asks a new question: the user picks its type, types it, may attach images and sends it.
 */
public class FeedBackActivity extends BaseLoadingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.css_string_feedback_new);
		findViewById(R.id.css_feedback_append).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendQuestion();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.css_activity_feed_back;
	}

	/** Sends the form as a new question, then shows that question in place of this screen. */
	private void sendQuestion() {
		// A tap while a request is running is dropped, so one form is sent once.
		if (loading) {
			return;
		}
		showLoading();
		String content = appendInput.getText().toString().trim();
		// The empty id selects a new question; the type sent is the checked button's tag, such as
		// "2".
		CServiceApi.appendQuestion(this, "", attachments, categoryId, subCategoryId, typeView.getTag(), "", content, new ResultCallback<String>() {
			@Override
			public void onSuccess(String questionId) {
				hideLoading();
				Intent intent = new Intent(FeedBackActivity.this, DetailActivity.class);
				intent.putExtra(ServiceConstants.EXTRA_QUESTION_ID, Long.parseLong(questionId));
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(String msg, int code) {
				hideLoading();
				showError(code);
			}
		});
	}
}
