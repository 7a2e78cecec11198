/*
 * Holds what the screens built on it share. onCreate inflates the subclass's layout, wires the
 * back button to finish, and reads the category ids from the intent. It also hooks up the feedback
 * form's type group and add-image button. A picked image comes back through onActivityResult as an
 * Attachment. Subclasses then read attachments, appendInput and typeView when they send. The
 * loading flag and overlay change only through showLoading and hideLoading, which subclasses use
 * to keep one request at a time.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.b.ServiceConstants;
import com.zaldavan.sdk.cservice.d.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen whose layout holds the title bar, the loading overlay and the feedback form.
 */
public abstract class BaseLoadingActivity extends BaseActivity {
	private static final int REQUEST_PICK_IMAGE = 1;

	protected TextView titleView;
	/**
	 * Set by showLoading and cleared by hideLoading; subclasses check it to drop a second send
	 * while one is running.
	 */
	protected boolean loading;
	private View loadingLayout;

	protected EditText appendInput;
	protected List<Attachment> attachments = new ArrayList<>();
	protected String categoryId;
	protected String subCategoryId;
	/** The checked question type button; its tag is the type. */
	protected View typeView;
	private RadioGroup typeGroup;

	public abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutId runs before every lookup below, so its layout must contain the title bar,
		// loading overlay and feedback form ids.
		setContentView(getLayoutId());
		titleView = findViewById(R.id.css_title_tv);
		findViewById(R.id.css_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		loadingLayout = findViewById(R.id.css_loading_layout);

		categoryId = getIntent().getStringExtra(ServiceConstants.EXTRA_CATEGORY_ID);
		subCategoryId = getIntent().getStringExtra(ServiceConstants.EXTRA_SUB_CATEGORY_ID);
		appendInput = findViewById(R.id.css_feedback_input);
		typeGroup = findViewById(R.id.css_feedback_type);
		// Starts from the button the layout checks; the listener below keeps typeView on the
		// current choice.
		typeView = findViewById(typeGroup.getCheckedRadioButtonId());
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				typeView = findViewById(checkedId);
			}
		});
		findViewById(R.id.css_feedback_add_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			// Only a successful pick that carries data is kept; the content Uri is stored as a
			// string for CServiceApi to open when sending.
			attachments.add(new Attachment(data.getData().toString()));
		}
	}

	protected boolean isLoading() {
		return loading;
	}

	protected void showLoading() {
		loading = true;
		loadingLayout.setVisibility(View.VISIBLE);
	}

	protected void hideLoading() {
		// The early return makes a repeated hideLoading do nothing.
		if (!loading) {
			return;
		}
		loading = false;
		loadingLayout.setVisibility(View.GONE);
	}

	protected void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Checks and returns the type button tagged with the type; an unknown type keeps the checked one. */
	protected View getTypeView(String type) {
		// findViewWithTag matches with equals, so the type string must equal a button's tag
		// exactly, e.g. "2".
		RadioButton view = typeGroup.findViewWithTag(type);
		if (view == null) {
			return typeView;
		}
		view.setChecked(true);
		return view;
	}

	protected void clearAppendForm() {
		// Empties both the text and the attachment list, so a following send starts from nothing.
		appendInput.setText("");
		attachments.clear();
	}

	/** Called after the chat scrolls to its newest message. */
	protected void onChatAppended() {
	}
}
