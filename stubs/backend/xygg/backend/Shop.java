// Backend stand-in, services: canteen (today's food, almanac, reviews), factory-direct goods, comments, bills, payment trades, apps.
package xygg.backend;

import static xygg.backend.Backend.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xygg.backend.Store.Rec;

final class Shop {
	static void register(Map<String, Handler> h) {
		h.put("business_get", Shop::businessGet);
		h.put("food_get", Shop::foodGet);
		h.put("food_list", Shop::foodList);
		h.put("judge_list", Shop::judgeList);
		h.put("judge_flag_get", Shop::judgeFlagGet);
		h.put("judge_add", Shop::judgeAdd);
		h.put("list_sub_module", Shop::subModules);
		h.put("list_module_ad", Shop::moduleAds);
		h.put("list_submodule_goods", Shop::subModuleGoods);
		h.put("show_goods", Shop::showGoods);
		h.put("pub_comment", Shop::pubComment);
		h.put("list_comment", Shop::listComment);
		h.put("goods_saveoperate", Shop::goodsOperate);
		h.put("goods_list", Shop::goodsList);
		h.put("bill_add", Shop::billAdd);
		h.put("bill_list", Shop::billList);
		h.put("bill_saveoperate", Shop::billOperate);
		h.put("alipaysign_get", Shop::alipay);
		h.put("unionpay_get", Shop::unionpay);
		h.put("alipay_notify", Shop::alipayNotify);
		h.put("unionpay_notify", Shop::unionpayNotify);
		h.put("apps_list", Shop::appsList);
	}

	// ---------------------------------------------------------------- canteen

	static Rec foodOn(Store st, String date) {
		for (Rec f : st.t("foods").values())
			if (f.s("date").equals(date) && !f.s("food_type").equals("2"))
				return f;
		return null;
	}

	static boolean open(Store st) {
		return !st.business.s("open").equals("0");
	}

	static Object businessGet(Backend.Req q) {
		Rec f = foodOn(q.st, Store.day(0));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("food_id", f == null || !open(q.st) ? "0" : f.s("id"));
		m.put("nowDate", Store.day(0));
		return one(m);
	}

	static String firstImage(Rec r) {
		List<Rec> imgs = r.list("imgs");
		return imgs.isEmpty() ? "" : url(imgs.get(0).s("img"));
	}

	static int judgeCount(Store st, String foodId) {
		return st.all("judges", j -> j.s("food_id").equals(foodId)).size();
	}

	static Object foodGet(Backend.Req q) throws Fail {
		Store st = q.st;
		Rec f = must(st.get("foods", q.p("food_id")), "菜品");
		boolean today = f.s("date").equals(Store.day(0));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", f.s("id"));
		m.put("food_type", f.s("food_type").equals("2") ? "2" : today && open(st) ? "1" : "0");
		for (String k : new String[] { "food_name", "food_count", "food_price", "price_unit", "food_content", "lxr_telphone" })
			m.put(k, f.s(k));
		Rec next = today ? foodOn(st, Store.day(1)) : null;
		m.put("advance_food_id", next == null ? "0" : next.s("id"));
		m.put("advance_food_name", next == null ? "" : next.s("food_name"));
		m.put("advance_date", Store.day(1));
		m.put("judge_count", String.valueOf(judgeCount(st, f.s("id"))));
		List<Object> imgs = new ArrayList<>();
		for (Rec i : f.list("imgs")) {
			Map<String, Object> im = new LinkedHashMap<>();
			im.put("imgurl", url(i.s("img")));
			im.put("imgurlbig", url(i.s("img")));
			im.put("first_line", i.s("first_line"));
			im.put("second_line", i.s("second_line"));
			imgs.add(im);
		}
		m.put("img_count", String.valueOf(imgs.size()));
		m.put("img_array", imgs);
		return one(m);
	}

