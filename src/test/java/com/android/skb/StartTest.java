/*
 * Robolectric tests drive the app's start, the guide, the main screen's announcements, the city
 * picker, the message notifications and the version check, all against the in-process
 * ServiceReplacement. Before each test, setUp reseeds that replacement, clears its call log and
 * puts a fixed city and a zero position into MfPreferences, so no test sees another's data.
 * Screens are reached through TestHost: WelcomeActivity is built, its started intent is awaited,
 * and the next screen is built from that intent. Checks read the views and the operations recorded
 * by ServiceReplacement.calls, and poll with TestHost.until because the app's requests finish on
 * other threads.
 */
package com.android.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.skb.host.ServiceReplacement;
import com.android.skb.host.ShadowSystemProxyHttpClient;
import com.android.skb.model.AnnounceDao;
import com.android.skb.ui.MyGallery;
import com.android.skb.utils.MfPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The start, the main screen, announcements, city, messages and the version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// TestHost.setUp restarts ServiceReplacement from its seed and clears the recorded calls,
		// so counts read in a test start from that test's own requests.
		TestHost.setUp();
		// These values are set before any screen is built;
		// theCityFollowsThePositionAndTheCityPicked relies on latitude starting at 0 and waits for
		// it to become the GPS fix.
		MfPreferences.getInstance().longitude = 0;
		MfPreferences.getInstance().latitude = 0;
		MfPreferences.cityName = "哈尔滨";
		MfPreferences.cityId = 51;
	}

	/**
	 * Goes through a later run's WelcomeActivity first and builds MainActivity from the intent it
	 * started, so the main screen gets the same extras as in a real start.
	 */
	private static ActivityController<MainActivity> main() {
		return Robolectric.buildActivity(MainActivity.class, TestHost.launch()).setup();
	}

	/**
	 * The resource id the view's current drawable was made from, to be compared with R.drawable
	 * ids.
	 */
	private static int drawn(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstRunRegistersTheDeviceStoresAnnouncementsAndShowsTheGuide() {
		// Measured before the start so the check below only needs the count to grow, not to reach
		// an exact value.
		int registered = ServiceReplacement.calls("SetDevice").size();
		// welcome(false, …) stores isFirstInstall as false, which sends the start down the
		// first-run path to the guide.
		MfWizardActivity wizard = TestHost.next(TestHost.welcome(false, null), MfWizardActivity.class);
		assertTrue(ServiceReplacement.calls("SetDevice").size() > registered);
		assertEquals(7, AnnounceDao.getInstance().getAnnounces().size());
		ImageView picture = wizard.findViewById(R.id.imageview);
		// Each of the four guide pictures must be on screen and must start nothing until it is
		// tapped; the fourth tap is expected to finish the guide.
		for (int page : new int[] { R.drawable.wizard1, R.drawable.wizard2, R.drawable.wizard3, R.drawable.wizard4 }) {
			assertEquals(page, drawn(picture));
			assertNull(shadowOf(wizard).peekNextStartedActivity());
			picture.performClick();
		}
		assertTrue(wizard.isFinishing());
		TestHost.next(wizard, MainActivity.class);
	}

	@Test
	public void laterRunStartedWithAUrlOpensTheMessage() {
		int registered = ServiceReplacement.calls("SetDevice").size();
		// A later run started with the url and ntfId extras a message carries.
		Intent intent = new Intent().putExtra("url", "http://news.example/skb/msg1.html").putExtra("ntfId", "1");
		Intent started = TestHost.started(TestHost.welcome(true, intent));
		assertEquals(MessageWebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://news.example/skb/msg1.html", started.getStringExtra("url"));
		assertEquals("1", started.getStringExtra("ntfId"));
		// No new SetDevice call: a later run does not register the device again.
		assertEquals(registered, ServiceReplacement.calls("SetDevice").size());
	}

	@Test
	public void mainScreenShowsTheCityAndTheAnnouncementsThatAdvanceWhileTheShakePictureBlinks() {
		MainActivity main = main().get();
		assertEquals("哈尔滨", ((Button) main.findViewById(R.id.ButtonTitleBarLeft)).getText().toString());
		MyGallery gallery = main.findViewById(R.id.gallery);
		RadioGroup dots = main.findViewById(R.id.radiogroup);
		assertEquals(7, gallery.getCount());
		assertEquals(7, dots.getChildCount());
		// The dots' ids are expected to equal their positions, as the check for id 1 at gallery
		// position 1 below also assumes.
		assertEquals(0, dots.getCheckedRadioButtonId());
		ImageView shake = main.findViewById(R.id.shake);
		// Waiting for logo2 and then for logo again shows that the picture alternates rather than
		// changing once.
		TestHost.until(() -> drawn(shake) == R.drawable.shake_area_logo2);
		TestHost.until(() -> drawn(shake) == R.drawable.shake_area_logo);
		TestHost.until(() -> gallery.getSelectedItemPosition() == 1 && dots.getCheckedRadioButtonId() == 1);
	}

	@Test
	public void tappingAnAnnouncementCountsTheClickAndOpensItsPageOrItsLink() {
		MainActivity main = main().get();
		MyGallery gallery = main.findViewById(R.id.gallery);
		// Expected target for each of the seven announcement positions; position 5 is an
		// ACTION_VIEW link, so its action is compared instead of a component.
		String[] screens = { AnnounceActivity.class.getName(), HotelActivity.class.getName(),
				ShakeActivity.class.getName(), CouponActivity.class.getName(), TopShopsActivity.class.getName(),
				Intent.ACTION_VIEW, TopShopsActivity.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			// Read before the tap so that until waits for this tap's own AnnounceClick and not an
			// earlier one.
			int clicks = ServiceReplacement.calls("AnnounceClick").size();
			gallery.performItemClick(null, i, i);
			Intent intent = TestHost.started(main);
			assertEquals(screens[i], i == 5 ? intent.getAction() : intent.getComponent().getClassName());
			TestHost.until(() -> ServiceReplacement.calls("AnnounceClick").size() > clicks);
			// The third value of the call is the announcement id, which is expected to be position
			// + 1 (position 0 sends "1").
			assertEquals(String.valueOf(i + 1), TestHost.last("AnnounceClick").get(2));
			switch (i) {
			case 0:
				// Only the first announcement's page is built here, to check its title, text and
				// the 详情 button that leads on to HotelActivity.
				AnnounceActivity page = Robolectric.buildActivity(AnnounceActivity.class, intent).setup().get();
				assertEquals("食客帮上线啦", TestHost.text(page, R.id.MarqueeTextTitleBarCenter));
				assertEquals("欢迎使用食客帮\n摇一摇找美食", TestHost.text(page, R.id.shopDesc));
				Button details = page.findViewById(R.id.ButtonTitleBarRight);
				assertEquals("详情", details.getText().toString());
				details.performClick();
				assertEquals(HotelActivity.class.getName(), TestHost.startedClass(page));
				break;
			case 1:
				// The remaining cases check what the app hands to the target screen: the shop or
				// food item placed in MfPreferences, or the extras and data of the intent.
				assertEquals(1, MfPreferences.shopItem.article_id);
				break;
			case 2:
				assertEquals("春饼卷菜", MfPreferences.foodItem.foodName);
				break;
			case 3:
				assertEquals(1, intent.getIntExtra("couponId", 0));
				break;
			case 4:
				assertEquals("1", intent.getStringExtra("topId"));
				break;
			case 5:
				assertEquals("http://news.example/skb/topic.html", intent.getDataString());
				break;
			default:	// a ranking link without a title
				assertEquals("榜单", intent.getStringExtra("topTitle"));
			}
		}
	}

	@Test
	public void theCityFollowsThePositionAndTheCityPicked() {
		// Set as the last known GPS fix before the main screen is built, so the app can read it
		// when it starts.
		Location dalian = new Location(LocationManager.GPS_PROVIDER);
		dalian.setLongitude(121.614682);
		dalian.setLatitude(38.914003);
		dalian.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, dalian);
		ActivityController<MainActivity> controller = main();
		MainActivity main = controller.get();
		Button city = main.findViewById(R.id.ButtonTitleBarLeft);
		TestHost.until(() -> MfPreferences.getInstance().latitude == 38.914003);
		controller.pause().resume();	// leaving the app and coming back (no screen set isMainResume): GetArea at the new position
		TestHost.until(() -> "大连".equals(city.getText().toString()));

		city.performClick();
		ChangeCityActivity cities = TestHost.next(main, ChangeCityActivity.class);
		ListView list = cities.findViewById(R.id.city_list);
		// Waits for the city list to fill from the service's three seeded areas.
		TestHost.until(() -> list.getCount() == 3);
		assertEquals("大连", TestHost.text(cities, R.id.locate_city));
		// Picking row 2 closes the picker; the pause and resume then apply the choice: the title
		// becomes 北京, the search longitude moves and shakeByLocal is set to 0.
		shadowOf(list).performItemClick(2);
		assertTrue(cities.isFinishing());
		controller.pause().resume();
		assertEquals("北京", city.getText().toString());
		assertEquals(116.407526, MfPreferences.getInstance().longitudeSearch, 1e-6);
		assertEquals(0, MfPreferences.getInstance().shakeByLocal);

		city.performClick();
		ChangeCityActivity locate = TestHost.next(main, ChangeCityActivity.class);
		locate.findViewById(R.id.flush_city).performClick();	// 定位
		// Locating finishes the picker without a further tap, once its area request has returned
		// off the main thread.
		TestHost.until(locate::isFinishing);
		controller.pause().resume();
		// After locating, the title is back to the GPS city and shakeByLocal is 1.
		assertEquals("大连", city.getText().toString());
		assertEquals(1, MfPreferences.getInstance().shakeByLocal);
	}

	@Test
	public void unreadMessagesMarkTheIconAndTheServicePostsANotificationOpeningTheStart() {
		// a device of its own: no other test has read or been sent the messages
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-2");
		MainActivity main = main().get();
		View useful = main.findViewById(R.id.henyouyong);
		// The icon's background changes once the unread count comes back from the service, so it
		// is polled.
		TestHost.until(() -> shadowOf(useful.getBackground()).getCreatedFromResId() == R.drawable.tool_bar_icon1_1);
		assertEquals(NotificationService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		// The boot broadcast is expected to start the same service again; idling the main looper
		// delivers the broadcast to its receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NotificationService.class.getName(),
				shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());

		Robolectric.buildService(NotificationService.class).create();
		// The clock is advanced so the service's timed fetch of a message can run before the
		// notification is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(243));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestHost.until(() -> shadowOf(manager).size() > 0);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("食客帮", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("老昌春饼中央大街店开业啦", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification is expected to open WelcomeActivity, the same start as the
		// launcher.
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	@Config(shadows = ShadowSystemProxyHttpClient.class, instrumentedPackages = "org.apache.http.impl.client")
	public void anotherVersionOffersTheUpdateAndAnUnsignedArchiveIsNotInstalled() {
		// An installed version of 0.9 differs from the service's 1.0, which makes the app offer
		// the update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		MainActivity main = main().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本:1.0", shadowOf(dialog).getTitle().toString());
		// Accepting starts the download of the archive named in GetVersion's Url.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.until(() -> "服务器错误.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ServiceReplacement.calls("GET").contains(List.of("skb-1.0.apk")));	// fetched, refused, deleted
		// Because the archive is refused, no install screen is started and the downloaded file is
		// not left in download_cache.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download_cache/ShiKeBang.apk").exists());
	}
}
