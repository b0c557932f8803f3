/*
 * Tests of the car, goods and line searches: forms fill their spinners from the stored lists,
 * areas are chosen in the area picker and returned as text plus ids, and results show as rows with
 * call and detail buttons. Filtering is also checked directly by starting result screens with
 * hand-built Intents, bypassing the forms.
 */
package com.obledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obledor.common.SelectArea;
import com.obledor.search.SearchCarActivity;
import com.obledor.search.SearchCarResult;
import com.obledor.search.SearchGoodActivity;
import com.obledor.search.SearchGoodResult;
import com.obledor.search.SearchLineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {
	/** Installs the app: its first start, whose login screen is left aside. */
	@Before
	public void install() {
		next(launch());
	}

	private static void clickItem(ListView lv, int position) {
		// Idling first lets the list lay out its children; the position doubles as the item id.
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the area field of the place group, picks a province and (city >= 0) one of its cities, and goes back. */
	private static String pickArea(Activity form, int field, String place, int province, int city) throws Exception {
		click(form, field);
		// The form's request must carry the expected place extra.
		Intent request = next(form);
		assertEquals(place, request.getStringExtra("place"));
		SelectArea sa = start(request);
		clickItem(sa.pListView, province);
		// A negative city index returns the province alone.
		if (city >= 0) {
			clickItem(sa.cListView, city);
		}
		click(sa, R.id.button_back);
		// The picker's result is handed back explicitly; the form shows the chosen name in the
		// tapped field.
		shadowOf(form).receiveResult(request, shadowOf(sa).getResultCode(), shadowOf(sa).getResultIntent());
		return text(form, field);
	}

	/** Runs the form's search and returns the result screen, which must list exactly one row. */
	private static Activity searchOne(Activity form, int button) throws Exception {
		// Idles first so work the form posted while opening has run before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		click(form, button);
		Activity result = start(next(form));
		assertEquals(1, ((ListView) result.findViewById(R.id.resultlist)).getAdapter().getCount());
		return result;
	}

	/**
	 * The row's go button starts the detail screen, which is then opened from that Intent.
	 */
	private static Activity detail(Activity result, View row) throws Exception {
		row.findViewById(R.id.item_bt_go).performClick();
		return start(next(result));
	}

	/** Binds a result row and returns its view. */
	private static View row(Activity result, int position) {
		ListView lv = (ListView) result.findViewById(R.id.resultlist);
		// getView with no recycled view builds and binds a fresh row, whether or not it is on
		// screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String dialled(Activity a, View v, int id) {
		// Taps the row's call view and returns the dial Intent's data.
		v.findViewById(id).performClick();
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
	}

	@Test
	public void findCarFromHomeTab() throws Exception {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.Button_find_car);
		SearchCarActivity sc = start(next(main));
		Spinner length = (Spinner) sc.findViewById(R.id.sc_carlength);
		Spinner type = (Spinner) sc.findViewById(R.id.sc_cartype);
		// Position 0 holds a label, so three lengths give a count of 4 and the last value sits at
		// 3.
		assertEquals(4, length.getCount());
		assertEquals("车辆长度", length.getItemAtPosition(0));
		assertEquals("9.6米", length.getItemAtPosition(3));
		assertEquals("厢式车", type.getItemAtPosition(1));
		// Province 0 with its city 0 gives both names joined by " - ", and fromid takes the city's
		// id.
		assertEquals("广东 - 广州", pickArea(sc, R.id.sc_fromposition, "ztdestination", 0, 0));
		assertEquals("4", sc.fromid);
		type.setSelection(1);
		type(sc, R.id.sc_carlicense, "粤A");

		Activity result = searchOne(sc, R.id.sc_bt_search);
		View r = row(result, 0);
		assertEquals("粤A12345", text(r, R.id.item_carlicense));
		assertEquals("广州-南京", text(r, R.id.item_taget));
		assertEquals("tel:13900000001", dialled(result, r, R.id.item_makecall));
		Activity detail = detail(result, r);
		assertEquals("广东 - 广州", text(detail, R.id.scd_fromposition));
		assertEquals("江苏 - 南京", text(detail, R.id.scd_toposition));
		assertEquals("张三", text(detail, R.id.scd_carowner));
		assertEquals("回程车", text(detail, R.id.scd_remark));
		assertEquals("2026-12-01", text(detail, R.id.scd_pubdate));
	}

	@Test
	public void findGoodsWithSwappedAreas() throws Exception {
		SearchGoodActivity sg = open(SearchGoodActivity.class);
		assertEquals(3, ((Spinner) sg.findViewById(R.id.sg_cartype)).getCount());
		assertEquals("广东 - 深圳", pickArea(sg, R.id.sg_fromposition, "ztdestination", 0, 1));
		assertEquals("江苏", pickArea(sg, R.id.sg_toposition, "nativeplace", 1, -1));
		// Swapping exchanges texts and ids together: fromid gets the province id picked for the
		// destination and toid the city id.
		click(sg, R.id.sg_bt_swposition);
		assertEquals("江苏", text(sg, R.id.sg_fromposition));
		assertEquals("广东 - 深圳", text(sg, R.id.sg_toposition));
		assertEquals("102", sg.fromid);
		assertEquals("5", sg.toid);
		((Spinner) sg.findViewById(R.id.sg_carlength)).setSelection(1);
		((Spinner) sg.findViewById(R.id.sg_cartype)).setSelection(1);

		Activity result = searchOne(sg, R.id.sg_bt_search);
		View r = row(result, 0);
		assertEquals("钢材", text(r, R.id.item_good));
		assertEquals("江苏 - 南京", text(r, R.id.item_fromposition));
		assertEquals("广东 - 深圳", text(r, R.id.item_toposition));
		assertEquals("tel:13700000002", dialled(result, r, R.id.item_makecall));
		Activity detail = detail(result, r);
		assertEquals("钢材", text(detail, R.id.sgd_title));
		assertEquals("江苏 - 南京", text(detail, R.id.sgd_fromposition));
		assertEquals("散装", text(detail, R.id.sgd_packing));
		assertEquals("13700000002", text(detail, R.id.sgd_mobile));
	}

	@Test
	public void findLineByAreaCompanyAndAddress() throws Exception {
		SearchLineActivity sl = open(SearchLineActivity.class);
		// A province without a city shows only its own name.
		assertEquals("广东", pickArea(sl, R.id.sl_fromposition, "ztdestination", 0, -1));
		type(sl, R.id.sl_companyname, "顺达");
		type(sl, R.id.sl_address, "白云");

		Activity result = searchOne(sl, R.id.sl_bt_search);
		View r = row(result, 0);
		assertEquals("广州顺达物流", text(r, R.id.item_companyname));
		assertEquals("广东 - 广州", text(r, R.id.item_fromposition));
		assertEquals("江苏 - 南京", text(r, R.id.item_toposition));
		assertEquals("300元/吨", text(r, R.id.item_heavyprice));
		assertEquals("tel:13600000001", dialled(result, r, R.id.item_bt_makecall));
	}

	private static int cars(String from, String to, String type, String length) {
		// Mirrors the extras a car search form sends; a null area drops that filter, and the label
		// values of type and length stand for any.
		Intent i = new Intent().putExtra("sc_fromposition", from).putExtra("sc_toposition", to)
				.putExtra("sc_cartype", type).putExtra("sc_carlength", length).putExtra("sc_carlicense", "");
		SearchCarResult result = open(SearchCarResult.class, i);
		return ((ListView) result.findViewById(R.id.resultlist)).getAdapter().getCount();
	}

	@Test
	public void areaFilterTakesAProvinceWithItsCitiesOrOneCity() {
		// Each call gives area ids and filter values directly and counts the rows; with no filters
		// all three rows are listed.
		assertEquals(3, cars(null, null, "车辆类型", "车辆长度"));
		assertEquals(2, cars("1", null, "车辆类型", "车辆长度"));
		assertEquals(1, cars("5", null, "车辆类型", "车辆长度"));
		assertEquals(1, cars(null, "1", "车辆类型", "车辆长度"));
		assertEquals(1, cars("1", null, "平板车", "6.8米"));
	}

	@Test
	public void searchMatchingNothingSaysSoAndClosesOnOk() throws Exception {
		// Both searches match no rows; each result screen shows the empty message and closes on
		// its positive button.
		Intent[] searches = {new Intent(RuntimeEnvironment.getApplication(), SearchCarResult.class)
				.putExtra("sc_fromposition", "8").putExtra("sc_cartype", "高栏车"),
				new Intent(RuntimeEnvironment.getApplication(), SearchGoodResult.class).putExtra("sg_fromposition", "9")};
		for (Intent i : searches) {
			Activity result = start(i);
			assertEquals("没有搜索到记录", dialog());
			assertFalse(result.isFinishing());
			tap(AlertDialog.BUTTON_POSITIVE);
			assertTrue(result.isFinishing());
		}
	}

	@Test
	public void areaPickerReturnsTheLastProvinceWithoutAnEarlierCity() {
		// A city is chosen, then another province, then one without cities: the last province wins
		// and the earlier city is dropped from the result.
		SelectArea sa = open(SelectArea.class, new Intent().putExtra("place", "ztdestination"));
		clickItem(sa.pListView, 0);
		clickItem(sa.cListView, 0);
		clickItem(sa.pListView, 1);
		assertEquals("江苏", text(sa, R.id.sa_sel));
		clickItem(sa.pListView, 3);
		assertEquals("上海", text(sa, R.id.sa_sel));
		// Province 3 has no cities, so the city list empties.
		assertEquals(0, sa.cListView.getAdapter().getCount());
		click(sa, R.id.button_back);
		// The result carries both the name and the id of the area shown.
		assertEquals("上海", shadowOf(sa).getResultIntent().getStringExtra("ar_name"));
		assertEquals("9", shadowOf(sa).getResultIntent().getStringExtra("ar_id"));
	}

	@Test
	public void rowsToAnAreaNotInTheListsShowNoName() throws Exception {
		SearchLineActivity sl = open(SearchLineActivity.class);
		// This address matches a row whose destination area is absent from the lists, so that
		// field binds as empty text.
		type(sl, R.id.sl_address, "西湖区 文三路");
		View r = row(searchOne(sl, R.id.sl_bt_search), 0);
		assertEquals("杭州宏远物流", text(r, R.id.item_companyname));
		assertEquals("浙江 - 杭州", text(r, R.id.item_fromposition));
		assertEquals("", text(r, R.id.item_toposition));
	}
}
