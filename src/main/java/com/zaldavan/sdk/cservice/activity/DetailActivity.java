/*
 * Shows one support question as a chat thread, with a bottom bar whose two buttons change meaning
 * with the question's status. onCreate reads the question id and a from-notification flag, builds
 * the views, then calls loadDetail. loadDetail fetches the question, builds the chat adapter and
 * calls updateBottomButtons. Appending, marking solved and rating each send a request through
 * CServiceApi and apply the result on the UI thread. Marking solved and rating change detail in
 * place and redraw the bar; appending adds a chat row. On finish, the solved and viewed flags
 * decide what result goes back to the caller.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.a.ChatAdapter;
import com.zaldavan.sdk.cservice.b.ServiceConstants;
import com.zaldavan.sdk.cservice.c.CServiceApi;
import com.zaldavan.sdk.cservice.c.ResultCallback;
import com.zaldavan.sdk.cservice.d.Attachment;
import com.zaldavan.sdk.cservice.d.ChatMessage;
import com.zaldavan.sdk.cservice.d.QuestionDetail;

import java.util.ArrayList;

/**
 * 问题详情页
 */
public class DetailActivity extends BaseLoadingActivity {
	private ListView chatList;
	private ChatAdapter chatAdapter;
	/**
	 * Null until loadDetail succeeds. The click handlers and updateBottomButtons read its status,
	 * evaluated and chats, and the mark methods change it in place.
	 */
	private QuestionDetail detail;
	private LinearLayout bottomLayout;
	private RelativeLayout leftButton;
	private ImageView leftButtonIcon;
	private TextView leftButtonText;
	private RelativeLayout rightButton;
	private ImageView rightButtonIcon;
	private TextView rightButtonText;
	/**
	 * Defaults to 0 when the intent carries no id. It is passed to every request here and returned
	 * in the result intent.
	 */
	private long questionId;
	private LinearLayout detailContainer;
	private TextView hintView;
	private ImageView appendCloseButton;
	private TextView appendText;

	private RelativeLayout appendLayout;


	/**
	 * Set only after markSolved succeeds, and makes finish report RESULT_ACTION_SOLVED.
	 */
	private boolean solvedMarked;
	/**
	 * Set when the detail loads for a question opened from a notification, and makes finish report
	 * RESULT_ACTION_VIEWED.
	 */
	private boolean viewed;
	private boolean fromNotification;
	private boolean appendShown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questionId = getIntent().getLongExtra(ServiceConstants.EXTRA_QUESTION_ID, 0);

		fromNotification = getIntent().getBooleanExtra(ServiceConstants.EXTRA_FROM_NOTIFICATION,false);

