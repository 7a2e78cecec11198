/*
 * Base screen that reports a failed server call as a short toast, with the code formatted into
 * css_string_error.
 */
package com.zaldavan.sdk.cservice.activity;

import android.app.Activity;
import android.widget.Toast;

import com.zaldavan.sdk.R;

public class BaseActivity extends Activity {

	/** Toasts that a server call failed, with its code. */
	protected void showError(int code) {
		Toast.makeText(this, getString(R.string.css_string_error, code), Toast.LENGTH_SHORT).show();
	}
}
