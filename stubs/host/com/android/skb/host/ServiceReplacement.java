// 代替应用的 SOAP Web 服务 EattingSvc 与 GsAuth（*.example 主机上）以及图片主机 pic.example：进程内 HTTP 服务，JVM 的 http 代理指向它
package com.android.skb.host;

import com.android.skb.utils.MfPreferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 数据在内存中，启动时从 seed.txt 载入；应答都按请求从数据计算。请求的值按位置读取。
 */
public class ServiceReplacement {

	static final String PIC = "http://pic.example:8083/pic/";
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SEED = "stubs/host/com/android/skb/host/seed.txt";
	static final Set<String> AUTH_OPS = new HashSet<>(Arrays.asList("CreateUser", "Login", "GetUserInfoById", "setAvatar"));

	private static HttpServer server;
	private static int port;
	private static final Map<String, List<List<String>>> CALLS = new HashMap<>();

	static class Shop {
		int id, city, type, consume, chain;
		boolean top;
		String name, addr, phone, traffic;
		double lng, lat;
		List<String> pics = new ArrayList<>();
	}

	static class Food {
		int id, shop, taste, user;
		double score;
		String name, desc, date, pic;
	}

	static class User {
		int id;
		String email, pwd, nick, avatar;
		List<Integer> follows = new ArrayList<>();
		List<int[]> favs = new ArrayList<>(); // {类型 0店 1菜, id}
	}

	static String[] version;
	static final Map<Integer, String[]> cities = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(),
			cats = new LinkedHashMap<>(), lists = new LinkedHashMap<>(), announces = new LinkedHashMap<>(),
			messages = new LinkedHashMap<>();
	static final Map<Integer, Shop> shops = new LinkedHashMap<>();
	static final Map<Integer, Food> foods = new LinkedHashMap<>();
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<String, byte[]> pics = new HashMap<>();
	static final Map<String, Integer> turns = new HashMap<>(), counts = new HashMap<>();
	static final Map<String, Set<Integer>> reviewed = new HashMap<>(), delivered = new HashMap<>();
	static final Map<String, List<String>> devices = new HashMap<>();
	static final Map<Integer, double[]> lastPos = new HashMap<>();
	static final List<List<String>> feedbacks = new ArrayList<>();

	public static synchronized int start() {
		try {
			// 每次都从种子重来：每个测试见到同样的数据
			for (Map<?, ?> m : Arrays.asList(cities, coupons, cats, lists, announces, messages, shops, foods, users,
					pics, turns, counts, reviewed, delivered, devices, lastPos)) {
				m.clear();
			}
			feedbacks.clear();
			synchronized (CALLS) {
				CALLS.clear();
			}
			load();
			if (server != null) {
				return port;
			}
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", ServiceReplacement::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "service-replacement");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			port = server.getAddress().getPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// 每次都设：Robolectric 的每个沙箱各有一个本类和服务，代理指向当前调用者的那个
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			System.clearProperty("http.nonProxyHosts");
		}
		return port;
	}

	/** 某操作每次调用收到的值，按到达顺序；"GET"：送出的图片和安装包的文件名 */
	public static List<List<String>> calls(String operation) {
		synchronized (CALLS) {
			return new ArrayList<>(CALLS.getOrDefault(operation, Collections.emptyList()));
		}
	}

	// ---------------- 种子 ----------------

