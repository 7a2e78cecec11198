/*
 * Robolectric tests that open each screen with the intent a host app would send, then drive it
 * through clicks, text and the back key. Each test gets a fresh CServiceServer loaded from
 * stubs/data.json with CServiceApi pointed at it, so data changed in one test never reaches the
 * next. Requests run on other threads and answer through the main looper. So every step that sends
 * one is followed by await, which idles the looper until the loading overlay hides. Assertions
 * check the text and visibility of views as well as the server's stored data and counters.
 */
package com.zaldavan.sdk.cservice;

import static com.zaldavan.sdk.R.id.*;
import static com.zaldavan.sdk.cservice.b.ServiceConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.zaldavan.sdk.cservice.activity.*;
import com.zaldavan.sdk.cservice.c.CServiceApi;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.CServiceServer;

/** Starts each screen from its intent, as a host app does, against the server stand-in with stubs/data.json. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private CServiceServer server;

	@Before
	public void startServer() throws Exception {
		// A new copy per test, because several tests change stored questions and ratings.
		server = new CServiceServer("stubs/data.json");
		// The address is static, so every test sets it again; the failure test points it
		// elsewhere.
		CServiceApi.setServerUrl(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, so any request sent while
		// starting is already on its way when await begins.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		await(activity);
		return activity;
	}

	private static ReommendListActivity list() {
		return start(ReommendListActivity.class, new Intent());
	}

	private static RecommendDetailActvity faq(String id) {
		return start(RecommendDetailActvity.class, new Intent().putExtra(EXTRA_FAQ_ID, id));
	}

	private static DetailActivity question(long id, boolean fromNotification) {
		return start(DetailActivity.class, new Intent().putExtra(EXTRA_QUESTION_ID, id).putExtra(EXTRA_FROM_NOTIFICATION, fromNotification));
	}

	/** Runs the main looper until the screen's loading overlay is gone, five seconds at most. */
	private static void await(Activity activity) {
		View loading = activity.findViewById(css_loading_layout);
		// The limit keeps an unanswered request from hanging the test. The do-while idles at least
		// once, so callbacks already posted still run when the overlay starts hidden.
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		await(activity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static String row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// Asks the adapter for a fresh row, so the check does not depend on which rows the
		// ListView has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	/** The question with the id as the stand-in holds it now; stubs/data.json numbers them from 1. */
	private JSONObject stored(int id) throws JSONException {
		// Works only while questions sit in id order without gaps; the new-question test appends
		// id 6 at index 5.
		return server.data.getJSONArray("questions").getJSONObject(id - 1);
	}

	private static void assertRated(Activity activity) {
		assertEquals("This question is solved. Thanks for your rating!", text(activity, css_question_detail_hint));
		assertEquals(View.GONE, visibility(activity, css_question_detail_left_btn));
		assertEquals("New feedback", text(activity, css_bottom_right_btn_tv));
	}

	private static void assertResult(Activity activity, String action, long id) {
		click(activity, css_title_back);
		assertEquals(17, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(action, result.getStringExtra(EXTRA_RESULT_ACTION));
		assertEquals(id, result.getLongExtra(EXTRA_RESULT_QUESTION_ID, 0));
	}

	private static boolean back(Activity activity) {
		// Sends the key straight to onKeyDown; the result tells whether the screen used the back
		// key itself instead of leaving.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void faqListShowsTitlesSearchesAndOpensTappedOne() {
		ReommendListActivity activity = list();
		ListView list = activity.findViewById(css_recommend_list);
		// The default locale gives English titles, and the data holds two FAQs.
		assertEquals(2, list.getCount());
		assertEquals("How to reset my password", row(activity, css_recommend_list, 0));
		EditText input = activity.findViewById(css_title_search);
		// The spaces and capitals check that the search still finds "Refunds".
		input.setText("  REFUND ");
		// No await here, so back is pressed while the search request may still be running; await
		// follows it.
		activity.findViewById(css_title_search_confirm).performClick();
		assertTrue(back(activity));
		await(activity);
		assertEquals("Refunds", row(activity, css_recommend_list, 0));
		// Tapping the built row runs FaqListAdapter's listener, which must start the detail screen
		// with the FAQ's string id.
		list.getAdapter().getView(0, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecommendDetailActvity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra(EXTRA_FAQ_ID));
	}

	@Test
	public void emptyResultShowsNoDataBlankIsIgnoredClearingReloads() {
		ReommendListActivity activity = list();
		ListView list = activity.findViewById(css_recommend_list);
		EditText input = activity.findViewById(css_title_search);
		input.setText("nothing like it");
		click(activity, css_title_search_confirm);
		assertEquals(0, list.getCount());
		// An empty result must show the list's empty view with "No data".
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals("No data", ((TextView) list.getEmptyView()).getText());
		// Blank text alone, without confirm, is expected to reload the full list, which await
		// waits for.
		input.setText(" ");
		await(activity);
		assertEquals(2, list.getCount());
		// Confirming blank text must send nothing, so the overlay stays hidden with no await.
		activity.findViewById(css_title_search_confirm).performClick();
		assertEquals(View.GONE, visibility(activity, css_loading_layout));
	}

	@Test
	public void faqDetailHidesEmptyAnswerRatesAndCloses() {
		RecommendDetailActvity activity = faq("2");
		assertEquals("How do I get a refund?", text(activity, css_question_zh_tv));
		// The answer view is expected to be gone for FAQ 2, as its English answer comes back
		// empty.
		assertEquals(View.GONE, visibility(activity, css_answer_zh_tv));
		click(activity, css_unhappy);
		assertEquals("Thanks for your rating!", text(activity, css_hint));
		assertEquals(View.GONE, visibility(activity, css_bottom_btn_ll));
		// The unhappy button rates the FAQ not useful, counted once under "2:false".
		assertEquals(Integer.valueOf(1), server.faqRatings.get("2:false"));
		click(activity, css_title_back);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void simplifiedChinese() {
		assertEquals("如何重置密码", row(list(), css_recommend_list, 0));
		assertEquals("点击“忘记密码”。", text(faq("1"), css_answer_zh_tv));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalChinese() {
		assertEquals("如何重設密碼", row(list(), css_recommend_list, 0));
		assertEquals("點擊「忘記密碼」。", text(faq("1"), css_answer_zh_tv));
	}

	@Test
	public void questionShowsChatAndAppendAndSolvedWhenReplied() {
		DetailActivity activity = question(2, false);
		assertEquals(View.VISIBLE, visibility(activity, css_detail_container));
		// Content and attachment name joined by a newline, as ChatAdapter builds the row.
		assertEquals("I was charged twice.\nreceipt.png", row(activity, css_question_chat_listview, 0));
		assertEquals("We have refunded one charge.", row(activity, css_question_chat_listview, 1));
		assertEquals(View.GONE, visibility(activity, css_question_detail_hint));
		assertEquals("Follow up", text(activity, css_bottom_left_btn_tv));
		assertEquals("Solved", text(activity, css_bottom_right_btn_tv));
	}

	@Test
	public void bottomBarFollowsStatus() {
		// Questions 1, 3 and 5 cover the three bar states: hidden, asking for a rating, and
		// already rated.
		assertEquals(View.GONE, visibility(question(1, false), css_question_detail_bottom_ll));
		DetailActivity unrated = question(3, false);
		assertEquals("Are you satisfied with the answer?", text(unrated, css_question_detail_hint));
		assertEquals("Not satisfied", text(unrated, css_bottom_left_btn_tv));
		assertEquals("Satisfied", text(unrated, css_bottom_right_btn_tv));
		assertRated(question(5, false));
	}

	@Test
	public void appendSendsFollowUpWithImageAndShowsItAsAsk() throws Exception {
		DetailActivity activity = question(2, false);
		View panel = activity.findViewById(append_question_rl);
		click(activity, css_question_detail_left_btn);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The add-image button must start an ACTION_GET_CONTENT pick; receiveResult then returns a
		// temp file's Uri through onActivityResult as if the user chose it.
		click(activity, css_feedback_add_image);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File image = File.createTempFile("shot", ".png");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		((EditText) activity.findViewById(css_feedback_input)).setText(" Still charged ");
		// The text is sent trimmed and the three file bytes Base64-encoded; the checks below
		// follow them into the server's data and files map.
		click(activity, css_feedback_append);

		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("Still charged\n" + image.getName(), row(activity, css_question_chat_listview, 2));
		assertEquals("appended", stored(2).getString("status"));
		assertEquals(image.getName(), stored(2).getJSONArray("chats").getJSONObject(2).getJSONArray("attachments").get(0));
		assertArrayEquals(new byte[] {1, 2, 3}, server.files.get(image.getName()));

		// The remaining steps check both ways to close the follow-up panel: the close button and
		// the back key.
		click(activity, css_question_detail_left_btn);
		click(activity, css_append_close);
		assertEquals(View.GONE, panel.getVisibility());
		click(activity, css_question_detail_left_btn);
		assertTrue(back(activity));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void solvedSwitchesToRatingAndSolvedReplacesViewed() throws Exception {
		// Opened as from a notification, so the result stays "viewed" unless marking solved
		// replaces it.
		DetailActivity activity = question(2, true);
		click(activity, css_question_detail_right_btn);
		assertEquals(STATUS_SOLVED, stored(2).getString("status"));
		assertEquals("Satisfied", text(activity, css_bottom_right_btn_tv));
		assertResult(activity, RESULT_ACTION_SOLVED, 2);
	}

	@Test
	public void happyRatesSolvedAndUnhappyRatesClosed() throws Exception {
		// Question 3 is rated satisfied with the right button and question 4 unsatisfied with the
		// left; both end in the rated state.
		DetailActivity solved = question(3, false);
		click(solved, css_question_detail_right_btn);
		assertTrue(stored(3).getBoolean("satisfied"));
		assertRated(solved);
		DetailActivity closed = question(4, false);
		click(closed, css_question_detail_left_btn);
		assertTrue(stored(4).getBoolean("evaluated"));
		assertFalse(stored(4).getBoolean("satisfied"));
		assertRated(closed);
	}

	@Test
	public void newFeedbackAsksNewQuestionAndOpensIt() throws Exception {
		DetailActivity rated = question(5, false);
		// On a rated question the right button is "New feedback": it finishes the screen and
		// starts FeedBackActivity, whose intent the test replays.
		click(rated, css_question_detail_right_btn);
		assertTrue(rated.isFinishing());
		FeedBackActivity form = start(FeedBackActivity.class, shadowOf(rated).getNextStartedActivity());
		// Clicking the button tagged "2" makes it typeView, so "2" is sent as the type.
		form.findViewById(css_feedback_type).findViewWithTag("2").performClick();
		((EditText) form.findViewById(css_feedback_input)).setText("Where is my order?");
		click(form, css_feedback_append);

		// Five questions are stored, so the new one gets id 6.
		JSONObject created = stored(6);
		assertEquals(STATUS_SUBMITTED, created.getString("status"));
		assertEquals("2", created.getString("type"));
		assertEquals("Where is my order?", created.getJSONArray("chats").getJSONObject(0).getString("content"));
		// The string id "6" must arrive as a long extra.
		assertEquals(6, shadowOf(form).getNextStartedActivity().getLongExtra(EXTRA_QUESTION_ID, 0));
		assertTrue(form.isFinishing());
	}

	@Test
	public void fromNotificationReturnsViewed() {
		assertResult(question(1, true), RESULT_ACTION_VIEWED, 1);
	}

	@Test
	public void failedCallsHideLoadingAndToastTheirCode() throws Exception {
		// Id 99 is not stored, so the server answers 404 and the screen toasts that code.
		DetailActivity missing = question(99, false);
		assertEquals(View.GONE, visibility(missing, css_loading_layout));
		assertEquals("Request failed (error 404)", ShadowToast.getTextOfLatestToast());

		// Stopping this server before use makes the connection fail, which CServiceApi reports as
		// ERROR_NETWORK, -1.
		CServiceServer down = new CServiceServer("stubs/data.json");
		CServiceApi.setServerUrl(down.url());
		down.stop();
		ReommendListActivity activity = list();
		assertEquals(View.GONE, visibility(activity, css_loading_layout));
		assertEquals("Request failed (error -1)", ShadowToast.getTextOfLatestToast());
	}
}
