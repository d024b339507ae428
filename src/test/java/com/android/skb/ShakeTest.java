/*
 * Covers getting a dish by shaking the phone or tapping shake, the dish screen with its cached
 * picture, the look history and sharing. setUp adds an accelerometer to the shadow SensorManager
 * before the activity's lifecycle runs, and accelerate feeds readings to its listeners. Each test
 * reads the dish that the reply produced from MfPreferences.foodItem and compares it with what the
 * screens show. It also checks the last recorded GetFoodItem, GetShopItem or GetFoodItems call, or
 * the requests recorded on WXAPIFactory.lastReq and StatusesAPI.posted.
 */
package com.android.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.skb.model.LookHistoryDao;
import com.android.skb.model.LookHistoryItem;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.xml.GetFoodItem;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Shake for a dish, the dish screen, look history and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	private MainActivity main;
	private SensorManager sensors;

	@Before
	public void setUp() {
		TestHost.setUp();
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, TestHost.launch());
		sensors = (SensorManager) start.get().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before setup() so that it already exists while the activity starts;
		// before this, getDefaultSensor would have found no accelerometer to register for.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		main = start.setup().get();
	}

	private ShakeActivity tapShake() {
		main.findViewById(R.id.shake).performClick();
		return TestHost.next(main, ShakeActivity.class);
	}

	/** The dish's picture as the dish screen keeps it, once it is there. */
	private static File cached(GetFoodItem food) {
		// Built the same way the dish screen stores the picture: SDCARD_PATH, then bmp/food/, then
		// the cache name getCacheFileName gives for food.foodPic; the wait ends once the file
		// exists.
		File pic = new File(MfConstants.SDCARD_PATH + "bmp/food/" + MfPreferences.getCacheFileName(food.foodPic));
		TestHost.until(pic::exists);
		return pic;
	}

	private void accelerate(float x, float y, float z) {
		// The main looper clock moves 100 ms before each reading, so consecutive readings arrive
		// at different times rather than at one instant.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { x, y, z }).build());
	}

	@Test
	public void shakingThePhonePlaysSoundAsksForADishAndShowsIt() {
		// A resting reading with gravity on z, then a large jump on all three axes; the test
		// expects this jump to count as a shake that starts the sound, sends GetFoodItem and opens
		// the dish screen.
		accelerate(0, 0, 9.8f);
		accelerate(25, 20, -9.8f);
		assertTrue(main.mediaPlayer.isPlaying());
		ShakeActivity dish = TestHost.next(main, ShakeActivity.class);
		List<String> v = TestHost.last("GetFoodItem");
		MfPreferences prefs = MfPreferences.getInstance();
		assertEquals(prefs.longitude + "", v.get(2));
		assertEquals(prefs.latitude + "", v.get(3));
		assertEquals(MfConstants.getSearchDistance() + "", v.get(4));
		assertEquals("-1", v.get(5));
		assertEquals("-1", v.get(6));
		assertEquals(MfPreferences.device, v.get(7));

		GetFoodItem food = MfPreferences.foodItem;
		// The score label is the name, two spaces, then score times 500 less 1, cut to an int and
		// divided by 100; for example, a score of 0.8 gives (int) 399.0 = 399, shown as 3.99分.
		assertEquals(food.foodName + "  " + (int) (food.score * 500 - 1) / 100.00 + "分", TestHost.text(dish, R.id.tvScore));
		assertEquals(food.shopName, TestHost.text(dish, R.id.hotel));
	}

	@Test
	public void dishScreenCachesPictureRecordsHistoryOpensShopAndAddDish() {
		ShakeActivity dish = tapShake();
		GetFoodItem food = MfPreferences.foodItem;
		// Waiting for the cached picture first makes sure this dish screen has finished loading
		// before a second one is built.
		cached(food);
		// shown again (as the other screens open it): the older row goes
		Robolectric.buildActivity(ShakeActivity.class).setup();
		LookHistoryDao dao = LookHistoryDao.getInstance();
		// getLookHistories(0) is the first page, newest first; the dish is at its top, and
		// getLookHistory counts a single row for it after two showings.
		assertEquals(food.foodId, ((LookHistoryItem) dao.getLookHistories(0).get(0)).foodID);
		assertEquals(1, dao.getLookHistory(food.foodId));

		dish.findViewById(R.id.hotel).performClick();
		// Tapping the shop name starts the shop screen, and GetShopItem carries the dish's shopId
		// at index 2.
		assertEquals(HotelActivity.class.getName(), TestHost.startedClass(dish));
		assertEquals(food.shopId + "", TestHost.last("GetShopItem").get(2));

		dish.findViewById(R.id.tandian).performClick();
		Intent add = TestHost.started(dish);
		assertEquals(PhotoSelectActivity.class.getName(), add.getComponent().getClassName());
		// 探店 starts the photo screen with no extras at all; ShopTest relies on this when it builds
		// PhotoSelectActivity without an intent.
		assertNull(add.getExtras());
	}

	/**
	 * Opens the share dialog, taps one of its buttons, then idles the main looper so that posted
	 * work runs; the dialog returned is the newest one, which for the weibo button is the compose
	 * dialog holding EditTextweiboinfo and btsend.
	 */
	private Dialog share(ShakeActivity dish, int button) {
		dish.findViewById(R.id.lookshare).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void shareReachesWeChatFriendAndTimelineAndWeibo() {
		ShakeActivity dish = tapShake();
		GetFoodItem food = MfPreferences.foodItem;
		File pic = cached(food);

		share(dish, R.id.btWeiXinFriend);
		// Scene 0 is the friend share and scene 1 the timeline share; the text object carries the
		// dish name.
		assertEquals(0, WXAPIFactory.lastReq.scene);
		assertTrue(((WXTextObject) WXAPIFactory.lastReq.message.mediaObject).text.contains(food.foodName));
		share(dish, R.id.btWeiXinGroup);
		assertEquals(1, WXAPIFactory.lastReq.scene);

		Dialog weibo = share(dish, R.id.btWeibo);
		EditText info = (EditText) weibo.findViewById(R.id.EditTextweiboinfo);
		// The compose text is prefilled with the shop name; the test replaces it and checks that
		// the posted text is the edited one.
		assertTrue(info.getText().toString().contains(food.shopName));
		info.setText("好吃的" + food.foodName);
		int posted = StatusesAPI.posted.size();
		weibo.findViewById(R.id.btsend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(posted + 1, StatusesAPI.posted.size());
		// Each entry in StatusesAPI.posted holds the status text at index 0 and the picture path
		// at index 1, here the file found by cached().
		String[] status = StatusesAPI.posted.get(posted);
		assertEquals("好吃的" + food.foodName, status[0]);
		assertEquals(pic.getPath(), status[1]);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// signed out in the user centre, the dish screen still open: the next share signs in again, posting its own text
		MfPreferences.userId = 1;
		main.findViewById(R.id.henyouyong).performClick();
		TestHost.next(main, UserCenterActivity.class).findViewById(R.id.btLogout).performClick();
		weibo = share(dish, R.id.btWeibo);
		((EditText) weibo.findViewById(R.id.EditTextweiboinfo)).setText("又吃了" + food.foodName);
		weibo.findViewById(R.id.btsend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The new status lands at posted + 1, right after the first one, and carries the text
		// typed this time.
		assertEquals("又吃了" + food.foodName, StatusesAPI.posted.get(posted + 1)[0]);
	}

	@Test
	public void lookHistoryListsPagesClearsAndOpensADish() {
		ShakeActivity dish = tapShake();
		LookHistoryDao dao = LookHistoryDao.getInstance();
		// The history is emptied first so that only the twelve rows below exist.
		dao.deletes();
		for (int i = 0; i < 12; i++) {
			LookHistoryItem item = new LookHistoryItem();
			// foodID cycles from 1 to 7, so the inserts are 1,2,3,4,5,6,7,1,2,3,4,5.
			item.foodID = i % 7 + 1;
			dao.insert(item);
		}
		dish.findViewById(R.id.lookhistory).performClick();
		LookHistoryActivity history = TestHost.next(dish, LookHistoryActivity.class);
		// Newest first, the order is 5,4,3,2,1,7,6,5,4,3,2,1; the first page holds ten of these,
		// sent comma-joined at index 2 of GetFoodItems, and repeated ids stay as separate rows.
		assertEquals("5,4,3,2,1,7,6,5,4,3", TestHost.last("GetFoodItems").get(2));
		ListView list = (ListView) history.findViewById(R.id.lookListView);
		LookHistoryActivity.SeparatorAdapter rows = (LookHistoryActivity.SeparatorAdapter) ((HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter();
		assertEquals(10, rows.getCount());
		assertEquals(5, rows.getItem(0).foodId);

		// 更多 fetches the remaining two ids, "2,1", which brings the adapter to 12 rows.
		history.findViewById(R.id.BTMore).performClick();
		TestHost.until(() -> rows.getCount() == 12);
		assertEquals("2,1", TestHost.last("GetFoodItems").get(2));
		list.performItemClick(null, list.getCount() - 1, 0); // the footer row, 更多 hidden: opens nothing

		// Position 1 is the second row, food 4, so no header precedes the rows; tapping it stores
		// that dish and opens the dish screen.
		list.performItemClick(null, 1, 1);
		ShakeActivity shown = TestHost.next(history, ShakeActivity.class);
		assertEquals(MfPreferences.foodItem.shopName, TestHost.text(shown, R.id.hotel));
		assertEquals(4, MfPreferences.foodItem.foodId);

		// The title bar's right button asks for confirmation; pressing the positive button clears
		// both the adapter and the DAO.
		history.findViewById(R.id.ButtonTitleBarRight).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getCount());
		assertTrue(dao.getLookHistories(0).isEmpty());
	}

	@Test
	public void errorReplyToAShakeShowsTheServersTextAndResetsTheFilters() {
		// A taste filter of 9 is expected to draw an error reply with code 9012; the wait ends
		// when searchTaste is reset to -1, the sign that the reply has been handled.
		MfPreferences.getInstance().searchTaste = 9;
		main.findViewById(R.id.shake).performClick();
		TestHost.until(() -> MfPreferences.getInstance().searchTaste == -1);
		assertEquals(9012, MfPreferences.foodItem.code);
		assertEquals(MfPreferences.foodItem.error, ShadowToast.getTextOfLatestToast());
		assertFalse(MfPreferences.foodItem.error.isEmpty());
		// No screen is started; the error is shown only as the server's own text in a toast.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}
