// Backend stand-in, posts: blogs (home, organisations, community), votes, collections, sign-ins, replies, images, follows.
package xygg.backend;

import static xygg.backend.Backend.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import xygg.backend.Store.Rec;

final class Blogs {
	/** Blog scopes (BLOG_ADD keytypes): 1 home dynamic, 2 class, 3 group, 4 college, 5 community category, 6 school, 7 association. */
	static void register(Map<String, Handler> h) {
		h.put("blog_list", Blogs::list);
		h.put("blog_get", Blogs::get);
		h.put("blog_add", Blogs::add);
		h.put("blog_saveoperate", Blogs::operate);
		h.put("apply_add", Blogs::apply);
		h.put("reply_list", Blogs::replyList);
		h.put("reply_add", Blogs::replyAdd);
		h.put("reply_remove", Blogs::replyRemove);
		h.put("img_list", Blogs::imgList);
		h.put("img_saveoperate", Blogs::imgOperate);
		h.put("rss_add", Blogs::rssAdd);
		h.put("rss_remove", Blogs::rssRemove);
		h.put("rss_verify", Blogs::rssVerify);
	}

	static List<Rec> images(Store st, String keytype, String keyid) {
		List<Rec> l = st.all("images", i -> i.s("keytype").equals(keytype) && i.s("keyid").equals(keyid));
		l.sort(Comparator.comparingInt((Rec i) -> i.n("orderby")).thenComparing(i -> i.s("id").length())
				.thenComparing(i -> i.s("id")));
		return l;
	}

	static int replyCount(Store st, String blogId) {
		return st.all("replies", r -> r.s("keytype").equals("2") && r.s("keyid").equals(blogId)).size();
	}

	/** Name shown with a blog: its category or organisation. */
	static String placeName(Store st, Rec b) {
		switch (b.s("scope")) {
		case "5": {
			Rec c = st.get("categories", b.s("keyid"));
			return c == null ? "" : c.s("name");
		}
		case "2": case "4": case "6":
			return st.unitName(b.s("keyid"));
		case "3": case "7": {
			Rec g = st.get("groups", b.s("keyid"));
			return g == null ? "" : g.s("name");
		}
		default:
			return "";
		}
	}

