package com.android.skb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.skb.TestHost;
import com.android.skb.host.ServiceReplacement;
import com.android.skb.utils.xml.AuthLoginResultItem;
import com.android.skb.utils.xml.GetFoodItem;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.LoginParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.SuccessParsing;
import com.android.skb.utils.xml.TopShopParsing;
import com.android.skb.vo.LinkedShopItem;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 应用的 SOAP 客户端和它的解析器对着替代服务：界面依赖的规则 */
public class MfAxisWSClientTest {

	static final String SVC = "http://svc-a.example:8083/eatting/services/EattingSvc";
	static final String AUTH = "http://auth.example:8083/auth/services/GsAuth";
	static final String LNG = "126.637527", LAT = "45.778143";

	@BeforeClass
	public static void startService() {
		ServiceReplacement.start();
	}

	static String call(String url, String method, String... values) throws Exception {
		return new MfAxisWSClient(url, "http://ns.example").submit(method, Collections.<String>emptyList(),
				Arrays.asList(values));
	}

	static GetFoodItem shake(String distance, String taste, String device) throws Exception {
		return GetFoodParsing.parse(call(SVC, "GetFoodItem", "k", "t", LNG, LAT, distance, taste, "-1", device, "1"));
	}

	@Test
	public void shakeGivesNearDishesInTurnAndExplainsEmptyResults() throws Exception {
		List<Integer> seen = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			GetFoodItem food = shake("500", "-1", "dev-a");
			assertEquals(0, food.code);
			assertNull(food.error);
			assertEquals(1, food.shopId); // 只有 1 号店在 500 米内
			seen.add(food.foodId);
		}
		assertNotEquals(seen.get(0), seen.get(1));
		assertEquals(seen.get(0), seen.get(2));

		GetFoodItem noTaste = shake("500", "4", "dev-a");
		assertEquals(9012, noTaste.code);
		assertTrue(noTaste.error.length() > 0);

		GetFoodItem any = shake("-1", "4", "dev-a");
		assertEquals(0, any.code);
		assertEquals(5, any.foodId);

		GetFoodItem far = GetFoodParsing.parse(call(SVC, "GetFoodItem", "k", "t", "100.0", "30.0", "5000", "-1", "-1", "d", "1"));
		assertNotEquals(0, far.code);
		assertNotEquals(9012, far.code);
		assertTrue(far.error.length() > 0);
	}

	@Test
	public void shopsComeNearestFirstPageByPage() throws Exception {
		List<LinkedShopItem> shops = MfPreferences.topShops;
		shops.clear();
		for (String start : new String[] { "1", "3", "5" }) {
			ResultItem r = TopShopParsing.parse(call(SVC, "GetShops", "k", "t", LNG, LAT, "9", "", start, "2", "1"));
			assertEquals(0, r.code);
		}
		assertEquals(6, shops.size());
		assertEquals(1, shops.get(0).shopId);
		for (int i = 1; i < shops.size(); i++) {
			double lng = Double.parseDouble(LNG), lat = Double.parseDouble(LAT);
			assertTrue(MfPreferences.GetDistance(lng, lat, shops.get(i - 1).longitude, shops.get(i - 1).latitude)
					<= MfPreferences.GetDistance(lng, lat, shops.get(i).longitude, shops.get(i).latitude));
		}
		shops.clear();
		TopShopParsing.parse(call(SVC, "GetShops", "k", "t", LNG, LAT, "2", "火锅", "1", "20", "1"));
		assertEquals(1, shops.size());
		assertEquals("小肥羊火锅", shops.get(0).shopTitle);
	}

	@Test
	public void loginAndRegistrationRefuseWrongOrTakenEmails() throws Exception {
		AuthLoginResultItem wrong = LoginParsing.parseAuthLoginResult(call(AUTH, "Login", "k", "t", "demo@skb.example", "000000", "1"));
		assertNotEquals(0, wrong.code);
		assertTrue(wrong.error.length() > 0);

		AuthLoginResultItem right = LoginParsing.parseAuthLoginResult(call(AUTH, "Login", "k", "t", "demo@skb.example", "123456", "1"));
		assertEquals(0, right.code);
		assertEquals(1, right.userId);
		assertNotNull(right.sessionId);

		ResultItem taken = SuccessParsing.parsingSuccess(call(AUTH, "CreateUser", "k", "t", "demo@skb.example", "x", "某人", "1"));
		assertNotEquals(0, taken.code);
		assertTrue(taken.error.length() > 0);

		ResultItem created = SuccessParsing.parsingSuccess(call(AUTH, "CreateUser", "k", "t", "new@skb.example", "pw", "新人", "1"));
		assertEquals(0, created.code);
		assertNull(created.error);
		assertEquals(0, LoginParsing.parseAuthLoginResult(call(AUTH, "Login", "k", "t", "new@skb.example", "pw", "1")).code);
	}

	@Test
	public void feedbackIsKeptAndEmptyOrUnknownCallsAreErrors() throws Exception {
		ResultItem empty = SuccessParsing.parsingSuccess(call(SVC, "SetFeedBack", "s", "1", " ", "-1", "1"));
		assertNotEquals(0, empty.code);
		ResultItem sent = SuccessParsing.parsingSuccess(call(SVC, "SetFeedBack", "s", "1", "很好用", "-1", "1"));
		assertEquals(0, sent.code);
		assertEquals("很好用", TestHost.last("SetFeedBack").get(2));

		ResultItem unknown = SuccessParsing.parsingSuccess(call(SVC, "NoSuchOperation", "1"));
		assertNotEquals(0, unknown.code);
		assertTrue(unknown.error.length() > 0);
	}
}
