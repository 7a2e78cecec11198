/*
 * Lists FAQ entries from the server, with a search box in the title bar. onCreate loads the list
 * with an empty key, the search button reloads it with a trimmed non-empty query, and emptying the
 * box reloads it with an empty key again. Each response replaces the adapter's items, and tapping
 * an entry opens RecommendDetailActvity with that entry's id. The loading flag drives the overlay
 * and blocks the back key while a request is in flight.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.a.FaqListAdapter;
import com.zaldavan.sdk.cservice.b.ServiceConstants;
import com.zaldavan.sdk.cservice.c.CServiceApi;
import com.zaldavan.sdk.cservice.c.ResultCallback;
import com.zaldavan.sdk.cservice.d.FaqItem;
import com.zaldavan.sdk.cservice.j.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class ReommendListActivity extends BaseActivity implements FaqListAdapter.ItemClickListener {

	private ListView listView;
	private LinearLayout loadingLayout;
	private FaqListAdapter adapter;
	private boolean loading;
	private RelativeLayout titleBack;
	private EditText searchInput;
	private LinearLayout searchLayout;

	private TextView searchButton;

	private List<FaqItem> faqItems;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.css_activity_reommend_list);
		initView();
		loadFaqList("");
	}

	private void initView(){
		listView=findViewById(R.id.css_recommend_list);
		// Runs before the adapter is set, so the list already has its empty view when the first
		// result arrives.
		setEmptyView(listView);
		loadingLayout=findViewById(R.id.css_loading_layout);

		titleBack=findViewById(R.id.css_title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		searchLayout=findViewById(R.id.rl_title_search);
		searchLayout.setVisibility(View.VISIBLE);
		searchInput=findViewById(R.id.css_title_search);

		searchButton=findViewById(R.id.css_title_search_confirm);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String targetStr=searchInput.getText().toString().trim();
				// A blank or all-space query is ignored rather than sent.
				if(TextUtils.isEmpty(targetStr)){
					return;
				}
				loadFaqList(targetStr);
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(TextUtils.isEmpty(searchInput.getText().toString().trim())){
						loadFaqList("");
				}
			}
		});

		adapter=new FaqListAdapter(this,this);
		listView.setAdapter(adapter);

	}
	/**
	 * Adds a full-size "no data" text over the content and registers it as the list's empty view,
	 * so the list shows it whenever the adapter has no items.
	 */
	private void setEmptyView(ListView listView){
	// set empty view
	TextView tv=new TextView(this);
	tv.setText(getResources().getString(R.string.css_text_nodata));
	tv.setGravity(Gravity.CENTER);
	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addContentView(tv,params);
		listView.setEmptyView(tv);
	}
	private void search() {
		showLoading();
		String key = searchInput.getText().toString().trim().toLowerCase();
		List<FaqItem> searchData = new ArrayList<>();
		if(faqItems != null && !faqItems.isEmpty()){
			for(FaqItem item:faqItems){
				if(LanguageUtil.getLanguage(this) == LanguageUtil.Language.ZHSIMPLE){
					if(item.titleSimplified.contains(key))
						searchData.add(item);
				}else if(LanguageUtil.getLanguage(this) == LanguageUtil.Language.ZHTrandition){
					if(item.titleTraditional.contains(key)){
						searchData.add(item);
					}
				}else if(item.titleEnglish.toLowerCase().contains(key))
						searchData.add(item);

				}
			}

		hideLoading();
		if(searchData.isEmpty()){
			Toast.makeText(this,getResources().getString(R.string.css_text_search_noresult),Toast.LENGTH_SHORT).show();
			return;

		}
		adapter.setItems(searchData);
	}


	/**
	 * Asks the server for entries matching key; onCreate and a cleared search box pass an empty
	 * key. Each call starts a new request, and the result is kept in faqItems and handed to the
	 * adapter.
	 */
	private void loadFaqList(String key){
		showLoading();
		CServiceApi.getFaqList( key , new ResultCallback<List<FaqItem>>(){

			@Override
			public void onSuccess(final List<FaqItem> result) {
				ReommendListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						faqItems=result;
						adapter.setItems(result);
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
	private void showLoading(){
		loading=true;
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when no request is running, so a second call leaves the overlay alone.
	 */
	private void hideLoading(){
		if(!loading)
			return;
		loading=false;
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Back is swallowed while loading, so the page can't be left during a request. Other keys, and
	 * back when idle, get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(loading && keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}

		return super.onKeyDown(keyCode,event);
	}


	/**
	 * Called by FaqListAdapter for a tapped row. Only the entry id is passed, and the detail page
	 * fetches the rest itself.
	 */
	@Override
	public void onItemClick(int position, FaqItem faqItem) {
		Intent i=new Intent(this,RecommendDetailActvity.class);
		i.putExtra(ServiceConstants.EXTRA_FAQ_ID,faqItem.id);
		startActivity(i);
	}
}