	static Map<String, Object> blog(Backend.Req q, Rec b) {
		Store st = q.st;
		String me = q.meId();
		Rec au = st.user(b.s("client_id"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", b.s("id"));
		m.put("client_id", b.s("client_id"));
		m.put("nickname", au == null ? "" : au.s("nickname"));
		m.put("avatar", au == null ? "" : url(au.s("avatar")));
		m.put("content", b.s("content"));
		m.put("regdate", b.s("regdate"));
		List<Rec> imgs = images(st, "2", b.s("id"));
		m.put("imgurl", imgs.isEmpty() ? "" : url(imgs.get(0).s("name")));
		m.put("imgurlbig", imgs.isEmpty() ? "" : url(imgs.get(0).s("name")));
		m.put("audiourl", url(b.s("audio")));
		m.put("duration", b.s("duration").isEmpty() ? "0" : b.s("duration"));
		m.put("videourl", url(b.s("video")));
		m.put("goodcount", String.valueOf(b.set("goods").size()));
		m.put("badcount", String.valueOf(b.set("bads").size()));
		m.put("replycount", String.valueOf(replyCount(st, b.s("id"))));
		m.put("signcount", String.valueOf(b.set("signs").size()));
		m.put("signflag", flag(b.set("signs").contains(me)));
		m.put("loveflag", flag(b.set("lovers").contains(me)));
		m.put("noticeflag", b.s("noticeflag").equals("1") ? "1" : "0");
		m.put("name", placeName(st, b));
		m.put("viewflag", b.set("goods").contains(me) ? "1" : b.set("bads").contains(me) ? "2" : "0");
		return m;
	}

	/** Is the user an admin of the place the blog is in? */
	static boolean placeAdmin(Store st, Rec b, String uid) {
		switch (b.s("scope")) {
		case "2": case "4": case "6":
			return Orgs.isAdmin(st.get("units", b.s("keyid")), uid);
		case "3": case "7":
			return Orgs.isAdmin(st.get("groups", b.s("keyid")), uid);
		case "5": {
			Rec c = st.get("categories", b.s("keyid"));
			return c != null && Orgs.isAdmin(st.get("units", c.s("school_id")), uid);
		}
		default:
			return false;
		}
	}

	static Object list(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String keyid = q.p("keyid"), kt = q.p("keytype");
		Predicate<Rec> f;
		switch (kt) {
		case "1": {
			Set<String> who = new java.util.HashSet<>(me.set("friends"));
			who.addAll(me.set("rss"));
			who.add(me.s("id"));
			f = b -> (b.s("scope").equals("1") && who.contains(b.s("client_id")))
					|| (b.s("noticeflag").equals("1") && Orgs.inPlace(st, me, b.s("scope"), b.s("keyid")));
			break;
		}
		case "2": case "3": case "4": case "9": case "10": {
			String scope = kt.equals("9") ? "6" : kt.equals("10") ? "7" : kt;
			f = b -> b.s("scope").equals(scope) && b.s("keyid").equals(keyid);
			break;
		}
		case "5":
			if (keyid.isEmpty() || keyid.equals("0")) {
				String school = me.s("school_id");
				f = b -> {
					Rec c = b.s("scope").equals("5") ? st.get("categories", b.s("keyid")) : null;
					return c != null && (school.isEmpty() || c.s("school_id").equals(school));
				};
			} else
				f = b -> b.s("scope").equals("5") && b.s("keyid").equals(keyid);
			break;
		case "6":
			f = b -> !b.s("scope").equals("5") && b.s("client_id").equals(keyid);
			break;
		case "7":
			f = b -> b.s("scope").equals("5") && b.s("client_id").equals(keyid);
			break;
		case "8": case "11": {
			String who = keyid.isEmpty() || keyid.equals("0") ? me.s("id") : keyid;
			boolean community = kt.equals("11");
			f = b -> b.set("lovers").contains(who) && b.s("scope").equals("5") == community;
			break;
		}
		default:
			throw new Fail(1, "未知的列表类型");
		}
		List<Rec> l = st.all("blogs", f);
		l.sort(NEWEST);
		if (kt.equals("5") && q.p("type").equals("2"))
			l.sort(Comparator.comparingInt((Rec b) -> -(b.set("goods").size() + replyCount(st, b.s("id")))));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec b : l)
			out.add(blog(q, b));
		return page(q, out);
	}

	static Rec find(Backend.Req q, String id) throws Fail {
		Rec b = q.st.get("blogs", id);
		if (b == null)
			throw new Fail(404, "该帖子已被删除");
		return b;
	}

	static Object get(Backend.Req q) throws Fail {
		q.me();
		return one(blog(q, find(q, q.p("id"))));
	}

	static Object add(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String kt = q.p("keytype"), keyid = q.opt("keyid");
		String scope = kt.equals("9") ? "6" : kt.equals("10") ? "7" : kt;
		String content = q.need("content", "内容");
		boolean notice = false;
		switch (scope) {
		case "1":
			keyid = "0";
			break;
		case "2": case "4": case "6": {
			String mine = me.s(scope.equals("2") ? "class_id" : scope.equals("4") ? "college_id" : "school_id");
			if (keyid.isEmpty() || keyid.equals("0"))
				keyid = mine;
			if (!keyid.equals(mine) || st.get("units", keyid) == null)
				throw new Fail(1, "您不是该组织的成员");
			notice = Orgs.isAdmin(st.get("units", keyid), me.s("id"));
			break;
		}
		case "3": case "7": {
			Rec g = st.get("groups", keyid);
			if (g == null || !g.set("members").contains(me.s("id")))
				throw new Fail(1, "您不是该组织的成员");
			break;
		}
		case "5": {
			Rec c = st.get("categories", keyid);
			if (c == null)
				throw new Fail(1, "请选择分类");
			if (!c.s("postflag").equals("1") && !Orgs.isAdmin(st.get("units", c.s("school_id")), me.s("id")))
				throw new Fail(1, "该分类不允许发帖");
			break;
		}
		default:
			throw new Fail(1, "未知的帖子类型");
		}
		Rec b = st.add("blogs", new Rec().with("client_id", me.s("id")).with("scope", scope).with("keyid", keyid)
				.with("content", content).with("noticeflag", flag(notice)));
		return msg("发布成功", one(b.s("id")));
	}

	static Object operate(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec b = find(q, q.p("id"));
		String id = me.s("id");
		Set<String> goods = b.set("goods"), bads = b.set("bads"), signs = b.set("signs"), lovers = b.set("lovers");
		switch (q.p("keytype")) {
		case "1":
			if (!b.s("client_id").equals(id) && !placeAdmin(q.st, b, id))
				throw new Fail(1, "只能删除自己的帖子");
			q.st.t("blogs").remove(b.s("id"));
			q.st.t("images").values().removeIf(i -> i.s("keytype").equals("2") && i.s("keyid").equals(b.s("id")));
			q.st.t("replies").values().removeIf(r -> r.s("keytype").equals("2") && r.s("keyid").equals(b.s("id")));
			return msg("删除成功");
		case "2":
			if (goods.contains(id))
				throw new Fail(1, "你已赞过");
			if (bads.contains(id))
				throw new Fail(1, "你已踩过");
			goods.add(id);
			return msg("赞成功");
		case "4":
			if (!goods.remove(id))
				throw new Fail(1, "你还没有赞过");
			return msg("已取消赞");
		case "6":
			if (bads.contains(id))
				throw new Fail(1, "你已踩过");
			if (goods.contains(id))
				throw new Fail(1, "你已赞过");
			bads.add(id);
			return msg("踩成功");
		case "7":
			if (!bads.remove(id))
				throw new Fail(1, "你还没有踩过");
			return msg("已取消踩");
		case "3":
			if (!lovers.add(id))
				throw new Fail(1, "已经收藏过了");
			return msg("收藏成功");
		case "5":
			if (!lovers.remove(id))
				throw new Fail(1, "没有收藏这条信息");
			return msg("取消成功");
		case "9":
			if (!signs.add(id))
				throw new Fail(1, "你已签到");
			return msg("签到成功");
		case "10":
			if (!signs.remove(id))
				throw new Fail(1, "你还没有签到");
			return msg("已取消签到");
		default:
			throw new Fail(1, "未知的操作");
		}
	}

	static Object apply(Backend.Req q) throws Fail {
		Rec me = q.me();
		q.st.add("applies", new Rec().with("client_id", me.s("id")).with("name", q.need("name", "姓名"))
				.with("tel", q.need("tel", "联系方式")).with("description", q.p("description")));
		return msg("报名成功");
	}

	static Map<String, Object> reply(Store st, Rec r) {
		Rec au = st.user(r.s("client_id"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", r.s("id"));
		m.put("client_id", r.s("client_id"));
		m.put("nickname", au == null ? "" : au.s("nickname"));
		m.put("avatar", au == null ? "" : url(au.s("avatar")));
		m.put("content", r.s("content"));
		m.put("regdate", r.s("regdate"));
		return m;
	}

	static Object replyList(Backend.Req q) throws Fail {
		q.me();
		String kt = q.p("keytype"), keyid = q.p("keyid");
		if (kt.equals("2"))
			find(q, keyid);
		List<Rec> l = q.st.all("replies", r -> r.s("keytype").equals(kt) && r.s("keyid").equals(keyid));
		l.sort(NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec r : l)
			out.add(reply(q.st, r));
		return page(q, out);
	}

	static Object replyAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String kt = q.p("keytype"), keyid = q.p("keyid"), parent = q.opt("parentid");
		String content = q.need("content", "内容"), owner;
		if (kt.equals("2"))
			owner = find(q, keyid).s("client_id");
		else if (kt.equals("3"))
			owner = must(st.user(keyid), "用户").s("id");
		else
			throw new Fail(1, "未知的回复类型");
		st.add("replies", new Rec().with("keytype", kt).with("keyid", keyid).with("client_id", me.s("id"))
				.with("content", content).with("parentid", parent.isEmpty() ? "0" : parent));
		String nick = me.s("nickname");
		if (!owner.equals(me.s("id")))
			People.notice(st, owner, kt, keyid, me.s("id"),
					nick + (kt.equals("2") ? " 评论了你的帖子：" : " 给你留言：") + content);
		if (!parent.isEmpty() && !parent.equals("0") && !parent.equals(owner) && !parent.equals(me.s("id"))
				&& st.user(parent) != null)
			People.notice(st, parent, kt.equals("2") ? "4" : "1", keyid, me.s("id"), nick + " 回复了你：" + content);
		return msg(kt.equals("2") ? "评论成功" : "留言成功");
	}

	static Object replyRemove(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec r = must(q.st.get("replies", q.p("id")), "回复");
		String id = me.s("id");
		boolean may = r.s("client_id").equals(id) || (r.s("keytype").equals("3") && r.s("keyid").equals(id));
		if (!may && r.s("keytype").equals("2")) {
			Rec b = q.st.get("blogs", r.s("keyid"));
			may = b != null && b.s("client_id").equals(id);
		}
		if (!may)
			throw new Fail(1, "没有权限删除");
		q.st.t("replies").remove(r.s("id"));
		return msg("删除成功");
	}

	static Map<String, Object> image(Backend.Req q, Rec i) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", i.s("id"));
		m.put("imgurl", url(i.s("name")));
		m.put("imgurlbig", url(i.s("name")));
		m.put("goodcount", String.valueOf(i.set("likers").size()));
		m.put("goodflag", flag(i.set("likers").contains(q.meId())));
		return m;
	}

	static Object imgList(Backend.Req q) throws Fail {
		q.me();
		String kt = q.p("keytype"), keyid = q.p("keyid");
		if (!kt.equals("2") && !kt.equals("7") && !kt.equals("8"))
			throw new Fail(1, "未知的图片类型");
		List<Rec> l = images(q.st, kt, keyid);
		if (kt.equals("7"))
			l.sort(NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec i : l)
			out.add(image(q, i));
		return page(q, out);
	}

	static Object imgOperate(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec i = must(q.st.get("images", q.p("id")), "图片");
		String id = me.s("id");
		switch (q.p("keytype")) {
		case "1":
			if (!i.set("likers").add(id))
				throw new Fail(1, "这张图片您已经赞过了");
			return msg("赞成功");
		case "2":
			if (!i.set("likers").remove(id))
				throw new Fail(1, "您还没有赞过这张图片");
			return msg("已取消赞");
		case "3": {
			boolean may;
			if (i.s("keytype").equals("7"))
				may = i.s("keyid").equals(id);
			else if (i.s("keytype").equals("2")) {
				Rec b = q.st.get("blogs", i.s("keyid"));
				may = b != null && b.s("client_id").equals(id);
			} else {
				Rec a = q.st.get("abouts", i.s("keyid"));
				may = a != null && Orgs.aboutAdmin(q.st, a, id);
			}
			if (!may)
				throw new Fail(1, "没有权限删除");
			q.st.t("images").remove(i.s("id"));
			q.st.files.remove(i.s("name"));
			return msg("删除成功");
		}
		default:
			throw new Fail(1, "未知的操作");
		}
	}

	static Object rssAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec u = must(q.st.user(q.p("id")), "用户");
		if (u == me)
			throw new Fail(1, "不能订阅自己");
		if (!me.set("rss").add(u.s("id")))
			throw new Fail(1, "已经订阅过了");
		return msg("订阅成功");
	}

	static Object rssRemove(Backend.Req q) throws Fail {
		if (!q.me().set("rss").remove(q.p("id")))
			throw new Fail(1, "您没有订阅他的动态");
		return msg("已取消订阅");
	}

	static Object rssVerify(Backend.Req q) throws Fail {
		if (!q.me().set("rss").contains(q.p("id")))
			throw new Fail(1, "未订阅");
		return msg("已订阅");
	}
}
