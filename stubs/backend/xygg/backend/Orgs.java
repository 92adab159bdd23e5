// Backend stand-in, organisations: schools/colleges/classes, groups and associations, members, join requests, invitations, "about" pages.
package xygg.backend;

import static xygg.backend.Backend.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import xygg.backend.Store.Rec;

final class Orgs {
	static void register(Map<String, Handler> h) {
		h.put("group_list", Orgs::groupList);
		h.put("group_add", Orgs::groupAdd);
		h.put("request_add", Orgs::requestAdd);
		h.put("request_list", Orgs::requestList);
		h.put("request_saveoperate", Orgs::requestOperate);
		h.put("client_saveoperate", Orgs::clientOperate);
		h.put("invite_add", Orgs::inviteAdd);
		h.put("group_id_get", Orgs::groupIdGet);
		h.put("admin_verify", Orgs::adminVerify);
		h.put("about_get", Orgs::aboutGet);
		h.put("about_save", Orgs::aboutSave);
		h.put("about_add", Orgs::aboutAdd);
		h.put("name_save", Orgs::nameSave);
	}

	static boolean isAdmin(Rec org, String uid) {
		return org != null && org.set("admins").contains(uid);
	}

	/** Is the user in the place of a blog scope (2 class, 3 group, 4 college, 5 category, 6 school, 7 association)? */
	static boolean inPlace(Store st, Rec u, String scope, String keyid) {
		switch (scope) {
		case "2": return u.s("class_id").equals(keyid);
		case "4": return u.s("college_id").equals(keyid);
		case "6": return u.s("school_id").equals(keyid);
		case "3": case "7": {
			Rec g = st.get("groups", keyid);
			return g != null && g.set("members").contains(u.s("id"));
		}
		case "5": {
			Rec c = st.get("categories", keyid);
			return c != null && c.s("school_id").equals(u.s("school_id"));
		}
		default: return false;
		}
	}

	/** Group of a kind ("1" group, "2" association). */
	static Rec group(Store st, String kind, String id) throws Fail {
		Rec g = st.get("groups", id);
		if (g == null || !g.s("kind").equals(kind))
			throw new Fail(404, kind.equals("1") ? "该群已不存在" : "该社团已不存在");
		return g;
	}

	/** Organisation by the ABOUT codes: 1 school, 2 college, 3 class, 4 association, 5 group. */
	static Rec org(Store st, String keytype, String keyid) throws Fail {
		switch (keytype) {
		case "1": case "2": case "3": {
			Rec u = st.get("units", keyid);
			int level = keytype.equals("3") ? 4 : Integer.parseInt(keytype);
			if (u == null || u.n("level") != level)
				throw new Fail(404, "该组织不存在");
			return u;
		}
		case "4": return group(st, "2", keyid);
		case "5": return group(st, "1", keyid);
		default: throw new Fail(1, "未知的组织类型");
		}
	}

	static boolean aboutAdmin(Store st, Rec about, String uid) {
		try {
			return isAdmin(org(st, about.s("keytype"), about.s("keyid")), uid);
		} catch (Fail f) {
			return false;
		}
	}

	static void checkAboutAdmin(Backend.Req q, Rec about) throws Fail {
		if (!aboutAdmin(q.st, about, q.me().s("id")))
			throw new Fail(1, "只有管理员可以修改");
	}

	static Object groupList(Backend.Req q) throws Fail {
		Rec me = q.me();
		String id = me.s("id"), kw = q.opt("keyword"), kt = q.p("keytype");
		Predicate<Rec> f;
		switch (kt) {
		case "1": f = g -> g.s("kind").equals("1") && (g.s("creator").isEmpty() ? isAdmin(g, id) : g.s("creator").equals(id)); break;
		case "2": f = g -> g.s("kind").equals("1") && g.set("members").contains(id) && !(g.s("creator").isEmpty() ? isAdmin(g, id) : g.s("creator").equals(id)); break;
		case "4": f = g -> g.s("kind").equals("2") && g.set("members").contains(id); break;
		case "3": case "5": {
			String kind = kt.equals("3") ? "1" : "2";
			f = g -> g.s("kind").equals(kind) && (kw.isEmpty() ? !g.set("members").contains(id) : g.s("name").contains(kw));
			break;
		}
		default: throw new Fail(1, "未知的列表类型");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec g : q.st.all("groups", f)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", g.s("id"));
			m.put("name", g.s("name"));
			m.put("logourl", url(g.s("logo")));
			m.put("adminflag", flag(isAdmin(g, id)));
			out.add(m);
		}
		return page(q, out);
	}