	static void load() throws Exception {
		InputStream in = ServiceReplacement.class.getResourceAsStream("seed.txt");
		String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
				: new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			String[] r = Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "version": version = r; pics.put(r[1].substring(PIC.length()), archive()); break;
			case "city": cities.put(num(r[0]), r); break;
			case "coupon": r[5] = pic(r[5]); coupons.put(num(r[0]), r); break;
			case "category": r[4] = pic(r[4]); cats.put(num(r[0]), r); break;
			case "list": lists.put(num(r[0]), r); break;
			case "announce": r[2] = pic(r[2]); r[3] = pic(r[3]); announces.put(num(r[0]), r); break;
			case "message": messages.put(num(r[0]), r); break;
			case "shop": {
				Shop s = new Shop();
				s.id = num(r[0]); s.name = r[1]; s.city = num(r[2]); s.addr = r[3]; s.phone = r[4]; s.traffic = r[5];
				s.type = num(r[6]); s.consume = num(r[7]); s.chain = num(r[8]);
				s.lng = Double.parseDouble(r[9]); s.lat = Double.parseDouble(r[10]); s.top = "1".equals(r[11]);
				for (String p : r[12].split(",")) {
					s.pics.add(pic(p));
				}
				shops.put(s.id, s);
				break;
			}
			case "food": {
				Food d = new Food();
				d.id = num(r[0]); d.shop = num(r[1]); d.name = r[2]; d.desc = r[3]; d.taste = num(r[4]);
				d.score = Double.parseDouble(r[5]); d.date = r[6]; d.pic = pic(r[7]); d.user = num(r[8]);
				foods.put(d.id, d);
				break;
			}
			case "user": {
				User u = new User();
				u.id = num(r[0]); u.email = r[1]; u.pwd = r[2]; u.nick = r[3]; u.avatar = pic(r[4]);
				for (String id : r[5].split(",")) {
					if (!id.isEmpty()) u.follows.add(num(id));
				}
				for (String fav : r[6].split(",")) {
					if (!fav.isEmpty()) u.favs.add(new int[] { num(fav.split(":")[0]), num(fav.split(":")[1]) });
				}
				users.put(u.id, u);
				break;
			}
			default: throw new IllegalArgumentException("seed: " + line);
			}
		}
	}

	/** 为种子图片生成一张纯色 PNG，返回其 URL */
	static String pic(String name) {
		pics.put(name + ".png", png((name.hashCode() * 0x9E3779B1 >>> 8) & 0xdfdfdf | 0x202020));
		return PIC + name + ".png";
	}

	/** 种子版本的安装包：自己写的一个小 zip，没有签名 */
	static byte[] archive() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	static byte[] png(int rgb) {
		int w = 240, h = 180;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int p = 0; p < raw.length; ) {
			raw[p++] = 0; // 行的过滤方式：无
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** 保存上传的 Base64 JPEG，返回其 URL；空则返回 null */
	static String upload(String base64) {
		if (base64 == null || base64.trim().isEmpty()) {
			return null;
		}
		String name = "up" + (pics.size() + 1) + ".jpg";
		pics.put(name, Base64.getMimeDecoder().decode(base64.trim()));
		return PIC + name;
	}

	// ---------------- HTTP ----------------

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out = null;
			String type = "text/xml; charset=utf-8";
			if (path.startsWith("/pic/")) {
				String name = path.substring(5);
				synchronized (ServiceReplacement.class) {
					out = pics.containsKey(name) ? pics.get(name) : pics.get(name.replace("_240180", ""));
				}
				if (out != null) {
					synchronized (CALLS) {
						CALLS.computeIfAbsent("GET", k -> new ArrayList<>()).add(Collections.singletonList(name));
					}
				}
				type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
						: name.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (path.equals("/eatting/services/EattingSvc") || path.equals("/auth/services/GsAuth")) {
				Element op = null;
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Node n = f.newDocumentBuilder()
						.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
						.getElementsByTagNameNS(SOAP_NS, "Body").item(0).getFirstChild();
				for (; n != null && op == null; n = n.getNextSibling()) {
					if (n instanceof Element) op = (Element) n;
				}
				List<String> values = new ArrayList<>();
				for (n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) values.add(n.getTextContent());
				}
				String method = op.getLocalName();
				synchronized (CALLS) {
					CALLS.computeIfAbsent(method, k -> new ArrayList<>()).add(values);
				}
				String reply;
				if (AUTH_OPS.contains(method) != path.startsWith("/auth/")) {
					reply = err(9001, "未知的操作：" + method);
				} else {
					synchronized (ServiceReplacement.class) {
						try {
							reply = call(method, values);
						} catch (RuntimeException e) {
							reply = err(9000, "参数错误");
						}
					}
				}
				out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
						+ "\"><soap:Body><" + method + "Response><return>" + esc(reply) + "</return></" + method
						+ "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	// ---------------- 应答 XML ----------------

	/** 拼应答：根元素下先是 Code；空值的字段不写 */
	static class X {
		final StringBuilder b = new StringBuilder("<Result><Code>0</Code>");

		X o(String n) { b.append('<').append(n).append('>'); return this; }

		X c(String n) { b.append("</").append(n).append('>'); return this; }

		X t(String n, Object v) {
			if (v != null && !"".equals(String.valueOf(v))) {
				o(n);
				b.append(esc(String.valueOf(v)));
				c(n);
			}
			return this;
		}

		public String toString() { return b + "</Result>"; }
	}

	static String err(int code, String error) {
		return "<Result><Code>" + code + "</Code><Error>" + esc(error) + "</Error></Result>";
	}

	static String ok() {
		return new X().toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	static double dist(Shop s, double lng, double lat) {
		return MfPreferences.GetDistance(lng, lat, s.lng, s.lat);
	}

	static <T> List<T> page(List<T> all, String start, String count) {
		int from = Math.min(all.size(), Math.max(0, num(start) - 1));
		return all.subList(from, Math.min(all.size(), from + Math.max(0, num(count))));
	}

	/** 符合条件的店，由近及远 */
	static List<Shop> nearest(double lng, double lat, Predicate<Shop> p) {
		return shops.values().stream().filter(p)
				.sorted(Comparator.comparingDouble((Shop s) -> dist(s, lng, lat)).thenComparingInt(s -> s.id))
				.collect(Collectors.toList());
	}

	static String shopList(List<Shop> list) {
		X x = new X().o("Shops");
		for (Shop s : list) {
			x.o("Shop").t("ShopId", s.id).t("ShopTitle", s.name).t("ShopAddress", s.addr).t("ShopLongitude", s.lng)
					.t("ShopLatitude", s.lat).t("IsTop", s.top ? 1 : 0).c("Shop");
		}
		return x.c("Shops").toString();
	}

	static String foodList(List<Food> list) {
		X x = new X().o("Foods");
		for (Food d : list) {
			Shop s = shops.get(d.shop);
			x.o("Food").t("FoodId", d.id).t("FoodName", d.name).t("FoodPic", d.pic).t("FoodScore", d.score).o("Shop")
					.t("ShopId", s.id).t("ShopName", s.name).t("Longitude", s.lng).t("Latitude", s.lat).c("Shop").c("Food");
		}
		return x.c("Foods").toString();
	}

	static String food(Food d) {
		Shop s = shops.get(d.shop);
		User u = users.get(d.user);
		return new X().o("Food").t("FoodId", d.id).t("FoodPic", d.pic).t("FoodDesc", d.desc).t("FoodUserId", d.user)
				.t("FoodUserName", u == null ? null : u.nick).t("FoodDate", d.date).t("FoodScore", d.score)
				.t("FoodName", d.name).c("Food").o("Shop").t("ShopId", s.id).t("ShopName", s.name).c("Shop").toString();
	}

	static List<Food> newest(Predicate<Food> p) {
		return foods.values().stream().filter(p)
				.sorted(Comparator.comparing((Food d) -> d.date).thenComparingInt(d -> d.id).reversed())
				.collect(Collectors.toList());
	}

	static X coupon(X x, String[] c) {
		return x.o("Coupon").t("Title", c[3]).t("Content", c[4]).t("Picture", c[5]).t("ShopId", c[1])
				.t("CouponId", c[0]).c("Coupon");
	}

	static List<Shop> rankList(List<String> v, String words) {
		String[] l = lists.get(num(v.get(2)));
		if (l == null) {
			return null;
		}
		Set<Integer> ids = Arrays.stream(l[2].split(",")).map(ServiceReplacement::num).collect(Collectors.toSet());
		return page(nearest(Double.parseDouble(v.get(5)), Double.parseDouble(v.get(6)),
				s -> ids.contains(s.id) && s.name.contains(words)), v.get(3), v.get(4));
	}

	static int next(Map<Integer, ?> m) {
		return m.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------- 操作 ----------------

	static String call(String op, List<String> v) {
		switch (op) {
		case "SetDevice":
			devices.put(v.get(3), v);
			return ok();
		case "getAnnounces": {
			X x = new X().o("Announces");
			announces.values().stream().sorted(Comparator.comparingInt(a -> num(a[9]))).forEach(a -> x.o("Announce")
					.t("id", a[0]).t("TITLE", a[1]).t("SMALL_PIC", a[2]).t("BIG_PIC", a[3]).t("CONTENT", a[4])
					.t("TYPE", a[5]).t("LINKTYPE", a[6]).t("LINKID", a[7]).t("UPDATE", a[8]).t("ANN_SEQ", a[9])
					.c("Announce"));
			return x.c("Announces").toString();
		}
		case "GetVersion":
			return new X().t("Version", version[0]).t("ForceUpdate", version[3]).t("Url", version[1])
					.t("VerDesc", version[2]).toString();
		case "AnnounceClick":
			if (!announces.containsKey(num(v.get(2)))) {
				return err(2001, "公告不存在");
			}
			counts.merge(op + v.get(2), 1, Integer::sum);
			return ok();
		case "moduleAccess":
		case "directSearchAccess":
			counts.merge(op + v.get(0), 1, Integer::sum);
			return ok();
		case "UrlNotifiedCount": {
			Set<Integer> seen = reviewed.getOrDefault(v.get(0), Collections.emptySet());
			return new X().t("Count", messages.keySet().stream().filter(id -> !seen.contains(id)).count()).toString();
		}
		case "UrlNotifiedReview":
			if (!messages.containsKey(num(v.get(0)))) {
				return err(2002, "消息不存在");
			}
			reviewed.computeIfAbsent(v.get(1), k -> new HashSet<>()).add(num(v.get(0)));
			return ok();
		case "getAllNotifications": {
			X x = new X().o("GetNotifications");
			for (String[] m : messages.values()) {
				x.o("Notification").t("ntfId", m[0]).t("ntfTitle", m[1]).t("ntfContent", m[2]).t("ntfHttp", m[3])
						.c("Notification");
			}
			return x.c("GetNotifications").toString();
		}
		case "getNotification": {
			Set<Integer> sent = delivered.computeIfAbsent(v.get(2), k -> new HashSet<>());
			for (String[] m : messages.values()) {
				if (sent.add(num(m[0]))) {
					return m[2];
				}
			}
			return "";
		}
		case "GetArea": {
			double lng = Double.parseDouble(v.get(0)), lat = Double.parseDouble(v.get(1));
			String[] best = null;
			double bd = 100000;
			for (String[] c : cities.values()) {
				double d = MfPreferences.GetDistance(lng, lat, Double.parseDouble(c[2]), Double.parseDouble(c[3]));
				if (d <= bd) {
					bd = d;
					best = c;
				}
			}
			return best == null ? new X().t("RegionId", -1).toString()
					: new X().t("RegionId", best[0]).t("RegionName", best[1]).toString();
		}
		case "GetAllArea": {
			X x = new X().o("Regions");
			for (String[] c : cities.values()) {
				x.o("Region").t("RegionId", c[0]).t("RegionName", c[1]).t("CenterLatitude", c[3])
						.t("CenterLongitude", c[2]).c("Region");
			}
			return x.c("Regions").toString();
		}
		case "GetFoodItem": {
			double lng = Double.parseDouble(v.get(2)), lat = Double.parseDouble(v.get(3));
			int distance = (int) Double.parseDouble(v.get(4)), taste = num(v.get(5)), consume = num(v.get(6));
			List<Food> near = foods.values().stream()
					.filter(d -> distance <= 0 || dist(shops.get(d.shop), lng, lat) <= distance).collect(Collectors.toList());
			List<Food> fit = near.stream().filter(d -> (taste < 0 || d.taste == taste)
					&& (consume < 0 || shops.get(d.shop).consume == consume)).collect(Collectors.toList());
			if (near.isEmpty()) {
				return err(9011, "附近" + distance + "米内没有找到美食，请扩大范围");
			}
			if (fit.isEmpty()) {
				return err(9012, "没有符合口味和消费条件的美食，已为您重置条件");
			}
			int turn = turns.merge(v.get(7), 1, Integer::sum) - 1;
			return food(fit.get(turn % fit.size()));
		}
		case "GetTheFoodItem": {
			Food d = foods.get(num(v.get(2)));
			return d == null ? err(3001, "菜品不存在") : food(d);
		}
		case "GetFoodItems": {
			List<Food> list = Arrays.stream(v.get(2).split(",")).map(String::trim).filter(s -> !s.isEmpty())
					.map(s -> foods.get(num(s))).filter(d -> d != null).collect(Collectors.toList());
			return list.isEmpty() ? err(3001, "菜品不存在") : foodList(list);
		}
		case "GetNewFoods":
			return foodList(page(newest(d -> true), v.get(2), v.get(3)));
		case "SearchNewestFoods":
			return foodList(page(newest(d -> d.name.contains(v.get(2))), v.get(3), v.get(4)));
		case "GetShopItem": {
			Shop s = shops.get(num(v.get(2)));
			if (s == null) {
				return err(4001, "店铺不存在");
			}
			X x = new X().t("ShopId", s.id).t("ShopName", s.name).t("Region", cities.get(s.city)[1])
					.t("ShopAddress", s.addr).t("ShopPhone", s.phone).t("ShopTraffic", s.traffic).t("ChainId", s.chain)
					.t("ShopConsume", s.consume).t("Langitude", s.lng).t("Latitude", s.lat).o("ShopPics");
			s.pics.forEach(p -> x.t("ShopPic", p));
			x.c("ShopPics").o("Foods");
			foods.values().stream().filter(d -> d.shop == s.id).forEach(d -> x.o("Food").t("FoodId", d.id)
					.t("FoodPic", d.pic).t("FoodName", d.name).t("ScoreName", d.score).c("Food"));
			x.c("Foods").o("Coupons");
			coupons.values().stream().filter(c -> num(c[1]) == s.id).forEach(c -> coupon(x, c));
			return x.c("Coupons").toString();
		}
		case "GetShops": {
			int type = num(v.get(4));
			return shopList(page(nearest(Double.parseDouble(v.get(2)), Double.parseDouble(v.get(3)),
					s -> (type == 9 || type < 0 || s.type == type) && s.name.contains(v.get(5))), v.get(6), v.get(7)));
		}
		case "NOResult":
			return shopList(page(nearest(Double.parseDouble(v.get(2)), Double.parseDouble(v.get(3)), s -> true),
					v.get(4), v.get(5)));
		case "GetCoupons": {
			int type = num(v.get(4));
			String words = v.get(5);
			return shopList(page(nearest(Double.parseDouble(v.get(2)), Double.parseDouble(v.get(3)),
					s -> coupons.values().stream().anyMatch(c -> num(c[1]) == s.id
							&& (type == 0 || type == 9 || num(c[2]) == type)
							&& (s.name.contains(words) || c[3].contains(words)))), v.get(6), v.get(7)));
		}
		case "GetCoupon": {
			String[] c = coupons.get(num(v.get(2)));
			return c == null ? err(5001, "优惠券不存在") : coupon(new X(), c).toString();
		}
		case "GetDirectShopsType": {
			X x = new X().o("ShopTypes");
			cats.values().stream().filter(c -> c[1].equals(v.get(0))).forEach(c -> x.o("ShopType")
					.t("DirectShopId", c[0]).t("DirectShopName", c[2]).t("DirectShopType", c[3])
					.t("DirectShopPic", c[4]).t("DirectContentId", c[5]).c("ShopType"));
			return x.c("ShopTypes").toString();
		}
		case "GetNearTopShopList":
		case "SearchNearTopShopList": {
			List<Shop> list = rankList(v, op.startsWith("Search") ? v.get(7) : "");
			return list == null ? err(6001, "榜单不存在") : shopList(list);
		}
		case "NearShop": {
			double lng = Double.parseDouble(v.get(2)), lat = Double.parseDouble(v.get(3));
			lastPos.put(num(v.get(1)), new double[] { lng, lat });
			return shopList(page(nearest(lng, lat, s -> true), "1", "10"));
		}
		case "SearchShop":
			return shopList(shops.values().stream().filter(s -> s.name.contains(v.get(2))).collect(Collectors.toList()));
		case "CreateShop1": {
			if (!users.containsKey(num(v.get(1)))) {
				return err(1005, "请先登录");
			}
			if (v.get(2).trim().isEmpty()) {
				return err(4002, "店铺名称不能为空");
			}
			Shop s = new Shop();
			s.id = next(shops);
			s.name = v.get(2).trim(); s.addr = v.get(3); s.phone = v.get(4); s.traffic = ""; s.type = 1;
			s.consume = num(v.get(6));
			// 不带位置：用该用户上次查附近店铺的位置，否则哈尔滨中心
			double[] pos = lastPos.getOrDefault(num(v.get(1)), new double[] { 126.637527, 45.778143 });
			s.lng = pos[0]; s.lat = pos[1];
			String[] city = cities.values().stream().min(Comparator.comparingDouble(c -> MfPreferences
					.GetDistance(pos[0], pos[1], Double.parseDouble(c[2]), Double.parseDouble(c[3])))).get();
			s.city = num(city[0]);
			String url = upload(v.get(5));
			if (url != null) s.pics.add(url);
			shops.put(s.id, s);
			return new X().t("shopId", s.id).toString();
		}
		case "AddShopPic": {
			Shop s = shops.get(num(v.get(2)));
			if (s == null) {
				return err(4001, "店铺不存在");
			}
			String url = upload(v.get(3));
			if (url == null) {
				return err(4003, "图片不能为空");
			}
			s.pics.add(url);
			return new X().t("shopId", s.id).toString();
		}
		case "CreateFoodItem": {
			if (!users.containsKey(num(v.get(1)))) {
				return err(1005, "请先登录");
			}
			if (!shops.containsKey(num(v.get(3)))) {
				return err(4001, "店铺不存在");
			}
			if (v.get(4).trim().isEmpty()) {
				return err(3002, "菜品名称不能为空");
			}
			Food d = new Food();
			d.id = next(foods); d.user = num(v.get(1)); d.shop = num(v.get(3)); d.name = v.get(4).trim();
			d.desc = v.get(5); d.pic = upload(v.get(6)); d.date = now(); d.score = 0.5;
			foods.put(d.id, d);
			return ok();
		}
		case "SetFeedBack":
			if (v.get(2).trim().isEmpty()) {
				return err(7001, "反馈内容不能为空");
			}
			feedbacks.add(v);
			return ok();
		case "SetFollow": {
			User u = users.get(num(v.get(2))), f = users.get(num(v.get(3)));
			if (u == null || f == null) {
				return err(1004, "用户不存在");
			}
			if (u == f) {
				return err(1006, "不能关注自己");
			}
			if (!u.follows.contains(f.id)) u.follows.add(f.id);
			return ok();
		}
		case "RemoveFollows": {
			User u = users.get(num(v.get(1)));
			return u != null && u.follows.remove(Integer.valueOf(num(v.get(2)))) ? ok() : err(1007, "没有关注该用户");
		}
		case "RemoveFavorite": {
			User u = users.get(num(v.get(1)));
			int id = num(v.get(2)), type = num(v.get(3));
			return u != null && u.favs.removeIf(f -> f[0] == type && f[1] == id) ? ok() : err(1008, "没有该收藏");
		}
		case "GetUserCenters": {
			User u = users.get(num(v.get(2)));
			if (u == null) {
				return err(1004, "用户不存在");
			}
			X x = new X().o("Follows");
			u.follows.stream().map(users::get).filter(f -> f != null).forEach(f -> x.o("Follow").t("fuid", f.id)
					.t("uid", u.id).t("fnickname", f.nick).c("Follow"));
			x.c("Follows").o("Favorites");
			for (int[] f : u.favs) {
				String title = f[0] == 0 ? (shops.containsKey(f[1]) ? shops.get(f[1]).name : null)
						: (foods.containsKey(f[1]) ? foods.get(f[1]).name : null);
				x.o("Favorite").t("ArticleId", f[1]).t("ArticleTitle", title).t("ArticleType", f[0]).c("Favorite");
			}
			x.c("Favorites").o("Foods");
			foods.values().stream().filter(d -> d.user == u.id)
					.forEach(d -> x.o("Food").t("FoodId", d.id).t("FoodName", d.name).c("Food"));
			return x.c("Foods").t("CountFollowMe", users.values().stream().filter(o -> o.follows.contains(u.id)).count())
					.toString();
		}
		case "GetChainShops": {
			int chain = num(v.get(2));
			List<Shop> list = shops.values().stream().filter(s -> chain > 0 && s.chain == chain).collect(Collectors.toList());
			if (list.isEmpty()) {
				return err(4004, "连锁店不存在");
			}
			X x = new X().o("ShopInfos");
			list.forEach(s -> x.o("ShopInfo").t("ShopId", s.id).t("ShopName", s.name).t("ShopAddress", s.addr).c("ShopInfo"));
			return x.c("ShopInfos").toString();
		}
		case "CreateUser": {
			String email = v.get(2).trim();
			if (!email.contains("@") || v.get(3).isEmpty() || v.get(4).trim().isEmpty()) {
				return err(1001, "邮箱、密码和昵称不能为空");
			}
			if (users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email))) {
				return err(1002, "该邮箱已被注册");
			}
			User u = new User();
			u.id = next(users); u.email = email; u.pwd = v.get(3); u.nick = v.get(4).trim();
			users.put(u.id, u);
			return ok();
		}
		case "Login": {
			User u = users.values().stream().filter(o -> o.email.equalsIgnoreCase(v.get(2).trim())).findFirst().orElse(null);
			if (u == null || !u.pwd.equals(v.get(3))) {
				return err(1003, "邮箱或密码错误");
			}
			String valid = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30L * 86400000));
			return new X().o("UserInfo").t("SessionId", UUID.randomUUID().toString().replace("-", "")).t("UserId", u.id)
					.t("UserName", u.nick).t("Email", u.email).t("ValidUtil", valid).t("uuid", UUID.randomUUID())
					.t("avatar", u.avatar).c("UserInfo").toString();
		}
		case "GetUserInfoById": {
			User u = users.get(num(v.get(2)));
			return u == null ? err(1004, "用户不存在").replace("</Result>", "<UserId>-1</UserId></Result>")
					: new X().t("UserId", u.id).t("UserEmail", u.email).t("UserAvatar", u.avatar).t("NickName", u.nick).toString();
		}
		case "setAvatar": {
			User u = users.get(num(v.get(0)));
			if (u == null) {
				return err(1004, "用户不存在");
			}
			String url = upload(v.get(1));
			if (url == null) {
				return err(1009, "头像图片不能为空");
			}
			u.avatar = url;
			return new X().t("Pic", url).toString();
		}
		default:
			return err(9001, "未知的操作：" + op);
		}
	}
}