	/** The almanac: dishes of today and the days before, newest first, plus nowdate/predate. */
	static Object foodList(Backend.Req q) {
		Store st = q.st;
		String today = Store.day(0);
		List<Rec> l = st.all("foods", f -> !f.s("food_type").equals("2") && f.s("date").compareTo(today) <= 0);
		l.sort(Comparator.comparing((Rec f) -> f.s("date")).reversed());
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec f : l) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", f.s("id"));
			m.put("food_id", f.s("id"));
			m.put("regdate", f.s("date"));
			m.put("imgurl", firstImage(f));
			for (String k : new String[] { "food_name", "food_count", "food_price", "price_unit" })
				m.put(k, f.s(k));
			m.put("judge_count", String.valueOf(judgeCount(st, f.s("id"))));
			out.add(m);
		}
		Map<String, Object> p = page(q, out);
		p.put("nowdate", today);
		p.put("predate", Store.day(-1));
		return p;
	}

	static Object judgeList(Backend.Req q) {
		Store st = q.st;
		List<Rec> l = st.all("judges", j -> j.s("food_id").equals(q.p("food_id")));
		l.sort(NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec j : l) {
			Rec u = st.user(j.s("client_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : new String[] { "id", "food_id", "client_id" })
				m.put(k, j.s(k));
			m.put("nickname", u == null ? "" : u.s("nickname"));
			m.put("avatar", u == null ? "" : url(u.s("avatar")));
			m.put("content", j.s("content"));
			List<Object> imgs = new ArrayList<>();
			for (Rec i : j.list("imgs")) {
				Map<String, Object> im = new LinkedHashMap<>();
				im.put("imgurl", url(i.s("img")));
				im.put("imgurlbig", url(i.s("img")));
				imgs.add(im);
			}
			m.put("img_count", String.valueOf(imgs.size()));
			m.put("regdate", j.s("regdate"));
			m.put("img_array", imgs);
			out.add(m);
		}
		return page(q, out);
	}

	/** A paid, not yet reviewed food bill of the user for the food (bill_id if given). */
	static Rec judgeBill(Store st, Rec me, String foodId, String billId) {
		for (Rec b : st.t("bills").values())
			if (b.s("client_id").equals(me.s("id")) && b.s("keytype").equals("2") && b.s("keyid").equals(foodId)
					&& "123".contains(b.s("status")) && !b.s("status").isEmpty()
					&& (billId.isEmpty() || billId.equals("0") || b.s("id").equals(billId)))
				return b;
		return null;
	}

	static Object judgeFlagGet(Backend.Req q) throws Fail {
		Rec me = q.me();
		String food = q.opt("food_id").isEmpty() ? "0" : q.p("food_id");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("food_id", food);
		// "1" = already reviewed: no paid bill of this dish waits for a review
		m.put("judge_flag", flag(!food.equals("0") && judgeBill(q.st, me, food, "") == null));
		return one(m);
	}

	/** Adds a review of a bought dish (bill moves to status 4), or with food_id "0" a dish contribution. */
	static Object judgeAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String food = q.opt("food_id").isEmpty() ? "0" : q.p("food_id");
		String content = q.need("content", "评价内容");
		if (!food.equals("0")) {
			must(st.get("foods", food), "菜品");
			Rec bill = judgeBill(st, me, food, q.p("bill_id"));
			if (bill == null)
				throw new Fail(1, "购买后才能评价");
			bill.put("status", "4");
		}
		Rec j = st.add("judges", new Rec().with("food_id", food).with("client_id", me.s("id")).with("content", content)
				.with("bill_id", q.p("bill_id")));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("judge_id", j.s("id"));
		return msg("评价成功", one(m));
	}

	// ---------------------------------------------------------------- goods

	static Object subModules(Backend.Req q) {
		List<Object> out = new ArrayList<>();
		for (Rec s : q.st.all("submodules", s -> s.s("parent").equals(q.p("id")))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", s.s("id"));
			m.put("name", s.s("name"));
			out.add(m);
		}
		return out;
	}

	static Object moduleAds(Backend.Req q) {
		List<Object> out = new ArrayList<>();
		for (Rec a : q.st.all("modulead", a -> a.s("sub_id").equals(q.p("sub_id")))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", a.s("id"));
			m.put("imgurl", url(a.s("img")));
			m.put("goods_id", a.s("goods_id"));
			out.add(m);
		}
		return out;
	}

	static Map<String, Object> goodRow(Rec g) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[] { "id", "name", "brief" })
			m.put(k, g.s(k));
		m.put("image_url", firstImage(g));
		for (String k : new String[] { "price", "old_price", "danwei" })
			m.put(k, g.s(k));
		return m;
	}

	static Object subModuleGoods(Backend.Req q) {
		String sub = q.opt("sub_module_id"), kw = q.opt("keyword");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec g : q.st.all("goods", g -> (sub.isEmpty() || sub.equals("0") || g.s("sub_id").equals(sub))
				&& (kw.isEmpty() || g.s("name").contains(kw) || g.s("brief").contains(kw))))
			out.add(goodRow(g));
		return page(q, out);
	}

	static List<Rec> comments(Store st, String goodsId) {
		List<Rec> l = st.all("comments", c -> c.s("goods_id").equals(goodsId));
		l.sort(NEWEST);
		return l;
	}

	static Object showGoods(Backend.Req q) throws Fail {
		Rec g = must(q.st.get("goods", q.p("goods_id")), "商品");
		Map<String, Object> m = goodRow(g);
		m.put("content", g.s("content"));
		m.put("sellcount", String.valueOf(g.n("sellcount")));
		m.put("leftcount", String.valueOf(g.n("leftcount")));
		List<Rec> cs = comments(q.st, g.s("id"));
		double sum = 0;
		for (Rec c : cs)
			sum += c.n("point");
		m.put("point", cs.isEmpty() ? "5.0" : String.format("%.1f", sum / cs.size()));
		m.put("position", g.s("position"));
		m.put("lxr_telphone", g.s("lxr_telphone"));
		m.put("loveflag", flag(g.set("lovers").contains(q.meId())));
		List<Object> imgs = new ArrayList<>();
		for (Rec i : g.list("imgs")) {
			Map<String, Object> im = new LinkedHashMap<>();
			im.put("imgurl", url(i.s("img")));
			im.put("imgurlbig", url(i.s("img")));
			imgs.add(im);
		}
		m.put("goods_images", imgs);
		return one(m);
	}

	static Object pubComment(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec g = must(q.st.get("goods", q.p("id")), "商品");
		Rec b = must(q.st.get("bills", q.p("bill_id")), "订单");
		if (!b.s("client_id").equals(me.s("id")) || !b.s("keytype").equals("1") || !b.s("keyid").equals(g.s("id")))
			throw new Fail(1, "订单与商品不符");
		if (!b.s("status").equals("3"))
			throw new Fail(1, b.s("status").equals("4") ? "该订单已评价" : "确认收货后才能评价");
		String content = q.need("content", "您的评价");
		int point = 0;
		try {
			point = Integer.parseInt(q.p("point"));
		} catch (NumberFormatException ignored) {
		}
		if (point < 1 || point > 5)
			throw new Fail(1, "请选择您的评分");
		q.st.add("comments", new Rec().with("goods_id", g.s("id")).with("user_id", me.s("id")).with("bill_id", b.s("id"))
				.with("content", content).with("point", String.valueOf(point)));
		b.put("status", "4");
		return msg("评价成功");
	}

	static Object listComment(Backend.Req q) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec c : comments(q.st, q.p("keyid"))) {
			Rec u = q.st.user(c.s("user_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("user_id", c.s("user_id"));
			m.put("nickname", u == null ? "" : u.s("nickname"));
			m.put("image_url", u == null ? "" : url(u.s("avatar")));
			m.put("content", c.s("content"));
			m.put("point", c.s("point"));
			m.put("regdate", c.s("regdate"));
			out.add(m);
		}
		return page(q, out);
	}

	static Object goodsOperate(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec g = must(q.st.get("goods", q.p("id")), "商品");
		if (q.p("keytype").equals("1")) {
			if (!g.set("lovers").add(me.s("id")))
				throw new Fail(1, "已经收藏过了");
			return msg("收藏成功");
		}
		if (q.p("keytype").equals("2")) {
			if (!g.set("lovers").remove(me.s("id")))
				throw new Fail(1, "没有收藏该商品");
			return msg("取消成功");
		}
		throw new Fail(1, "未知的操作");
	}

	static Object goodsList(Backend.Req q) throws Fail {
		String id = q.me().s("id");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec g : q.st.all("goods", g -> g.set("lovers").contains(id)))
			out.add(goodRow(g));
		return page(q, out);
	}

	// ---------------------------------------------------------------- bills and payment

	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO.setScale(2);
		}
	}

	static BigDecimal total(Rec b) {
		return money(b.s("price")).multiply(BigDecimal.valueOf(b.n("num"))).setScale(2, RoundingMode.HALF_UP);
	}

	/** Orders an item: keytype 1 goods, 2 today's food; the price is the store's, the stock is reserved. */
	static Object billAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String kt = q.p("keytype");
		int num;
		try {
			num = Integer.parseInt(q.p("num"));
		} catch (NumberFormatException e) {
			num = 0;
		}
		if (num < 1)
			throw new Fail(1, "至少购买一件商品");
		q.need("address", "收货地址");
		Rec item;
		String price, stock;
		if (kt.equals("1")) {
			item = must(st.get("goods", q.p("keyid")), "商品");
			price = item.s("price");
			stock = "leftcount";
		} else if (kt.equals("2")) {
			item = must(st.get("foods", q.p("keyid")), "菜品");
			if (!item.s("date").equals(Store.day(0)) || !open(st) || item.s("food_type").equals("2"))
				throw new Fail(1, "该菜品今日不供应");
			price = item.s("food_price");
			stock = "food_count";
		} else
			throw new Fail(1, "未知的订单类型");
		if (item.n(stock) < num)
			throw new Fail(1, "库存不足");
		item.put(stock, String.valueOf(item.n(stock) - num));
		item.put("sellcount", String.valueOf(item.n("sellcount") + num));
		String tel = q.opt("tel").isEmpty() ? item.s("lxr_telphone") : q.p("tel");
		Rec b = st.add("bills", new Rec().with("client_id", me.s("id")).with("keytype", kt).with("keyid", item.s("id"))
				.with("name", item.s(kt.equals("1") ? "name" : "food_name")).with("num", String.valueOf(num))
				.with("price", money(price).toPlainString()).with("address", q.p("address")).with("tel", tel)
				.with("paytype", q.p("paytype").equals("2") ? "2" : "1").with("status", "0").with("reserved", "1"));
		b.put("order_no", b.s("regdate").replaceAll("[^0-9]", "") + b.s("id"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("bill_id", b.s("id"));
		m.put("order_no", b.s("order_no"));
		m.put("total_fee", total(b).toPlainString());
		return msg("下单成功", one(m));
	}

	static Object billList(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		List<Rec> l = st.all("bills", b -> b.s("client_id").equals(me.s("id")) && b.s("keytype").equals(q.p("keytype")));
		l.sort(NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec b : l) {
			Rec item = st.get(b.s("keytype").equals("1") ? "goods" : "foods", b.s("keyid"));
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : new String[] { "id", "keytype", "keyid", "name" })
				m.put(k, b.s(k));
			m.put("imgurl", item == null ? "" : firstImage(item));
			for (String k : new String[] { "price", "num", "status", "tel", "order_no", "paytype", "regdate" })
				m.put(k, b.s(k));
			out.add(m);
		}
		return page(q, out);
	}

	static Rec myBill(Backend.Req q, String id) throws Fail {
		Rec b = must(q.st.get("bills", id), "订单");
		if (!b.s("client_id").equals(q.me().s("id")))
			throw new Fail(1, "不是你的订单");
		return b;
	}

	static Object billOperate(Backend.Req q) throws Fail {
		Rec b = myBill(q, q.p("id"));
		if (q.p("keytype").equals("1")) {
			if (!b.s("status").equals("1") && !b.s("status").equals("2"))
				throw new Fail(1, b.s("status").equals("0") ? "订单尚未付款" : "已经确认收货了");
			b.put("status", "3");
			return msg("已确认收货");
		}
		if (q.p("keytype").equals("2")) {
			if (b.s("status").equals("0") && b.s("reserved").equals("1")) { // unpaid: the reserved stock goes back
				Rec item = q.st.get(b.s("keytype").equals("1") ? "goods" : "foods", b.s("keyid"));
				String stock = b.s("keytype").equals("1") ? "leftcount" : "food_count";
				if (item != null) {
					item.put(stock, String.valueOf(item.n(stock) + b.n("num")));
					item.put("sellcount", String.valueOf(Math.max(0, item.n("sellcount") - b.n("num"))));
				}
			}
			q.st.t("bills").remove(b.s("id"));
			return msg("删除成功");
		}
		throw new Fail(1, "未知的操作");
	}

	/** An unpaid bill of the caller whose total matches total_fee. */
	static Rec payable(Backend.Req q) throws Fail {
		Rec b = myBill(q, q.p("bill_id"));
		if (!b.s("status").equals("0"))
			throw new Fail(1, "该订单已付款");
		if (money(q.p("total_fee")).compareTo(total(b)) != 0)
			throw new Fail(1, "支付金额与订单不符");
		return b;
	}

	static String digest(String s) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Alipay order string for the bill, with the stand-in's signature (a digest, not an RSA signature). */
	static Object alipay(Backend.Req q) throws Fail {
		Rec b = payable(q);
		String order = "partner=\"" + q.st.sys.s("alipay_partner") + "\"&seller_id=\"" + q.st.sys.s("alipay_seller")
				+ "\"&out_trade_no=\"" + b.s("order_no") + "\"&subject=\"" + b.s("name") + "\"&body=\"" + b.s("name") + " x"
				+ b.s("num") + "\"&total_fee=\"" + total(b).toPlainString() + "\"&notify_url=\"" + ROOT
				+ "plugins/OnlinePay/Alipay/alipay_notify.php\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		b.put("paytype", "1");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("alipaysign", order + "&sign=\"" + java.net.URLEncoder.encode(digest(order), StandardCharsets.UTF_8)
				+ "\"&sign_type=\"RSA\"");
		return one(m);
	}

	/** A UnionPay trade number (tn) for the bill. */
	static Object unionpay(Backend.Req q) throws Fail {
		Rec b = payable(q);
		// The trade number is built here from the order number plus six digits of the clock, where
		// with UnionPay's mobile payment the tn is issued by UnionPay's own server, so no UnionPay
		// record stands behind it.
		String tn = b.s("order_no") + String.format("%06d", (int) (System.nanoTime() % 1000000 + 1000000) % 1000000);
		b.put("tn", tn);
		b.put("paytype", "2");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("tn", tn);
		return one(m);
	}

	/** Payment notifications (what the payment services would post): mark the bill paid (status 1). */
	static Object alipayNotify(Backend.Req q) throws Fail {
		String status = q.p("trade_status");
		if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED"))
			throw new Fail(1, "trade not paid");
		return paid(q, "order_no", q.p("out_trade_no"));
	}

	static Object unionpayNotify(Backend.Req q) throws Fail {
		if (!q.p("respCode").equals("00"))
			throw new Fail(1, "trade not paid");
		return paid(q, "tn", q.p("tn"));
	}

	private static Object paid(Backend.Req q, String key, String value) throws Fail {
		for (Rec b : q.st.t("bills").values())
			if (!value.isEmpty() && b.s(key).equals(value)) {
				if (b.s("status").equals("0"))
					b.put("status", "1");
				return msg("success");
			}
		throw new Fail(404, "no such trade");
	}

	static Object appsList(Backend.Req q) throws Fail {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec a : q.st.t("apps").values()) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("name", a.s("name"));
			m.put("iconurl", url(a.s("icon")));
			m.put("downloadurl", a.s("downloadurl"));
			out.add(m);
		}
		return page(q, out);
	}
}
