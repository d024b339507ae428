/*
 * Drives the settings screen reached from the main screen's bottom bar and checks that choices
 * made in its sub-screens come back to it and reach the server calls. Each test starts with
 * openSettings, which keeps both the main controller and the settings activity in fields so that
 * later steps can resume either one. backToSettings then resumes settings after a sub-screen
 * finishes and reads one of its labels. Server calls are checked through ServiceReplacement.calls,
 * whose size is taken before an action so that the entry at that index is the call the action
 * made.
 */
package com.android.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.EditText;

import com.android.skb.host.ServiceReplacement;
import com.android.skb.setting.SettingActivity;
import com.android.skb.setting.YJFKSettingActivity;
import com.android.skb.setting.YXCZSettingActivity;
import com.android.skb.setting.ZBJLSettingActivity;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.xml.GetShopItem;
import com.android.skb.utils.xml.GetShopParsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 设置：周边距离到摇一摇、优先查找、意见反馈 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private ActivityController<MainActivity> main;
	private SettingActivity settings;

	/** 主界面底栏的设置 */
	private void openSettings() {
		TestHost.setUp();
		main = Robolectric.buildActivity(MainActivity.class, TestHost.launch()).setup();
		main.get().findViewById(R.id.setting).performClick();
		// Main is paused and stopped, as it would be once the settings screen covers it; the
		// restart() in chosenDistanceLimitsTheShake follows on from this stop.
		main.pause().stop();
		settings = TestHost.next(main.get(), SettingActivity.class);
	}

	/** 设置子界面选完后关闭，设置界面重新显示 */
	private String backToSettings(Activity sub, int textId) {
		assertTrue(sub.isFinishing());
		// The settings activity is not driven by a controller, so it is resumed by hand; the label
		// is read only after this, so a value the screen refreshes on resume is what gets
		// compared.
		new Instrumentation().callActivityOnResume(settings);
		return TestHost.text(settings, textId);
	}

	@Test
	public void chosenDistanceLimitsTheShake() throws Exception {
		openSettings();
		settings.findViewById(R.id.dqwz).performClick();
		ZBJLSettingActivity juli = TestHost.next(settings, ZBJLSettingActivity.class);
		juli.findViewById(R.id.distance1).performClick();
		// distance1 is the first choice and its label reads 500米; the same choice is stored as
		// searchDistance 1 and sent as "500" in the shake call checked below.
		assertEquals("500米", backToSettings(juli, R.id.tvLocalization));

		// 回到主界面摇一摇
		settings.finish();
		main.restart().resume();
		// 很有用打开登录界面，再返回：选的距离还在
		MfPreferences.userId = -1;
		main.get().findViewById(R.id.henyouyong).performClick();
		TestHost.next(main.get(), LoginActivity.class).finish();
		main.pause().resume();
		assertEquals(1, MfPreferences.getInstance().searchDistance);	// 500米
		MfPreferences.getInstance().longitude = 126.637527; // 哈尔滨
		MfPreferences.getInstance().latitude = 45.778143;
		// foodItem is cleared so that the wait below ends only when this shake's reply has been
		// stored.
		MfPreferences.foodItem = null;
		// The entry at index before is the call this shake makes; in it, index 2 and 3 are the
		// longitude and latitude sent and index 4 is the distance.
		int before = ServiceReplacement.calls("GetFoodItem").size();
		main.get().findViewById(R.id.shake).performClick();
		TestHost.until(() -> MfPreferences.foodItem != null);
		List<String> call = ServiceReplacement.calls("GetFoodItem").get(before);
		assertEquals("500", call.get(4));
		// 菜品所在店铺的位置
		GetShopItem shop = GetShopParsing.parsingArticle(new MfAxisWSClient(
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example").submit("GetShopItem",
						List.of(), List.of("", "", String.valueOf(MfPreferences.foodItem.shopId), "1")));
		// The dish's shop is fetched by its shopId, and its distance from the position sent with
		// the shake must be within the 500 chosen.
		assertTrue(MfPreferences.GetDistance(Double.parseDouble(call.get(2)), Double.parseDouble(call.get(3)),
				shop.longitude, shop.latitude) <= 500);
	}

	@Test
	public void chosenPriorityShownOnSettings() {
		openSettings();
		settings.findViewById(R.id.yxcz).performClick();
		YXCZSettingActivity youxian = TestHost.next(settings, YXCZSettingActivity.class);
		youxian.findViewById(R.id.tvConsumeFirst).performClick();
		assertEquals("消费优先", backToSettings(youxian, R.id.tvSearchFirst));
	}

	@Test
	public void feedbackSentAndEmptyRefused() {
		openSettings();
		settings.findViewById(R.id.yjfk).performClick();
		YJFKSettingActivity fk = TestHost.next(settings, YJFKSettingActivity.class);
		// Taking the count before the first tap shows that an empty comment makes no SetFeedBack
		// call at all, only the toast.
		int before = ServiceReplacement.calls("SetFeedBack").size();
		fk.findViewById(R.id.ButtonTitleBarRight).performClick();
		assertEquals("请填写建议后提交，谢谢.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ServiceReplacement.calls("SetFeedBack").size());

		((EditText) fk.findViewById(R.id.etComment)).setText("菜有点咸");
		fk.findViewById(R.id.ButtonTitleBarRight).performClick();
		// The screen closes once the reply is handled, so waiting for isFinishing means the call
		// and the thank-you toast have happened; index 2 of that call carries the comment text.
		TestHost.until(fk::isFinishing);
		assertEquals("谢谢，问题已经提交.", ShadowToast.getTextOfLatestToast());
		assertEquals("菜有点咸", ServiceReplacement.calls("SetFeedBack").get(before).get(2));
	}
}
