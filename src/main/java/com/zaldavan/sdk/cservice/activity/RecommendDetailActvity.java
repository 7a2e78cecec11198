/*
 * Shows one FAQ entry and lets the user rate it as useful or not. onCreate reads the entry id from
 * the intent, initView wires the back button and both rating buttons, and loadDetail fetches the
 * entry and fills the question and answer text. A rating goes through submitFeedback. The loading
 * flag, set by showLoading and cleared by hideLoading, makes loadDetail and submitFeedback ignore
 * calls while a request runs.
 */
package com.zaldavan.sdk.cservice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.b.ServiceConstants;
import com.zaldavan.sdk.cservice.c.CServiceApi;
import com.zaldavan.sdk.cservice.c.ResultCallback;
import com.zaldavan.sdk.cservice.d.RecommendDetail;

public class RecommendDetailActvity extends BaseActivity {
	private TextView titleView;
	private RelativeLayout titleBack;
	private TextView questionZhView;
	private TextView questionEnView;
	private TextView answerZhView;
	private TextView answerEnView;
	private RelativeLayout unhappyButton;
	private RelativeLayout happyButton;
	private LinearLayout loadingLayout;
	private TextView hintView;
	private LinearLayout bottomButtons;

	private boolean loading;
	private String recommendId;
	private RecommendDetail detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.css_activity_recommend_detail_actvity);

		// May be null if the intent lacks the extra. It is passed unchanged to both requests.
		recommendId = getIntent().getStringExtra(ServiceConstants.EXTRA_FAQ_ID);
		initView();
		loadDetail();
	}

	private void initView(){
		titleView=findViewById(R.id.css_title_tv);
		titleView.setVisibility(View.GONE);

		titleBack=findViewById(R.id.css_title_back);

		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		questionZhView=findViewById(R.id.css_question_zh_tv);
		questionEnView=findViewById(R.id.css_question_en_tv);
		answerZhView=findViewById(R.id.css_answer_zh_tv);
		answerEnView=findViewById(R.id.css_answer_en_tv);

		unhappyButton=findViewById(R.id.css_unhappy);
		hintView=findViewById(R.id.css_hint);
		bottomButtons=findViewById(R.id.css_bottom_btn_ll);
		unhappyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback(false);
			}
		});
		happyButton=findViewById(R.id.css_happy);
		happyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback(true);
			}
		});
		loadingLayout=findViewById(R.id.css_loading_layout);
	}
	private void showLoading(){
		loading = true;
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when no request is running, so a second call leaves the overlay alone.
	 */
	private void hideLoading(){
		if(!loading){
			return ;
		}
			loading = false;
			loadingLayout.setVisibility(View.GONE);

	}
	/**
	 * Sends the useful or not-useful rating. On success the rating buttons disappear and the hint
	 * thanks the user, so the entry can't be rated again on this visit.
	 */
	private void submitFeedback(boolean useful){
		if(loading){
			return;
		}
		showLoading();
		CServiceApi.evaluateFaq(recommendId,useful,new ResultCallback<String>(){

			@Override
			public void onSuccess(String obj) {
				RecommendDetailActvity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						hintView.setText(R.string.css_string_thanks_for_evaluate);
						bottomButtons.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onFailure(String msg, int code) {
				hideLoading();
				showError(code);
			}
		});
	}

	private void loadDetail(){
		if(loading){
			return;
		}
		showLoading();
		CServiceApi.getFaqDetail(this,recommendId,new ResultCallback<RecommendDetail>() {
			@Override
			public void onSuccess(final RecommendDetail result) {
				RecommendDetailActvity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						detail = result;
						// The English views are hidden on every load. Only the question and answer
						// fields are shown, and each is hidden when empty or null.
						questionEnView.setVisibility(View.GONE);
						answerEnView.setVisibility(View.GONE);

						if(!TextUtils.isEmpty(detail.question)) {
							questionZhView.setText(detail.question);
							questionZhView.setVisibility(View.VISIBLE);
						}
						else
							questionZhView.setVisibility(View.GONE);
						if(!TextUtils.isEmpty(detail.answer)) {
							answerZhView.setText(detail.answer);
							answerZhView.setVisibility(View.VISIBLE);
						}
						else
							answerZhView.setVisibility(View.GONE);
					}
				});


			}

			@Override
			public void onFailure(String msg, int code) {
				hideLoading();
				showError(code);

			}
		});
	}
}
