/*
 * Robolectric tests of the quick-search category pages, the shop, coupon and ranking lists, the
 * newest dishes and an announcement link. main() sets the position in MfPreferences, launches
 * MainActivity and waits until the city name has resolved. Each test then clicks through the
 * screens and reads list rows by building adapter views, which it compares with the request values
 * that ServiceReplacement records. The last two tests check that a screen's rows still open their
 * own shop after another request has refilled the shared lists in MfPreferences.
 */
package com.android.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.skb.host.ServiceReplacement;
import com.android.skb.model.AnnounceItem;
import com.android.skb.ui.MyGallery;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.xml.FastseekItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Quick search, the shop, coupon and ranking lists, newest dishes. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * A position that the tests expect to resolve to 哈尔滨.
	 */
	private static final double HRB_LNG = 126.637527, HRB_LAT = 45.778143;

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	/** The launcher's start (wizard already seen) to the main screen, placed at the position; waits for its city. */
	private static MainActivity main(double lng, double lat, String city) {
		MfPreferences.getInstance().longitude = lng;
		MfPreferences.getInstance().latitude = lat;
		// Cleared, so the wait below can't pass on a city left over from an earlier test.
		MfPreferences.cityName = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestHost.launch()).setup().get();
		TestHost.until(() -> city.equals(MfPreferences.cityName));
		return main;
	}

	private static FastseekActivity fastseek() {
		MainActivity main = main(HRB_LNG, HRB_LAT, "哈尔滨");
		main.findViewById(R.id.fastseek).performClick();
		return TestHost.next(main, FastseekActivity.class);
	}

	private static GridView page(Activity screen) {
		LinearLayout line = screen.findViewById(R.id.flingLayout);
		// The first child of flingLayout is a FlingGallery, and its first child is the category
		// page currently shown.
		return (GridView) ((FlingGallery) line.getChildAt(0)).getChildAt(0);
	}

	private static void tapCategory(Activity screen, int type) {
		GridView grid = page(screen);
		for (int i = 0; i < grid.getCount(); i++) {
			// Searches only the page on screen and taps the first category with that shopType. The
			// test fails if the page has none.
			if (((FastseekItem) grid.getItemAtPosition(i)).shopType == type) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		fail("no category of type " + type);
	}

	private static void fling(View view) {
		long t = SystemClock.uptimeMillis();
		// Four events 10 ms apart: DOWN at x 250, MOVE at 200 and 120, and UP at 40. That is a 210
		// px leftward swipe in 30 ms, all at y 100.
		float[] xs = { 250, 200, 120, 40 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 100, 0));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row as the screen's list draws it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so the text reflects the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static void search(Activity screen, String words) {
		((EditText) screen.findViewById(R.id.EditTextSearch)).setText(words);
		screen.findViewById(R.id.ButtonSearch).performClick();
	}

	/** Taps the row and checks that the shop screen starts with the shop that row shows. */
	private static void opensShop(Activity screen, ListView list, int position, int titleId) {
		String title = text(row(list, position), titleId);
		// Cleared, so the check below shows that the click itself set the shop.
		MfPreferences.shopItem = null;
		list.performItemClick(null, position, position);
		assertEquals(HotelActivity.class.getName(), TestHost.startedClass(screen));
		assertEquals(title, MfPreferences.shopItem.article_title);
	}

	private static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<>();
		// Footer rows are subtracted, so only data rows are read.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(text(row(list, i), titleId));
		}
		return titles;
	}

	@Test
	public void quickSearchPagesTheCategoriesAndOpensACategorysShops() {
		int counted = ServiceReplacement.calls("moduleAccess").size();
		FastseekActivity fs = fastseek();
		assertEquals("1", TestHost.last("GetDirectShopsType").get(0));
		// The first moduleAccess request after the count carries "0".
		assertEquals("0", ServiceReplacement.calls("moduleAccess").get(counted).get(0));
		// Six categories per page, rounded up. 8 categories give (8 + 5) / 6 = 2 pages, and 13
		// give 3.
		int pages = (MfPreferences.fastSeek.size() + 5) / 6;
		TextView pageNo = fs.findViewById(R.id.fastpage);
		assertEquals("1/" + pages, pageNo.getText().toString());
		assertEquals(Math.min(6, MfPreferences.fastSeek.size()), page(fs).getCount());

		fling((View) page(fs).getParent());
		assertEquals("2/" + pages, pageNo.getText().toString());
		tapCategory(fs, 1); // 中餐, on the page flung to
		FastseekShopActivity shops = TestHost.next(fs, FastseekShopActivity.class);
		// The GetShops request carries the tapped type, 1, at position 4.
		assertEquals("1", TestHost.last("GetShops").get(4));
		ListView list = shops.findViewById(R.id.fastseekShops);
		assertEquals(3, titles(list, R.id.FSShopTitle).size());
		View first = row(list, 0);
		assertEquals("老昌春饼", text(first, R.id.FSShopTitle)); // the nearest first
		assertTrue(text(first, R.id.FSShopDistance).matches("约\\d+米"));
		opensShop(shops, list, 0, R.id.FSShopTitle);
		// The footer is the last row. Tapping it starts no shop screen, which a later opensShop
		// would otherwise catch.
		list.performItemClick(null, list.getCount() - 1, 0); // the footer row opens nothing

		search(shops, "中央大街");
		TestHost.until(() -> titles(list, R.id.FSShopTitle).size() == 1);
		assertEquals("老昌春饼中央大街店", titles(list, R.id.FSShopTitle).get(0));

		fs.findViewById(R.id.ButtonTitleBarRight).performClick(); // 搜菜
		TestHost.next(fs, NewestFoodsActivity.class);
	}

	@Test
	public void couponCategoryListsShopsWithCoupons() {
		FastseekActivity fs = fastseek();
		tapCategory(fs, 100);
		FastseekYHActivity yh = TestHost.next(fs, FastseekYHActivity.class);
		assertEquals("2", TestHost.last("GetDirectShopsType").get(0));
		assertEquals("1/1", TestHost.text(yh, R.id.fastpage));
		tapCategory(yh, 2); // 代金券
		FastseekCouponActivity coupons = TestHost.next(yh, FastseekCouponActivity.class);
		// The tapped coupon type, 2, is sent at position 4.
		assertEquals("2", TestHost.last("GetCoupons").get(4));
		ListView list = coupons.findViewById(R.id.LVShops);
		assertEquals(List.of("小肥羊火锅"), titles(list, R.id.TVShopTitle));
		assertTrue(text(row(list, 0), R.id.TVShopDistance).matches("\\d+米以内"));
		opensShop(coupons, list, 0, R.id.TVShopTitle);
		list.performItemClick(null, list.getCount() - 1, 0); // the footer row opens nothing

		int asked = ServiceReplacement.calls("GetCoupons").size();
		coupons.findViewById(R.id.BTMore).performClick();
		TestHost.until(() -> ServiceReplacement.calls("GetCoupons").size() > asked);
		assertEquals("2", TestHost.last("GetCoupons").get(6)); // the next page starts after the one row

		search(coupons, "不存在的店"); // no match: the nearby shops refill the shared list, the rows stay
		TestHost.next(coupons, NOResultShopActivity.class);
		// The row still opens the shop it shows, even though the no-result search refilled the
		// shared list.
		opensShop(coupons, list, 0, R.id.TVShopTitle);
	}

	@Test
	public void rankingCategoryOpensTheRankingListWithItsSearch() {
		FastseekActivity fs = fastseek();
		tapCategory(fs, 20);
		TopShopsActivity top = TestHost.next(fs, TopShopsActivity.class);
		assertEquals("1", TestHost.last("GetNearTopShopList").get(2));
		ListView list = top.findViewById(R.id.LVShops);
		assertEquals(4, titles(list, R.id.TVShopTitle).size());
		assertTrue(text(row(list, 0), R.id.TVShopDistance).matches("\\d+米以内"));
		list.performItemClick(null, list.getCount() - 1, 0); // the footer row opens nothing

		search(top, "火锅");
		TestHost.until(() -> titles(list, R.id.TVShopTitle).size() == 1);
		// The search word is sent at position 7.
		assertEquals("火锅", TestHost.last("SearchNearTopShopList").get(7));
		opensShop(top, list, 0, R.id.TVShopTitle);
	}

	@Test
	public void searchBoxRefusesAnEmptyNameAndFallsBackToNearbyShops() {
		FastseekActivity fs = fastseek();
		int asked = ServiceReplacement.calls("GetShops").size();
		search(fs, "");
		assertEquals("请输入要查询的店铺名称", ShadowToast.getTextOfLatestToast());
		// An empty name shows a toast and sends no GetShops request.
		assertEquals(asked, ServiceReplacement.calls("GetShops").size());

		search(fs, "不存在的店");
		NOResultShopActivity near = TestHost.next(fs, NOResultShopActivity.class);
		// The fallback nearby search sends "9" at position 4.
		assertEquals("9", TestHost.last("GetShops").get(4));
		assertEquals("在快搜内没有搜索到您要找的店铺", TestHost.text(near, R.id.TVText1));
		ListView list = near.findViewById(R.id.FSShops);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(text(row(list, 0), R.id.FSShopDistance).matches("约\\d+米"));
		opensShop(near, list, 0, R.id.FSShopTitle);
		search(near, "火锅"); // the quick-search list it opens refills the shared list
		TestHost.next(near, FastseekShopActivity.class);
		opensShop(near, list, 0, R.id.FSShopTitle);

		near.findViewById(R.id.addShop).performClick();
		assertEquals(ShopAddActivity.class.getName(), TestHost.startedClass(near));
	}

	@Test
	public void quickSearchInAnotherCityListsTheNearbyShops() {
		// A position that resolves to 大连. There, quick search goes straight to a shop list titled
		// 附近 instead of the category pages.
		MainActivity main = main(121.614682, 38.914003, "大连");
		main.findViewById(R.id.fastseek).performClick();
		FastseekShopActivity shops = TestHost.next(main, FastseekShopActivity.class);
		assertEquals("附近", TestHost.text(shops, R.id.MarqueeTextTitleBarCenter));
		ListView list = shops.findViewById(R.id.fastseekShops);
		assertEquals("大连海鲜馆", text(row(list, 0), R.id.FSShopTitle));
	}

	@Test
	public void newestDishesPageSearchAndOpenADish() {
		MainActivity main = main(HRB_LNG, HRB_LAT, "哈尔滨");
		main.findViewById(R.id.gengxinbang).performClick();
		NewestFoodsActivity foods = TestHost.next(main, NewestFoodsActivity.class);
		ListView list = foods.findViewById(R.id.ListView);
		assertEquals("马迭尔冰棍", text(row(list, 0), R.id.foodName)); // the newest first
		assertTrue(text(row(list, 1), R.id.distance).matches("\\d+米以内"));

		View more = foods.findViewById(R.id.BTMore);
		more.performClick();
		TestHost.until(() -> more.getVisibility() == View.GONE); // 7 dishes: no page from 21 on
		assertEquals("21", TestHost.last("GetNewFoods").get(2));
		list.performItemClick(null, list.getCount() - 1, 0); // the footer row, 更多 hidden: opens nothing

		search(foods, "春饼");
		// Waits for two data rows plus the footer rows.
		TestHost.until(() -> list.getAdapter().getCount() == 2 + list.getFooterViewsCount());
		assertEquals("春饼", TestHost.last("SearchNewestFoods").get(2));
		assertTrue(text(row(list, 0), R.id.foodName).contains("春饼"));

		MfPreferences.foodItem = null;
		list.performItemClick(null, 0, 0);
		assertEquals(ShakeActivity.class.getName(), TestHost.startedClass(foods));
		assertEquals(text(row(list, 0), R.id.foodName), MfPreferences.foodItem.foodName);
	}

	@Test
	public void aRankingLinkInTheAnnouncementsOpensTheRankingList() {
		MainActivity main = main(HRB_LNG, HRB_LAT, "哈尔滨");
		MyGallery gallery = main.findViewById(R.id.gallery);
		for (int i = 0; i < gallery.getCount(); i++) {
			AnnounceItem item = (AnnounceItem) gallery.getItemAtPosition(i);
			// The first announcement with type 1 and linkType 4 is used. Its linkId is sent at
			// position 2 of GetNearTopShopList, and its title becomes the title of the ranking
			// screen.
			if (item.type == 1 && item.linkType == 4) {
				gallery.performItemClick(null, i, i);
				TopShopsActivity top = TestHost.next(main, TopShopsActivity.class);
				assertEquals(item.linkId, TestHost.last("GetNearTopShopList").get(2));
				assertEquals(item.title, TestHost.text(top, R.id.MarqueeTextTitleBarCenter));
				assertEquals(4, titles(top.findViewById(R.id.LVShops), R.id.TVShopTitle).size());
				return;
			}
		}
		fail("no ranking link among the announcements");
	}

	/** The coupon categories' answer is judged by the coupon list it fills, not by the quick-search list. */
	@Test
	public void couponCategoriesOpenByTheirOwnList() {
		FastseekActivity fs = fastseek();
		MfPreferences.fastSeek = new ArrayList<>(); // the quick-search list is empty now; the coupon one will not be
		tapCategory(fs, 100);
		TestHost.next(fs, FastseekYHActivity.class);
	}

	/** A tapped row opens the shop it shows, though another request has refilled MfPreferences.topShops. */
	@Test
	public void aRowOpensItsOwnShopAfterAnotherListRefilledTheSharedOne() {
		FastseekActivity fs = fastseek();
		tapCategory(fs, 2);
		FastseekShopActivity shops = TestHost.next(fs, FastseekShopActivity.class);
		// Opening the ranking list from the category screen refills the shared list while the shop
		// screen opened above is still alive.
		tapCategory(fs, 20); // the ranking list refills the shared list
		TopShopsActivity top = TestHost.next(fs, TopShopsActivity.class);
		opensShop(shops, shops.findViewById(R.id.fastseekShops), 0, R.id.FSShopTitle);

		search(fs, "马迭尔"); // and a search refills it again
		TestHost.next(fs, FastseekShopActivity.class);
		// The ranking screen's first row still opens its own shop after the search refilled the
		// shared list.
		opensShop(top, top.findViewById(R.id.LVShops), 0, R.id.TVShopTitle);
	}
}