	static Object groupAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec g = q.st.add("groups", new Rec().with("kind", "1").with("name", q.need("name", "群名称"))
				.with("school_id", me.s("school_id")).with("creator", me.s("id")).with("logo", me.s("avatar")));
		g.set("members").add(me.s("id"));
		g.set("admins").add(me.s("id"));
		return msg("创建成功", one(g.s("id")));
	}

	static Object requestAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String kt = q.p("keytype");
		if (!kt.equals("1") && !kt.equals("2"))
			throw new Fail(1, "未知的申请类型");
		Rec g = group(st, kt, q.p("keyid"));
		if (g.set("members").contains(me.s("id")))
			throw new Fail(1, "您已经是成员了");
		if (!st.all("requests", r -> r.s("keyid").equals(g.s("id")) && r.s("client_id").equals(me.s("id"))
				&& r.s("status").equals("0")).isEmpty())
			throw new Fail(1, "已经申请过了，请等待管理员同意");
		Rec r = st.add("requests", new Rec().with("keytype", kt).with("keyid", g.s("id")).with("client_id", me.s("id"))
				.with("status", "0"));
		for (String admin : g.set("admins"))
			People.notice(st, admin, kt.equals("1") ? "9" : "10", r.s("id"), me.s("id"),
					me.s("nickname") + " 申请加入" + (kt.equals("1") ? "群 " : "社团 ") + g.s("name"));
		return msg("请求发送成功，正在等待管理员同意。");
	}

	static Object requestList(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec g = group(q.st, q.p("keytype"), q.p("keyid"));
		if (!isAdmin(g, me.s("id")))
			throw new Fail(1, "只有管理员可以查看");
		List<Rec> l = q.st.all("requests", r -> r.s("keyid").equals(g.s("id")) && r.s("status").equals("0"));
		l.sort(NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec r : l) {
			Rec u = q.st.user(r.s("client_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", r.s("id"));
			m.put("client_id", r.s("client_id"));
			m.put("nickname", u == null ? "" : u.s("nickname"));
			m.put("avatar", u == null ? "" : url(u.s("avatar")));
			out.add(m);
		}
		return page(q, out);
	}

	/** Accepts a pending join request (from REQUEST_SAVEOPERATE or a notice of keytype 9/10). */
	static Object accept(Backend.Req q, String requestId) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		Rec r = must(st.get("requests", requestId), "申请");
		Rec g = group(st, r.s("keytype"), r.s("keyid"));
		if (!isAdmin(g, me.s("id")))
			throw new Fail(1, "只有管理员可以同意");
		if (!r.s("status").equals("0"))
			throw new Fail(1, "该申请已处理");
		r.put("status", "1");
		g.set("members").add(r.s("client_id"));
		for (Rec n : st.t("notices").values())
			if ((n.s("keytype").equals("9") || n.s("keytype").equals("10")) && n.s("keyid").equals(requestId))
				n.put("looktype", n.s("keytype").equals("10") ? "4" : "3"); // as the app sets it (NoticePagerAdapter)
		People.notice(st, r.s("client_id"), "6", g.s("id"), me.s("id"), "您加入 " + g.s("name") + " 的申请已通过");
		return msg("已同意");
	}

	static Object requestOperate(Backend.Req q) throws Fail {
		return accept(q, q.p("id"));
	}

	/** Removes a member: keytype 1 school, 2 college, 3 class, 4 group, 5 association. */
	static Object clientOperate(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String kt = q.p("keytype"), keyid = q.p("keyid");
		Rec u = must(st.user(q.p("client_id")), "用户");
		boolean self = u == me;
		Rec org;
		if (kt.equals("4") || kt.equals("5")) {
			org = group(st, kt.equals("4") ? "1" : "2", keyid);
			if (!org.set("members").contains(u.s("id")))
				throw new Fail(1, "该用户不是成员");
		} else {
			org = Orgs.org(st, kt, keyid);
			String[] keys = { "school_id", "college_id", "major_id", "class_id" };
			int from = kt.equals("3") ? 3 : Integer.parseInt(kt) - 1;
			if (!u.s(keys[from]).equals(keyid))
				throw new Fail(1, "该用户不是成员");
			if (!self && !isAdmin(org, me.s("id")))
				throw new Fail(1, "只有管理员可以操作");
			org.set("admins").remove(u.s("id"));
			for (int i = from; i < keys.length; i++)
				u.remove(keys[i]);
		}
		if (!self && !isAdmin(org, me.s("id")))
			throw new Fail(1, "只有管理员可以操作");
		if (kt.equals("4") || kt.equals("5")) {
			org.set("members").remove(u.s("id"));
			org.set("admins").remove(u.s("id"));
			if (org.set("members").isEmpty())
				st.t("groups").remove(org.s("id"));
		}
		if (!self)
			People.notice(st, u.s("id"), "6", keyid, me.s("id"), "您已被移出 " + org.s("name"));
		return msg(self ? "已退出" : "已移出");
	}

	static Object inviteAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		String kt = q.p("keytype");
		if (!kt.equals("1") && !kt.equals("2"))
			throw new Fail(1, "未知的邀请类型");
		Rec g = group(q.st, kt, q.p("keyid"));
		if (!g.set("members").contains(me.s("id")))
			throw new Fail(1, "您不是该组织的成员");
		int sent = 0;
		for (String fid : q.need("friendid", "邀请对象").split(",")) {
			Rec f = q.st.user(fid.trim());
			if (f == null || g.set("members").contains(f.s("id")))
				continue;
			People.notice(q.st, f.s("id"), kt.equals("1") ? "7" : "8", g.s("id"), me.s("id"),
					me.s("nickname") + " 邀请你加入" + (kt.equals("1") ? "群 " : "社团 ") + g.s("name"));
			sent++;
		}
		if (sent == 0)
			throw new Fail(1, "对方已经是成员了");
		return msg("邀请发送成功");
	}

	static Object groupIdGet(Backend.Req q) throws Fail {
		Rec me = q.me();
		String kt = q.p("keytype"), keyid = q.p("keyid");
		Rec org;
		if (kt.equals("1")) {
			org = Orgs.org(q.st, "3", keyid);
			if (!me.s("class_id").equals(keyid))
				throw new Fail(1, "您已不在该班级");
		} else {
			org = group(q.st, kt.equals("3") ? "2" : "1", keyid);
			if (!org.set("members").contains(me.s("id")))
				throw new Fail(1, "您已不在该群");
		}
		return one(org.s("chatgroup").isEmpty() ? org.s("id") : org.s("chatgroup"));
	}

	static Object adminVerify(Backend.Req q) throws Fail {
		Rec me = q.me();
		String kt = q.p("keytype");
		if (!isAdmin(org(q.st, kt, q.p("keyid")), me.s("id")))
			throw new Fail(1, "您不是管理员");
		return msg("您是管理员");
	}

	static Object aboutGet(Backend.Req q) throws Fail {
		q.me();
		String kt = q.p("keytype"), keyid = q.p("keyid");
		Rec org = org(q.st, kt, keyid);
		List<Object> out = new ArrayList<>();
		for (Rec a : q.st.all("abouts", a -> a.s("keytype").equals(kt) && a.s("keyid").equals(keyid))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", a.s("id"));
			m.put("name", org.s("name"));
			m.put("content", a.s("content"));
			out.add(m);
		}
		return out;
	}

	static Object aboutSave(Backend.Req q) throws Fail {
		Rec a = must(q.st.get("abouts", q.p("id")), "介绍");
		checkAboutAdmin(q, a);
		a.put("content", q.need("content", "内容"));
		return msg("保存成功");
	}

	static Object aboutAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		String kt = q.p("keytype"), keyid = q.p("keyid");
		if (!isAdmin(org(q.st, kt, keyid), me.s("id")))
			throw new Fail(1, "只有管理员可以修改");
		if (!q.st.all("abouts", a -> a.s("keytype").equals(kt) && a.s("keyid").equals(keyid)).isEmpty())
			throw new Fail(1, "介绍已存在");
		Rec a = q.st.add("abouts", new Rec().with("keytype", kt).with("keyid", keyid).with("content", q.need("content", "内容")));
		return msg("保存成功", one(a.s("id")));
	}

	static Object nameSave(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec org = org(q.st, q.p("keytype"), q.p("keyid"));
		if (!isAdmin(org, me.s("id")))
			throw new Fail(1, "只有管理员可以修改");
		org.put("name", q.need("name", "名称"));
		return msg("修改成功");
	}
}