		// initView must run first, because the load callback writes to the views and list it looks
		// up.
		initView();
		loadDetail();
	}

	@Override
	public int getLayoutId() {
		return R.layout.css_activity_detail;
	}

	private void initView(){
		titleView.setVisibility(View.GONE);
		appendCloseButton=findViewById(R.id.css_append_close);
		appendText=findViewById(R.id.css_feedback_append);
		detailContainer=findViewById(R.id.css_detail_container);
		bottomLayout=findViewById(R.id.css_question_detail_bottom_ll);
		hintView=findViewById(R.id.css_question_detail_hint);
		leftButton=findViewById(R.id.css_question_detail_left_btn);
		leftButtonIcon=findViewById(R.id.css_bottom_left_btn_iv);
		leftButtonText=findViewById(R.id.css_bottom_left_btn_tv);
		appendLayout= findViewById(R.id.append_question_rl);
		// The append panel starts hidden and is opened only through showAppendLayout.
		appendLayout.setVisibility(View.GONE);
		rightButton=findViewById(R.id.css_question_detail_right_btn);
		rightButtonIcon=findViewById(R.id.css_bottom_right_btn_iv);
		rightButtonText=findViewById(R.id.css_bottom_right_btn_tv);
		// The left button's action depends on status, so it goes through showAppendLayout rather
		// than opening the panel directly.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			showAppendLayout();
			}
		});
		chatList=findViewById(R.id.css_question_chat_listview);

		appendCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hideAppendLayout();

			}
		});
		appendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				sendAppend();
			}
		});

		// The right button marks solved, rates as satisfied, or leaves for a new feedback page, as
		// chosen in onRightButtonClick.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButtonClick();
			}
		});

	}


	/**
	 * Sends the typed text and the chosen attachments as a follow-up on this question. It returns
	 * early if a request is already running.
	 */
	private void sendAppend() {
		if(isLoading()){
			return;
		}

		if(loading)
			return;
		showLoading();

		// Trimmed and final so the success callback can reuse the same text for the local chat
		// row.
		final String content = appendInput.getText().toString().trim();

		CServiceApi.appendQuestion(this,String.valueOf(questionId),attachments,categoryId,subCategoryId,typeView.getTag(),"",content, new ResultCallback<String>() {

			@Override
			public void onSuccess(String obj) {

				// View and adapter changes are posted through runOnUiThread, because the callback
				// may not run on the UI thread.
				DetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						hideLoading();
						// The sent message is shown locally as an "ask" row instead of reloading
						// the whole detail. Attachment paths are copied before clearAppendForm
						// runs at the end.
						ChatMessage chat = new ChatMessage();
						chat.type =  "ask";
						chat.content =  content;
						ArrayList<String> selected = new ArrayList<>();
						for(Attachment file:attachments){
							selected.add(file.getPath());
						}
						chat.attachments = selected;
						hideAppendLayout();
						appendChat(chat);
						clearAppendForm();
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

	/**
	 * Closes the keyboard, plays the exit animation and hides the panel. The close icon and a
	 * successful append both use it.
	 */
	private void hideAppendLayout(){
		hideKeyboard();
		appendLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.css_exit_top_to_bottom));
		appendLayout.setVisibility(View.GONE);
	}
	/**
	 * In REPLIED or APPENDED status this opens the append panel. In SOLVED or CLOSED status it rates
	 * the answer as unsatisfied. Once the question is evaluated it does nothing. Other statuses do
	 * nothing.
	 */
	private void showAppendLayout(){

		if(detail.status.equals(ServiceConstants.STATUS_REPLIED) || detail.status.equals(ServiceConstants.STATUS_APPENDED)){

			if(detail.evaluated) {

				return;

			}
			appendLayout.setVisibility(View.VISIBLE);
			appendLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.css_enter_bottom_to_up));
			if(!appendShown) {
				appendShown=true;

			}

			return;
		}

		if(detail.status.equals(ServiceConstants.STATUS_SOLVED) || detail.status.equals(ServiceConstants.STATUS_CLOSED)){
			if(detail.evaluated){
				return;
			}
			markSatisfied(false);
			return;

		}



	}







	/**
	 * Sends the satisfied or unsatisfied rating. On success the local detail becomes SOLVED and
	 * evaluated, so updateBottomButtons switches the bar to the hint and the single new-feedback
	 * button.
	 */
	private void markSatisfied(boolean satisfied){
		if(loading){
			return;
		}

		showLoading();
		CServiceApi.evaluateQuestion(String.valueOf(questionId),satisfied,new ResultCallback<String>(){

			@Override
			public void onSuccess(String obj) {
				DetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						detail.status = ServiceConstants.STATUS_SOLVED;
						detail.evaluated = true;
						updateBottomButtons(detail.status);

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

	/**
	 * Marks the question solved on the server. On success the status becomes SOLVED while
	 * evaluated keeps its value, so an unrated question moves on to the two rating buttons, and
	 * finish will report RESULT_ACTION_SOLVED.
	 */
	private void markSolved(){
		if(loading){
			return;
		}

		showLoading();
		CServiceApi.solveQuestion(String.valueOf(questionId),new ResultCallback<String>(){

			@Override
			public void onSuccess(String obj) {
				DetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						solvedMarked = true;
						detail.status = ServiceConstants.STATUS_SOLVED;
						updateBottomButtons(detail.status);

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

	/**
	 * Back closes an open append panel and consumes the key, skipping the exit animation and
	 * keyboard hiding that hideAppendLayout does. Other keys, or back with the panel closed, get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(appendLayout.getVisibility() == View.VISIBLE){
			if(keyCode == KeyEvent.KEYCODE_BACK ){
				appendLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * In REPLIED or APPENDED this marks the question solved. In any other status it rates as
	 * satisfied until the question is evaluated; after that it closes this page and opens
	 * FeedBackActivity.
	 */
	private void onRightButtonClick(){
		if (detail.status.equals(ServiceConstants.STATUS_REPLIED) || detail.status.equals(ServiceConstants.STATUS_APPENDED)) {
			markSolved();

		}
		else {
			if (!detail.evaluated)
				markSatisfied(true);
			else {
				finish();
				startActivity(new Intent(DetailActivity.this,FeedBackActivity.class));

			}
		}

	}

	/**
	 * Rebuilds the bar from status. SUBMITTED, PENDING and PROCESSING hide it. REPLIED and
	 * APPENDED show append on the left and solved on the right. SOLVED and CLOSED show a hint plus
	 * either one new-feedback button once evaluated, or unhappy left and happy right rating
	 * buttons before that. Any other status leaves the bar as it was.
	 */
	private void updateBottomButtons(String status){
		if(status.equals(ServiceConstants.STATUS_SUBMITTED) || status.equals(ServiceConstants.STATUS_PENDING) || status.equals(ServiceConstants.STATUS_PROCESSING)){
			bottomLayout.setVisibility(View.GONE);
		}else{
			if(status.equals(ServiceConstants.STATUS_REPLIED) || status.equals(ServiceConstants.STATUS_APPENDED)){
				bottomLayout.setVisibility(View.VISIBLE);
				hintView.setVisibility(View.GONE);
				leftButton.setVisibility(View.VISIBLE);
				setBottomButton(true,R.drawable.css_sent_question_blue,R.string.css_string_append_question);
				rightButton.setVisibility(View.VISIBLE);
				setBottomButton(false,R.drawable.css_btn_check,R.string.css_string_question_solved_text);
			}else if(status.equals(ServiceConstants.STATUS_SOLVED) || status.equals(ServiceConstants.STATUS_CLOSED)){
				if(detail.evaluated){
					bottomLayout.setVisibility(View.VISIBLE);
					hintView.setVisibility(View.VISIBLE);
					hintView.setText(R.string.css_string_question_solved_hint);
					leftButton.setVisibility(View.GONE);
					rightButton.setVisibility(View.VISIBLE);
					setBottomButton(false,R.drawable.css_sent_question_white,R.string.css_string_feedback_new);

				}else{
					bottomLayout.setVisibility(View.VISIBLE);
					hintView.setVisibility(View.VISIBLE);
					hintView.setText(R.string.css_string_wait_comment_hint);
					rightButton.setVisibility(View.VISIBLE);
					setBottomButton(true,R.drawable.css_face_unhappy,R.string.css_string_satisfy_no);
					leftButton.setVisibility(View.VISIBLE);
					setBottomButton(false,R.drawable.css_face_happy,R.string.css_string_satisfy_yes);
				}

			}
		}
	}

	/**
	 * Sets the label and icon on the chosen side. The icon is made visible again in case an
	 * earlier wrap check hid it.
	 */
	private void setBottomButton(boolean left,int iconResId,int textResId){
		String text = getString(textResId);
		if(left){
			leftButtonText.setText(text);
			leftButtonIcon.setVisibility(View.VISIBLE);
			leftButtonIcon.setImageDrawable(getResources().getDrawable(iconResId));
		}else {
			rightButtonText.setText(text);
			rightButtonIcon.setVisibility(View.VISIBLE);
			rightButtonIcon.setImageDrawable(getResources().getDrawable(iconResId));
		}

		// Hide both icons when either label wraps onto more than one line
		rightButtonText.post(new Runnable() {
			@Override
			public void run() {
				// The counts are read in the posted runnable, after the new text has been laid
				// out, so they reflect wrapping. For example, a right label split over 2 lines
				// hides both icons, even if the left label fits on one line.
				int rightLines = rightButtonText.getLineCount();
				int leftLines = leftButtonText.getLineCount();
				if(rightLines > 1 || leftLines > 1){
					rightButtonIcon.setVisibility(View.GONE);
					leftButtonIcon.setVisibility(View.GONE);
				}
			}
		});
	}



	/**
	 * Adds the message to detail.chats, rebinds the adapter and sends message 1, so the handler
	 * scrolls to the new row.
	 */
	private void appendChat(ChatMessage chat){
		detail.chats.add(chat);
		chatAdapter.setDetail(detail);
		chatAdapter.notifyDataSetChanged();
		handler.sendEmptyMessage(1);
	}



	/**
	 * Message 1 scrolls the chat list to its end when it has rows, then calls onChatAppended;
	 * other codes are ignored. Both loadDetail and appendChat send it after the adapter has its
	 * data.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					if(chatAdapter.getCount() > 0){
						chatList.setSelection(chatAdapter.getCount());
					}
					onChatAppended();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Fetches the question. The success path is the only place detail, typeView and chatAdapter
	 * are set, so the bar and the list are built from the loaded data.
	 */
	private void loadDetail(){
		if(loading){
			return;
		}

		showLoading();
		CServiceApi.getQuestionDetail(questionId,new ResultCallback<QuestionDetail>() {
			@Override
			public void onSuccess(final QuestionDetail result) {
				DetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						detailContainer.setVisibility(View.VISIBLE);
						detail = result;
						typeView = getTypeView(detail.type);
						// A question opened from a notification counts as viewed only once its
						// detail has loaded, not when the page opens.
						if(fromNotification)
							viewed = true;
						updateBottomButtons(detail.status);
						chatAdapter = new ChatAdapter(DetailActivity.this,detail);
						chatList.setAdapter(chatAdapter);
						handler.sendEmptyMessage(1);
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

	/**
	 * Sets result code 17 only when the question was marked solved or viewed on this page. If both
	 * happened, the second putExtra overwrites the first, so SOLVED is reported. With neither flag
	 * set, no result is set.
	 */
	@Override
	public void finish() {
		if(solvedMarked || viewed){
			Intent intent = new Intent();
			if(viewed){
				intent.putExtra(ServiceConstants.EXTRA_RESULT_ACTION, ServiceConstants.RESULT_ACTION_VIEWED);
			}
			if(solvedMarked){
				intent.putExtra(ServiceConstants.EXTRA_RESULT_ACTION,ServiceConstants.RESULT_ACTION_SOLVED);
			}
			intent.putExtra(ServiceConstants.EXTRA_RESULT_QUESTION_ID,questionId);
			setResult(17,intent);
		}
		super.finish();
	}

}
