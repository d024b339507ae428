/*
 * Exercises the shop screen and the flows that add a shop photo, a dish or a new shop, with a
 * logged-in user set up in setUp. A shop screen is reached in one of two ways. shopOne goes
 * through the main screen's gallery. openShop fills MfPreferences.shopItem from a GetShopItem
 * reply and builds HotelActivity with no intent, so the screen reads the shop from that shared
 * field. Adding starts with takePhoto, which hands PhotoSelectActivity a camera result, then goes
 * on through ShopAddActivity's tabs or FoodAddActivity. Results are checked on the refreshed
 * screens and in the last recorded service call.
 */
package com.android.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.skb.model.ShopAddHistoryDao;
import com.android.skb.model.ShopAddHistoryItem;
import com.android.skb.ui.MyGallery;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.xml.GetShopParsing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The shop screen, coupons, chain shops, adding a shop photo, a dish or a shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private Intent main;

	@Before
	public void setUp() {
		TestHost.setUp();
		main = TestHost.launch();
		// the seed's user, logged in
		MfPreferences.userId = 1;
		MfPreferences.userName = "demo@skb.example";
		MfPreferences.sessionId = "s1";
		MfPreferences.nickName = "美食家";
	}

	/** The main screen's announcement 2 opens shop 1. */
	private HotelActivity shopOne() {
		MainActivity start = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		((MyGallery) start.findViewById(R.id.gallery)).performItemClick(null, 1, 1);
		return TestHost.next(start, HotelActivity.class);
	}

	/** What the ten callers do: GetShopItem fills MfPreferences.shopItem, then the shop screen opens. */
	private static HotelActivity openShop(int shopId) throws Exception {
		// The reply is parsed as the app parses it and stored in MfPreferences.shopItem before the
		// activity is built, since the activity gets no intent to carry the shop.
		String xml = new MfAxisWSClient("http://api.skb.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs").submit("GetShopItem", Arrays.asList("cipher", "pubkey", "shopId"),
						Arrays.asList("k", "t", shopId + "", "1"));
		MfPreferences.shopItem = GetShopParsing.parsingArticle(xml);
		return Robolectric.buildActivity(HotelActivity.class).setup().get();
	}

	/** The camera gives the photo screen a small picture, which is then confirmed. */
	private static PhotoSelectActivity takePhoto(PhotoSelectActivity photo) {
		photo.findViewById(R.id.button1).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A small 40 by 30 bitmap is returned under the "data" extra with RESULT_OK, the shape a
		// thumbnail capture result takes.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF2E86C1);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The confirm button must be visible once the result arrives, and only then is it tapped.
		assertEquals(View.VISIBLE, photo.findViewById(R.id.ButtonTitleBarRight).getVisibility());
		photo.findViewById(R.id.ButtonTitleBarRight).performClick();
		return photo;
	}

	@Test
	public void shopShowsItsDetailsDishesAndPhone_andADishOpensTheDishScreen() throws Exception {
		HotelActivity hotel = shopOne();
		assertEquals(MfPreferences.shopItem.article_title, TestHost.text(hotel, R.id.tvShopName));
		assertEquals(MfPreferences.shopItem.address, TestHost.text(hotel, R.id.tvLocation));
		int dishes = MfPreferences.shopItem.foods.size();
		assertTrue(dishes > 0);
		assertEquals("本店美食(" + dishes + ")", TestHost.text(hotel, R.id.tvFoodCount));
		LinearLayout list = hotel.findViewById(R.id.qitameishi);
		assertEquals(dishes, list.getChildCount());
		// The photo strip has one child more than ShopPics; aNewShopPhotoShowsOnTheRefreshedShop
		// relies on the same extra child when it waits for pictures + 2.
		assertEquals(MfPreferences.shopItem.ShopPics.size() + 1,
				((LinearLayout) hotel.findViewById(R.id.shenlinqijing)).getChildCount());

		hotel.findViewById(R.id.tvPhone).performClick();
		Intent dial = shadowOf(hotel).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone label starts a dial intent with a tel: URI rather than placing the call.
		assertEquals("tel:" + MfPreferences.shopItem.article_phonenumber, dial.getDataString());

		list.getChildAt(0).performClick();
		assertEquals(ShakeActivity.class.getName(), TestHost.startedClass(hotel));
		// Tapping the first dish row stores that dish in MfPreferences.foodItem and starts the
		// dish screen.
		assertEquals(MfPreferences.shopItem.foods.get(0).foodId, MfPreferences.foodItem.foodId);
	}

	@Test
	public void couponShowsItsTextAndOpensItsShop() throws Exception {
		HotelActivity hotel = shopOne();
		LinearLayout coupons = hotel.findViewById(R.id.layoutCoupon);
		assertTrue(coupons.getChildCount() > 0);
		String content = MfPreferences.shopItem.coupons.get(0).couponContent;
		int shopId = MfPreferences.shopItem.article_id;
		// shopItem is cleared so that the check after the coupon's right button proves the button
		// loaded the shop again by its id rather than reusing the old object.
		MfPreferences.shopItem = null;
		coupons.getChildAt(0).performClick();

		CouponActivity coupon = TestHost.next(hotel, CouponActivity.class);
		assertEquals(content, TestHost.text(coupon, R.id.couponDesc));
		coupon.findViewById(R.id.ButtonTitleBarRight).performClick();
		HotelActivity again = TestHost.next(coupon, HotelActivity.class);
		assertEquals(shopId, MfPreferences.shopItem.article_id);
		assertEquals(MfPreferences.shopItem.article_title, TestHost.text(again, R.id.tvShopName));
	}

	@Test
	public void chainShopsListTheChainOnceAndOpenAShop() throws Exception {
		HotelActivity hotel = shopOne();
		TextView chain = hotel.findViewById(R.id.tvShopCount);
		assertEquals(View.VISIBLE, chain.getVisibility());
		chain.performClick();
		LinkedActivity linked = TestHost.next(hotel, LinkedActivity.class);
		int size = MfPreferences.getInstance().linkedShops.size();
		assertTrue(size >= 2);
		// A second tap must not add the chain again: the list keeps its size.
		chain.performClick();
		TestHost.next(hotel, LinkedActivity.class);
		assertEquals(size, MfPreferences.getInstance().linkedShops.size());

		ListView list = linked.findViewById(R.id.LVShops);
		assertEquals(size, list.getAdapter().getCount());
		int other = MfPreferences.getInstance().linkedShops.get(1).shopId;
		// Position 1 picks the second chain shop, whose shopId must become the open shop's
		// article_id.
		list.performItemClick(null, 1, 1);
		HotelActivity shop = TestHost.next(linked, HotelActivity.class);
		assertEquals(other, MfPreferences.shopItem.article_id);
		assertEquals(MfPreferences.getInstance().linkedShops.get(1).shopTitle, TestHost.text(shop, R.id.tvShopName));
	}

	@Test
	public void aNewShopPhotoShowsOnTheRefreshedShop() throws Exception {
		HotelActivity hotel = openShop(2);
		int pictures = MfPreferences.shopItem.ShopPics.size();
		hotel.findViewById(R.id.shenlinqijing).performClick();
		PhotoSelectActivity photo = takePhoto(TestHost.next(hotel, PhotoSelectActivity.class));

		HotelActivity refreshed = TestHost.next(photo, HotelActivity.class);
		// The photo is sent with AddShopPic carrying shop id 2 at index 2, after which a refreshed
		// shop screen opens.
		assertEquals("2", TestHost.last("AddShopPic").get(2));
		LinearLayout pics = refreshed.findViewById(R.id.shenlinqijing);
		// The test waits for the strip to reach pictures + 2 children, the extra child plus the
		// new picture, while ShopPics itself grows by one.
		TestHost.until(() -> pics.getChildCount() == pictures + 2);
		assertEquals(pictures + 1, MfPreferences.shopItem.ShopPics.size());
	}

	@Test
	public void aDishAddedFromTheShopShowsOnIt() throws Exception {
		HotelActivity hotel = openShop(2);
		int dishes = MfPreferences.shopItem.foods.size();
		// The bottom layout is the entry for adding a dish; the photo goes to FoodAddActivity, and
		// the dish then leads back to a refreshed shop.
		hotel.findViewById(R.id.layoutBottom).performClick();
		PhotoSelectActivity photo = takePhoto(TestHost.next(hotel, PhotoSelectActivity.class));

		FoodAddActivity food = TestHost.next(photo, FoodAddActivity.class);
		addDish(food, "锅包肉测试", "酸甜酥脆");

		HotelActivity refreshed = TestHost.next(food, HotelActivity.class);
		// The test waits because the refreshed dish list may arrive after the screen opens; only
		// then are the count label and the new name checked.
		TestHost.until(() -> MfPreferences.shopItem.foods.size() == dishes + 1);
		assertEquals("本店美食(" + (dishes + 1) + ")", TestHost.text(refreshed, R.id.tvFoodCount));
		assertTrue(MfPreferences.shopItem.foods.stream().anyMatch(f -> "锅包肉测试".equals(f.foodName)));
	}

	@Test
	public void aDishFromTheDishScreenGoesThroughTheNearbyAndSearchTabs() throws Exception {
		// the dish screen's 探店 opens the photo screen with no extras
		PhotoSelectActivity photo = takePhoto(Robolectric.buildActivity(PhotoSelectActivity.class).setup().get());
		ShopAddActivity add = TestHost.next(photo, ShopAddActivity.class);

		((RadioButton) add.findViewById(R.id.radioButton2)).setChecked(true);
		// Tab 2 is the nearby list; the search below takes its name from MfPreferences.topShops,
		// which is read only after this list has filled.
		ListView near = add.findViewById(R.id.LVNear);
		TestHost.until(() -> near.getAdapter().getCount() > 0);

		((RadioButton) add.findViewById(R.id.radioButton3)).setChecked(true);
		String name = MfPreferences.topShops.get(0).shopTitle;
		((EditText) add.findViewById(R.id.EditTextSearch)).setText(name);
		add.findViewById(R.id.ButtonSearch).performClick();
		ListView found = add.findViewById(R.id.LVSearch);
		TestHost.until(() -> found.getAdapter().getCount() > 0);
		int shopId = MfPreferences.topShops.get(0).shopId;
		// The first search result is expected to be topShops' first shop; picking it opens the
		// dish form for that shop, and CreateFoodItem later sends its id at index 3.
		found.performItemClick(null, 0, 0);

		FoodAddActivity food = TestHost.next(add, FoodAddActivity.class);
		addDish(food, "杀猪菜", "地道");
		// Reached without a shop screen, the finished dish form returns to MainActivity.
		assertEquals(MainActivity.class.getName(), TestHost.startedClass(food));
		assertEquals(shopId + "", TestHost.last("CreateFoodItem").get(3));
	}

	@Test
	public void aShopCreatedInTheFourTabsIsKeptWithItsPhotoThenTheDishForm() throws Exception {
		PhotoSelectActivity photo = takePhoto(Robolectric.buildActivity(PhotoSelectActivity.class).setup().get());
		ShopAddActivity add = TestHost.next(photo, ShopAddActivity.class);
		((RadioButton) add.findViewById(R.id.radioButton4)).setChecked(true);
		fillShop(add, "新开小馆");
		add.findViewById(R.id.BTAddShop).performClick();

		FoodAddActivity food = TestHost.next(add, FoodAddActivity.class);
		int shopId = food.getIntent().getIntExtra("shopId", -1);
		assertTrue(shopId > 0);
		// Index 5 of CreateShop1 carries the photo and is non-empty here, while the form alone
		// sends it empty; the photo is also saved under bmp/shop/ with the new shopId as its name.
		assertTrue(TestHost.last("CreateShop1").get(5).length() > 0);
		assertTrue(new File(MfConstants.SDCARD_PATH + "bmp/shop/" + shopId).exists());
		((RadioButton) add.findViewById(R.id.radioButton1)).setChecked(true);
		ListView history = add.findViewById(R.id.LVHistory);
		ShopAddHistoryItem last = (ShopAddHistoryItem) history.getAdapter().getItem(history.getAdapter().getCount() - 1);
		assertEquals("新开小馆", last.shopName);
		assertEquals(shopId, last.shopId);
	}

	@Test
	public void theAddShopFormAloneCreatesTheShopAndCloses() {
		ShopAddActivity add = addShopForm();
		// With the addShop extra, the tabs are hidden and the form is shown directly.
		assertEquals(View.GONE, add.findViewById(R.id.radiogroup).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.LinearLayout4).getVisibility());
		fillShop(add, "");
		add.findViewById(R.id.BTAddShop).performClick();
		// An empty shop name is refused with this toast.
		assertEquals("饭店名称不能为空", ShadowToast.getTextOfLatestToast());

		fillShop(add, "街角面馆");
		add.findViewById(R.id.BTAddShop).performClick();
		TestHost.until(add::isFinishing);
		assertEquals("街角面馆", TestHost.last("CreateShop1").get(2));
		assertEquals("", TestHost.last("CreateShop1").get(5));
		// The form alone just finishes: no dish form follows, and the shop is still kept in
		// ShopAddHistoryDao.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertTrue(new ShopAddHistoryDao().selects().size() > 0);
	}

	@Test
	public void addingWithoutALoginOpensTheLoginScreen() {
		// With userId -1, tapping add starts LoginActivity instead of creating the shop.
		MfPreferences.userId = -1;
		ShopAddActivity add = addShopForm();
		fillShop(add, "无名店");
		add.findViewById(R.id.BTAddShop).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	/** The nearby-shops screen's 添加: the add-shop form alone. */
	private static ShopAddActivity addShopForm() {
		// The addShop extra with value 0 turns on the form-only layout that
		// theAddShopFormAloneCreatesTheShopAndCloses checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopAddActivity.class).putExtra("addShop", 0);
		return Robolectric.buildActivity(ShopAddActivity.class, intent).setup().get();
	}

	private static void addDish(FoodAddActivity food, String name, String comment) {
		((EditText) food.findViewById(R.id.foodName)).setText(name);
		((EditText) food.findViewById(R.id.foodComment)).setText(comment);
		food.findViewById(R.id.btAddFood).performClick();
	}

	/**
	 * Only the name varies; the address and phone are fixed, so an empty name is the one case that
	 * triggers the refusal toast.
	 */
	private static void fillShop(ShopAddActivity add, String name) {
		((EditText) add.findViewById(R.id.ETShopName)).setText(name);
		((EditText) add.findViewById(R.id.ETShopAddress)).setText("中央大街1号");
		((EditText) add.findViewById(R.id.ETShopPhone)).setText("0451-1234567");
	}
}
