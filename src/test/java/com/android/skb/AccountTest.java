/*
 * Robolectric tests of the account flows, driven only through screens and shared state. Each test
 * starts MainActivity from the intent TestHost.launch gives and clicks through the screens.
 * TestHost.next fetches the screen a click started, and TestHost.until waits for replies that
 * arrive on background threads. The checks look at views, the static fields of MfPreferences, and
 * the request values that ServiceReplacement records for each service method, read through calls
 * and TestHost.last.
 */
package com.android.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.skb.host.ServiceReplacement;
import com.android.skb.utils.MfPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 账户：很有用、登录、注册、个人中心、他人主页、消息页 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The launch intent is built once per test and reused for every MainActivity that henYouYong
	 * builds.
	 */
	private Intent start;

	@Before
	public void setUp() {
		TestHost.setUp();
		start = TestHost.launch();
	}

	/** 主界面点“很有用”，返回它打开的界面 */
	private <T extends Activity> T henYouYong(int userId, Class<T> screen) {
		// Set before MainActivity is built. -1 means nobody is logged in, which sends the click to
		// LoginActivity instead of the user centre.
		MfPreferences.userId = userId;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// Clears earlier started intents, so TestHost.next sees only what this click starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.henyouyong).performClick();
		return TestHost.next(main, screen);
	}

	/** 已登录用户的个人中心，等五组数据到齐 */
	private UserCenterActivity centre(int userId) {
		UserCenterActivity centre = henYouYong(userId, UserCenterActivity.class);
		// Groups 0 to 4 hold follows, dishes, shops, favourites and messages, as the clicks below
		// show. The wait ends once the message group has rows.
		TestHost.until(() -> list(centre).getExpandableListAdapter().getChildrenCount(4) > 0);
		return centre;
	}

	private static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.ExpandableListView);
	}

	/** 在个人中心点第 group 组里名为 name 的一行 */
	private static void clickRow(UserCenterActivity centre, int group, String name) {
		ExpandableListView list = list(centre);
		// Expanded first, because getFlatListPosition maps only children that are visible.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(group, row(list, group, name))), 0);
	}

	/** 第 group 组里名为 name 的一行的位置，没有则 -1 */
	private static int row(ExpandableListView list, int group, String name) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			// Builds a fresh child view for each row and compares the text of its first child, so
			// rows have to be ViewGroups that start with a TextView.
			if (name.equals(text(adapter.getChildView(group, c, false, null, list)))) {
				return c;
			}
		}
		return -1;
	}

	private static String text(android.view.View row) {
		return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void henYouYongOpensLoginWithoutUserElseUserCentre() {
		henYouYong(-1, LoginActivity.class);
		// After the click, the latest moduleAccess request carries "2" as its first value.
		assertEquals("2", TestHost.last("moduleAccess").get(0));
		henYouYong(1, UserCenterActivity.class);
	}

	@Test
	public void loginKeepsTheUserAndOpensTheUserCentre() {
		LoginActivity login = henYouYong(-1, LoginActivity.class);
		type(login, R.id.etUserName, "demo@skb.example");
		type(login, R.id.etPassword, "123456");
		login.findViewById(R.id.btLogin).performClick();
		assertEquals(UserCenterActivity.class.getName(), TestHost.startedClass(login));
		assertTrue(login.isFinishing());
		assertEquals(1, MfPreferences.userId);
		assertEquals("美食家", MfPreferences.nickName);
		assertEquals("demo@skb.example", MfPreferences.userName);
		assertEquals("123456", MfPreferences.password);
		assertTrue(MfPreferences.avatar.startsWith("http://pic.example"));
		assertFalse(MfPreferences.sessionId.isEmpty());
		assertFalse(MfPreferences.uuId.isEmpty());
		// The stored preferences keep userId but not the password, although MfPreferences.password
		// holds it in memory.
		SharedPreferences kept = login.getSharedPreferences("ShiKeBang", Context.MODE_PRIVATE);
		assertEquals(1, kept.getInt("userId", -1));
		assertFalse(kept.contains("password"));
	}

	@Test
	public void refusedLoginShowsWhyAndKeepsNoUser() {
		LoginActivity login = henYouYong(-1, LoginActivity.class);
		login.findViewById(R.id.btLogin).performClick();
		assertEquals("请输入用户邮箱.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etUserName, "demo@skb.example");
		login.findViewById(R.id.btLogin).performClick();
		assertEquals("请输入密码.", ShadowToast.getTextOfLatestToast());
		// Counted after the two empty-field clicks, so the check below shows that the wrong
		// password sent exactly one Login request.
		int calls = ServiceReplacement.calls("Login").size();
		type(login, R.id.etPassword, "wrong");
		login.findViewById(R.id.btLogin).performClick();
		TestHost.until(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(calls + 1, ServiceReplacement.calls("Login").size());
		assertEquals(-1, MfPreferences.userId);
		assertFalse(login.isFinishing());
		// The failed login starts no screen and leaves the login screen open.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerAfterReadingTheTerms() {
		LoginActivity login = henYouYong(-1, LoginActivity.class);
		login.findViewById(R.id.ButtonTitleBarRight).performClick();
		RegisterActivity register = TestHost.next(login, RegisterActivity.class);
		register.findViewById(R.id.btContact).performClick();
		MfContract terms = TestHost.next(register, MfContract.class);
		assertTrue(TestHost.text(terms, R.id.tvContract).startsWith("食客帮用户使用协议"));
		type(register, R.id.etEmail, "new@skb.example");
		type(register, R.id.etPassword, "pw");
		type(register, R.id.etNickName, "新人");
		// The terms box is unticked here, so registration is refused. The cbContract click below
		// ticks it.
		register.findViewById(R.id.btRegister).performClick();
		assertEquals("注册用户必须同意服务条款.", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.cbContract).performClick();
		register.findViewById(R.id.btRegister).performClick();
		TestHost.until(register::isFinishing);
		assertEquals("谢谢，注册成功.", ShadowToast.getTextOfLatestToast());
		// Values 2 to 5 of the CreateUser request are the email, the password, the nickname and 1.
		assertEquals("[new@skb.example, pw, 新人, 1]", TestHost.last("CreateUser").subList(2, 6).toString());
	}

	@Test
	public void userCentreShowsTheServiceDataAndItsRowsOpenDishShopAndMessage() {
		// The header reads the nickname from MfPreferences, so it is set before the screen opens.
		MfPreferences.nickName = "美食家";
		UserCenterActivity centre = centre(1);
		assertEquals("美食家", TestHost.text(centre, R.id.userName));
		ExpandableListAdapter adapter = list(centre).getExpandableListAdapter();
		// The dish count in the header equals the number of rows in group 1.
		assertEquals(String.valueOf(adapter.getChildrenCount(1)), TestHost.text(centre, R.id.numberFoods));
		assertEquals("1", TestHost.text(centre, R.id.numberFriends));
		assertEquals(2, adapter.getChildrenCount(4));
		// The hint row at the top of the follows group opens nothing.
		clickRow(centre, 0, "***长按可取消关注***");
		assertNull(shadowOf(centre).getNextStartedActivity());

		clickRow(centre, 1, "春饼卷菜");
		assertEquals(ShakeActivity.class.getName(), TestHost.startedClass(centre));
		assertEquals("春饼卷菜", MfPreferences.foodItem.foodName);
		clickRow(centre, 2, "小肥羊火锅");
		assertEquals(HotelActivity.class.getName(), TestHost.startedClass(centre));
		assertEquals("小肥羊火锅", MfPreferences.shopItem.article_title);
		clickRow(centre, 4, "新店上线");
		Intent message = shadowOf(centre).getNextStartedActivity();
		// The message row passes its page url and ntfId as extras. The MessageWebActivity built
		// from that same intent shows the title and the content.
		assertEquals(MessageWebActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("http://news.example/skb/msg1.html", message.getStringExtra("url"));
		assertEquals("1", message.getStringExtra("ntfId"));
		MessageWebActivity page = Robolectric.buildActivity(MessageWebActivity.class, message).setup().get();
		assertEquals("新店上线", TestHost.text(page, R.id.ntfTitle));
		assertEquals("老昌春饼中央大街店开业啦", TestHost.text(page, R.id.ntfContent));
	}

	@Test
	public void longPressRemovesAFollowAndAFavourite() {
		UserCenterActivity centre = centre(1);
		ExpandableListView list = list(centre);
		longPress(centre, 0, "吃货小王");
		// Waits until the row is gone from the rebuilt adapter. The RemoveFollows request carries
		// 1 and 2 at positions 1 and 2.
		TestHost.until(() -> row(list, 0, "吃货小王") < 0);
		assertEquals("[1, 2]", TestHost.last("RemoveFollows").subList(1, 3).toString());
		longPress(centre, 3, "马迭尔冰棍");
		TestHost.until(() -> row(list, 3, "马迭尔冰棍") < 0);
		// 5 is the food id that the link food:5 resolves to 马迭尔冰棍 in the message test.
		assertEquals("[1, 5, 1]", TestHost.last("RemoveFavorite").subList(1, 4).toString());
		// 重新打开，服务端也已删除
		assertEquals(-1, row(list(centre(1)), 0, "吃货小王"));
	}

	private static void longPress(UserCenterActivity centre, int group, String name) {
		ExpandableListView list = list(centre);
		// Long-clicks child 0 of a freshly built row view rather than a list item, then confirms
		// the removal with the dialog's positive button.
		ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(group, row(list, group, name), false, null, list);
		row.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void avatarFromTheCameraIsUploadedAnEmptyGalleryPickIsNotAndLogoutForgetsTheUser() {
		UserCenterActivity centre = centre(1);
		centre.findViewById(R.id.userIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 相册没给出图：不上传
		Intent gallery = shadowOf(centre).getNextStartedActivityForResult().intent;
		int uploads = ServiceReplacement.calls("setAvatar").size();
		// The empty gallery result arrives after uploads was counted, so the uploads + 1 check
		// below shows that it sent no setAvatar request.
		shadowOf(centre).receiveResult(gallery, Activity.RESULT_OK, null);
		centre.findViewById(R.id.userIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// Cleared, so the wait below ends only when the upload reply sets a new avatar URL.
		MfPreferences.avatar = null;
		shadowOf(centre).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		TestHost.until(() -> MfPreferences.avatar != null);
		assertTrue(MfPreferences.avatar.startsWith("http://pic.example"));
		assertEquals("1", TestHost.last("setAvatar").get(0));
		assertEquals(uploads + 1, ServiceReplacement.calls("setAvatar").size());

		centre.findViewById(R.id.btLogout).performClick();
		// Logout resets userId to -1 and closes the user centre.
		assertEquals(-1, MfPreferences.userId);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void anotherUsersPageShowsTheirDishesAndFollows() {
		// Logged in as user 2, so user 1, 美食家, shows among the follows and opens that user's page.
		UserCenterActivity centre = centre(2);
		clickRow(centre, 0, "美食家");
		UserActivity user = TestHost.next(centre, UserActivity.class);
		ListView dishes = (ListView) user.findViewById(R.id.ListView);
		TestHost.until(() -> dishes.getAdapter().getCount() > 0);
		assertEquals("美食家", TestHost.text(user, R.id.userName));
		assertEquals(String.valueOf(dishes.getAdapter().getCount()), TestHost.text(user, R.id.numberFoods));
		dishes.performItemClick(null, 0, 0);
		assertEquals(ShakeActivity.class.getName(), TestHost.startedClass(user));
		assertEquals(1, MfPreferences.foodItem.foodId);

		user.findViewById(R.id.ButtonTitleBarRight).performClick();
		TestHost.until(() -> "您已成功关注.".equals(ShadowToast.getTextOfLatestToast()));
		// The SetFollow request carries 2, 1 and the nickname at positions 2 to 4.
		assertEquals("[2, 1, 美食家]", TestHost.last("SetFollow").subList(2, 5).toString());
		// Once logged out, the same follow button opens the login screen instead.
		MfPreferences.userId = -1;
		user.findViewById(R.id.ButtonTitleBarRight).performClick();
		assertEquals(LoginActivity.class.getName(), TestHost.startedClass(user));
	}

	@Test
	public void messageOpenedFromTheSplashIsMarkedReadOpensItsLinksAndGoesBackToMain() {
		// Counted before the splash, so the wait below sees the read-mark request that this
		// message sends.
		int reviewed = ServiceReplacement.calls("UrlNotifiedReview").size();
		WelcomeActivity welcome = TestHost.welcome(true,
				new Intent().putExtra("url", "http://news.example/skb/msg1.html").putExtra("ntfId", "1"));
		MessageWebActivity message = TestHost.next(welcome, MessageWebActivity.class);
		WebView web = (WebView) message.findViewById(R.id.WVContent);
		assertEquals("http://news.example/skb/msg1.html", shadowOf(web).getLastLoadedUrl());
		TestHost.until(() -> ServiceReplacement.calls("UrlNotifiedReview").size() > reviewed);
		assertEquals("1", TestHost.last("UrlNotifiedReview").get(0));
		// The page's WebViewClient handles food: and shop: links by opening the dish screen or the
		// shop screen. food:5 resolves to 马迭尔冰棍 and shop:3 to 小肥羊火锅.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "food:5");
		assertEquals(ShakeActivity.class.getName(), TestHost.startedClass(message));
		assertEquals("马迭尔冰棍", MfPreferences.foodItem.foodName);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shop:3");
		assertEquals(HotelActivity.class.getName(), TestHost.startedClass(message));
		assertEquals("小肥羊火锅", MfPreferences.shopItem.article_title);
		// Back from a message opened at the splash starts MainActivity and closes the message
		// page.
		message.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), TestHost.startedClass(message));
		assertTrue(message.isFinishing());
	}
}
