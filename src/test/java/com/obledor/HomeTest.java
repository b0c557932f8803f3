/*
 * Tests of the main screen: tab switching, the shipment request form and its checks, the web pages
 * opened with the stored login, and the buttons that lead to the not-yet-open notice. Form sends
 * are checked on the server through AppServer.data, and refusals through the message of the last
 * dialog shown.
 */
package com.obledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.Spinner;
import android.widget.TextView;

import appserver.AppServer;

import com.obledor.common.Common;
import com.obledor.member.DiaocheActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
	/** Installs the app: its first start, whose login screen is left aside. */
	@Before
	public void install() {
		// next consumes the login Intent the first start leaves, so later next(main) calls see
		// only what the test itself starts.
		next(launch());
	}

	/** The root view of the tab fragment that is shown. */
	private static View shownTab(MainActivity main) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		View shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Hidden tab fragments stay in the content frame; a second visible child fails the
				// test, so at most one tab may show.
				assertNull(shown);
				shown = content.getChildAt(i);
			}
		}
		return shown;
	}

	private static boolean hasText(View v, String text) {
		// A TextView matches only on its exact text; any other view that is not a group gives
		// false.
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void switchTabsShowsOneFragmentAndHighlightsItsTab() {
		loggedIn("zhangsan", "123456");
		MainActivity main = open(MainActivity.class);
		View home = shownTab(main);
		assertNotNull(home.findViewById(R.id.Button_find_car));
		int[] tabs = {R.id.tab_upgrade, R.id.tab_friends, R.id.tab_mine};
		// Each entry is a view expected in the matching tab; 0 marks the friends tab, which is
		// checked only for being shown.
		int[] views = {R.id.t2_web_url, 0, R.id.button_login};
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			View shown = shownTab(main);
			assertTrue(views[i] == 0 || shown.findViewById(views[i]) != null);
			// The chosen tab has a background and the home tab none, so the test relies on
			// unselected tabs having no background.
			assertNotNull(main.findViewById(tabs[i]).getBackground());
			assertNull(main.findViewById(R.id.tab_home).getBackground());
		}
		click(main, R.id.tab_home);
		// assertSame shows the home fragment's view is kept and shown again rather than inflated
		// anew.
		assertSame(home, shownTab(main));
		assertNotNull(main.findViewById(R.id.tab_home).getBackground());
		assertNull(main.findViewById(R.id.tab_mine).getBackground());
	}

	@Test
	public void friendsTabShowsItsLayout() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.tab_friends);
		assertTrue(hasText(shownTab(main), "还没有好友"));
	}

	/**
	 * Opens a fresh form from the home screen, fills every first-page field and moves on; the same
	 * activity then shows page two.
	 */
	private static DiaocheActivity diaochePage2(MainActivity main) throws Exception {
		click(main, R.id.Button_goods);
		DiaocheActivity dc = start(next(main));
		type(dc, R.id.dc_goods_contact, "陈先生");
		// The ampersand in the goods name must reach the server whole, which
		// shipmentRequestThreePages checks in the stored row.
		type(dc, R.id.dc_goods_name, "桌椅&柜子");
		type(dc, R.id.dc_goods_num, "12");
		type(dc, R.id.dc_goods_add_at, "广州市天河区");
		type(dc, R.id.dc_goods_add_to, "南京市鼓楼区");
		type(dc, R.id.dc_lx_mobile, "13712345678");
		click(dc, R.id.dc_bt_ok1);
		return dc;
	}

	@Test
	public void shipmentRequestThreePages() throws Exception {
		DiaocheActivity dc = diaochePage2(open(MainActivity.class));
		Spinner length = (Spinner) dc.findViewById(R.id.dc_need_car_length);
		assertEquals(3, length.getCount());
		// Three lengths come from the lists loaded at install; index 2 is the value later checked
		// as need_car_length.
		length.setSelection(2);
		assertEquals(3, ((Spinner) dc.findViewById(R.id.dc_pay_type)).getCount());
		// Each tap turns a switch on from off, so money and taxation are sent as 1 while the
		// untouched insurance switch is sent as 0.
		click(dc, R.id.dc_is_collection_money);
		click(dc, R.id.dc_is_contain_taxation);

		click(dc, R.id.dc_bt_sel_date);
		Activity sd = start(next(dc));
		CalendarView cv = (CalendarView) sd.findViewById(R.id.sd_date);
		// The listener is read from private fields by reflection so the test can fire a day change
		// directly.
		CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(
				ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
		// CalendarView months start at 0, so the month passed as 2 shows as 3 in the form;
		// choosing a day finishes the picker.
		picked.onSelectedDayChange(cv, 2024, 2, 7);
		assertTrue(sd.isFinishing());
		shadowOf(dc).receiveResult(sd.getIntent(), shadowOf(sd).getResultCode(), shadowOf(sd).getResultIntent());
		assertEquals("2024-3-7", text(dc, R.id.dc_senddate));
		type(dc, R.id.dc_goods_valid_time, "3天");
		click(dc, R.id.dc_bt_ok2);

		assertEquals("信息已登记,客服会尽快联系您", dialog());
		// The second-page button is no longer found, so the form has left its input pages.
		assertNull(dc.findViewById(R.id.dc_bt_ok2));
		List<Map<String, String>> kept = AppServer.data.get("shipment");
		// Shipments are kept in arrival order, so the last entry is the one this test sent.
		Map<String, String> last = kept.get(kept.size() - 1);
		assertEquals("桌椅&柜子", last.get("goods_name"));
		assertEquals("13712345678", last.get("cellphone"));
		assertEquals("9.6米", last.get("need_car_length"));
		assertEquals("3天", last.get("goods_valid_time"));
		assertEquals("1", last.get("is_collection_money"));
		assertEquals("0", last.get("is_collection_insure"));
		assertEquals("1", last.get("is_collection_taxation"));
	}

	@Test
	public void shipmentRequestRequiredFieldsInOrder() throws Exception {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.Button_goods);
		DiaocheActivity dc = start(next(main));
		int[] fields = {R.id.dc_goods_contact, R.id.dc_goods_name, R.id.dc_goods_num, R.id.dc_goods_add_at, R.id.dc_goods_add_to};
		String[] says = {"联系人不能为空", "货物名不能为空", "数量不能为空", "发货地址不能为空", "送货地址不能为空"};
		// Fields are filled one per loop in form order; each press must name the first still-empty
		// field and keep page one shown.
		for (int i = 0; i < fields.length; i++) {
			click(dc, R.id.dc_bt_ok1);
			assertEquals(says[i], dialog());
			assertNotNull(dc.findViewById(R.id.dc_bt_ok1));
			type(dc, fields[i], "x");
		}
		// A second, fully filled form reaches page two, where the date and then the validity are
		// checked before sending.
		dc = diaochePage2(main);
		click(dc, R.id.dc_bt_ok2);
		assertEquals("发货时间不能为空", dialog());
		type(dc, R.id.dc_senddate, "2024-3-7");
		click(dc, R.id.dc_bt_ok2);
		assertEquals("有效时间不能为空", dialog());
		assertNotNull(dc.findViewById(R.id.dc_bt_ok2));
	}

	@Test
	public void shipmentRequestWithoutCarListsAsksForTheLength() throws Exception {
		Common con = new Common(RuntimeEnvironment.getApplication());
		// With the enum table empty the length spinner has no entries, so length becomes the
		// failing check although date and validity are filled.
		con.db.delete("zt_enum", null, null);
		con.close();
		DiaocheActivity dc = diaochePage2(open(MainActivity.class));
		assertEquals(0, ((Spinner) dc.findViewById(R.id.dc_need_car_length)).getCount());
		type(dc, R.id.dc_senddate, "2024-3-7");
		type(dc, R.id.dc_goods_valid_time, "3天");
		click(dc, R.id.dc_bt_ok2);
		assertEquals("车长不能为空", dialog());
	}

	@Test
	public void shipmentRequestNotSentShowsNoConfirmation() throws Exception {
		DiaocheActivity dc = diaochePage2(open(MainActivity.class));
		type(dc, R.id.dc_senddate, "2024-3-7");
		type(dc, R.id.dc_goods_valid_time, "3天");
		// The path changes after the form opened, so the failure shows the form reads it when
		// sending.
		serverDown();
		click(dc, R.id.dc_bt_ok2);
		assertEquals("信息写入失败", dialog());
		// The first page's button is found again, so a failed send returns the form to page one.
		assertNotNull(dc.findViewById(R.id.dc_bt_ok1));
	}

	@Test
	public void slipSwitchesFlipTheirFlags() throws Exception {
		DiaocheActivity dc = diaochePage2(open(MainActivity.class));
		click(dc, R.id.dc_is_collection_insure);
		// The flag follows the switch as 1 or 0 on each tap; the money flag stays 0 because it was
		// never tapped.
		assertEquals(1, dc.bf_is_collection_insure);
		click(dc, R.id.dc_is_collection_insure);
		assertEquals(0, dc.bf_is_collection_insure);
		click(dc, R.id.dc_is_collection_insure);
		assertEquals(1, dc.bf_is_collection_insure);
		assertEquals(0, dc.bf_is_collection_money);
	}

	@Test
	public void addInformationOpensTheUsersPage() throws Exception {
		// The ampersand and space test URL encoding: & becomes %26 and a space %20 in the loaded
		// address.
		loggedIn("zhangsan", "12&34 56");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.Button_info);
		Activity wa = start(next(main));
		assertEquals("新增信息", text(wa, R.id.rn_regnew));
		assertEquals("http://127.0.0.1:7000/app/archives_add.php?userid=zhangsan&pwd=12%2634%2056",
				shadowOf((WebView) wa.findViewById(R.id.web_url)).getLastLoadedUrl());
	}

	@Test
	public void hotSpotsBackStepsThroughPagesThenButtonCloses() throws Exception {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.Button_hot_pot);
		Activity wa = start(next(main));
		assertEquals("物流热点", text(wa, R.id.rn_regnew));
		WebView web = (WebView) wa.findViewById(R.id.web_url);
		String first = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://www.logistics-portal.example/a/weixin/", first);
		// the shadow WebView loads nothing: the pages go into its history as a real one's would
		shadowOf(web).pushEntryToHistory(first);
		// The page client keeps the link inside the WebView, making it the last loaded URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, first + "news.html");
		assertEquals(first + "news.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(first + "news.html");
		// With a page to go back to, back goes back one page and onKeyDown reports the key as
		// consumed.
		assertTrue(wa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// After that goBack, a full down-and-up back press finishes the screen instead.
		wa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(wa.isFinishing());
		click(main, R.id.Button_hot_pot);
		wa = start(next(main));
		click(wa, R.id.button_back);
		assertTrue(wa.isFinishing());
	}

	@Test
	public void featuresNotYetOpenShowTheWarning() throws Exception {
		MainActivity main = open(MainActivity.class);
		int[] buttons = {R.id.Button_goods_ins, R.id.Button_cert_level, R.id.Button_enq_price, R.id.Button_bit_price,
				R.id.Button_cont, R.id.Button_find_goods_1};
		// nextClass consumes each Intent, so every button's press is checked on its own.
		for (int b : buttons) {
			click(main, b);
			assertEquals(".webaccess.WarningActivity", nextClass(main));
		}
		click(main, R.id.Button_cont);
		Activity warning = start(next(main));
		assertTrue(hasText(warning.findViewById(android.R.id.content), "此功能尚未开通，敬请期待。"));
		click(warning, R.id.button_back);
		assertTrue(warning.isFinishing());
	}

	@Test
	public void updateTabLoadsTheUsersEditPage() {
		loggedIn("zhangsan", "12&34 56");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.tab_upgrade);
		assertEquals("http://127.0.0.1:7000/app/info_edit.php?userid=zhangsan&pwd=12%2634%2056",
				shadowOf((WebView) main.findViewById(R.id.t2_web_url)).getLastLoadedUrl());
	}

	@Test
	public void loggedOutAddInformationAndUpdateTabRefuse() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.Button_info);
		assertEquals("用户未登录，不能新增信息", dialog());
		// Without a stored login both actions only show a dialog: nothing is started and the tab's
		// WebView loads no page.
		assertNull(next(main));
		click(main, R.id.tab_upgrade);
		assertEquals("用户未登录，不能进行更新操作", dialog());
		assertNull(shadowOf((WebView) main.findViewById(R.id.t2_web_url)).getLastLoadedUrl());
	}
}
