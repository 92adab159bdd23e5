// Backend stand-in, people: member and friend lists, friend requests, remarks, contact matching, visitors, notices.
package xygg.backend;

import static xygg.backend.Backend.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import xygg.backend.Store.Rec;

final class People {
	static void register(Map<String, Handler> h) {
		h.put("client_list", People::clientList);
		h.put("friend_add", People::friendAdd);
		h.put("friend_remove", People::friendRemove);
		h.put("memo_save", People::memoSave);
		h.put("mobile_list", People::mobileList);
		h.put("notice_list", People::noticeList);
		h.put("notice_saveoperate", People::noticeOperate);
	}

	/** Adds an unread notice for user "to". */
	static void notice(Store st, String to, String keytype, String keyid, String from, String content) {
		st.add("notices", new Rec().with("to_id", to).with("keytype", keytype).with("keyid", keyid).with("from_id", from)
				.with("content", content).with("looktype", "1"));
	}

	static Map<String, Object> client(Backend.Req q, Rec u, Rec org, String regdate) {
		Rec me = q.me;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("client_id", u.s("id"));
		m.put("nickname", u.s("nickname"));
		m.put("avatar", url(u.s("avatar")));
		m.put("memo", me == null ? "" : Store.str(me.map("memos").get(u.s("id"))));
		m.put("adminflag", flag(Orgs.isAdmin(org, u.s("id"))));
		m.put("friendflag", flag(me != null && me.set("friends").contains(u.s("id"))));
		m.put("regdate", regdate == null ? u.s("regdate") : regdate);
		return m;
	}

	/** CLIENT_LIST keytypes: 2 likers / 3 signers of blog keyid, 4 and 11 school, 5 my friends, 6 class, 7 college,
	 * 8 association, 9 group, 10 recent visitors of user keyid. */
	static Object clientList(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String kt = q.p("keytype"), keyid = q.p("keyid"), kw = q.opt("keyword");
		Rec org = null;
		Collection<String> ids = null;
		Predicate<Rec> f = null;
		Map<String, String> visits = null;
		switch (kt) {
		case "2": case "3":
			ids = Blogs.find(q, keyid).set(kt.equals("2") ? "goods" : "signs");
			break;
		case "4": case "11":
			org = Orgs.org(st, "1", keyid);
			f = u -> u.s("school_id").equals(keyid) && (kt.equals("11") || u != me);
			break;
		case "5":
			ids = me.set("friends");
			break;
		case "6":
			org = Orgs.org(st, "3", keyid);
			f = u -> u.s("class_id").equals(keyid);
			break;
		case "7":
			org = Orgs.org(st, "2", keyid);
			f = u -> u.s("college_id").equals(keyid);
			break;
		case "8": case "9":
			org = Orgs.group(st, kt.equals("8") ? "2" : "1", keyid);
			ids = org.set("members");
			break;
		case "10": {
			visits = must(st.user(keyid.isEmpty() || keyid.equals("0") ? me.s("id") : keyid), "用户").map("visits");
			List<Map.Entry<String, String>> l = new ArrayList<>(visits.entrySet());
			l.sort((a, b) -> b.getValue().compareTo(a.getValue()));
			ids = new ArrayList<>();
			for (Map.Entry<String, String> e : l)
				ids.add(e.getKey());
			break;
		}
		default:
			throw new Fail(1, "未知的列表类型");
		}
		List<Rec> users = new ArrayList<>();
		if (ids != null) {
			for (String id : ids)
				if (st.user(id) != null)
					users.add(st.user(id));
		} else
			users = st.all("users", f);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec u : users)
			if (kw.isEmpty() || u.s("nickname").contains(kw) || u.s("username").contains(kw)
					|| Store.str(me.map("memos").get(u.s("id"))).contains(kw))
				out.add(client(q, u, org, visits == null ? null : visits.get(u.s("id"))));
		return page(q, out);
	}

	static Object friendAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec u = must(q.st.user(q.p("id")), "用户");
		if (u == me)
			throw new Fail(1, "不能添加自己为好友");
		if (me.set("friends").contains(u.s("id")))
			throw new Fail(1, "你们已经是好友了");
		if (!q.st.all("notices", n -> n.s("keytype").equals("5") && n.s("to_id").equals(u.s("id"))
				&& n.s("from_id").equals(me.s("id")) && !n.s("looktype").equals("3")).isEmpty())
			throw new Fail(1, "请求已发送，请等待对方同意");
		notice(q.st, u.s("id"), "5", me.s("id"), me.s("id"), me.s("nickname") + " 请求加你为好友");
		return msg("请求发送成功，请等待对方同意。");
	}

	static Object friendRemove(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec u = must(q.st.user(q.p("id")), "用户");
		if (!me.set("friends").remove(u.s("id")))
			throw new Fail(1, "你们还不是好友");
		u.set("friends").remove(me.s("id"));
		me.map("memos").remove(u.s("id"));
		return msg("已解除好友关系");
	}

	static Object memoSave(Backend.Req q) throws Fail {
		Rec me = q.me();
		Rec u = must(q.st.user(q.p("client_id")), "用户");
		if (q.p("memo").isEmpty())
			me.map("memos").remove(u.s("id"));
		else
			me.map("memos").put(u.s("id"), q.p("memo"));
		return msg("保存成功");
	}

	/** One MobileClient per number: registered users with serverflag "0", unknown numbers with serverflag "1". */
	static Object mobileList(Backend.Req q) throws Fail {
		q.me();
		List<Object> out = new ArrayList<>();
		for (String n : q.p("mobile").split(",")) {
			n = n.trim();
			if (n.isEmpty())
				continue;
			Rec u = q.st.userByName(n.replaceAll("[^0-9+]", "").replaceFirst("^\\+?86", ""));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", u == null ? "" : u.s("id"));
			m.put("nickname", u == null ? "" : u.s("nickname"));
			m.put("username", n);
			m.put("serverflag", u == null ? "1" : "0");
			out.add(m);
		}
		return out;
	}

	/** NOTICE_LIST keytype: "2" reply notices (keytypes 2, 3, 4), "3" the others, anything else all. */
	static Predicate<Rec> kind(String keytype) {
		return n -> {
			boolean reply = "2,3,4".contains(n.s("keytype")) && n.s("keytype").length() == 1;
			return keytype.equals("2") ? reply : keytype.equals("3") ? !reply : true;
		};
	}

	static Object noticeList(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		Predicate<Rec> k = kind(q.p("keytype"));
		List<Rec> l = st.all("notices", n -> n.s("to_id").equals(me.s("id")) && k.test(n));
		l.sort(NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Rec n : l) {
			Rec from = st.user(n.s("from_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			for (String key : new String[] { "id", "keytype", "keyid", "from_id" })
				m.put(key, n.s(key));
			m.put("nickname", from == null ? st.sys.s("notice_name") : from.s("nickname"));
			m.put("avatar", url(from == null ? st.sys.s("notice_avatar") : from.s("avatar")));
			m.put("content", n.s("content"));
			m.put("regdate", n.s("regdate"));
			m.put("looktype", n.s("looktype"));
			out.add(m);
		}
		return page(q, out);
	}

	static Object noticeOperate(Backend.Req q) throws Fail {
		Rec me = q.me();
		Store st = q.st;
		String op = q.p("operatetype");
		if (op.equals("4")) {
			Predicate<Rec> k = kind(q.p("keytype"));
			st.t("notices").values().removeIf(n -> n.s("to_id").equals(me.s("id")) && k.test(n));
			return msg("已清空");
		}
		Rec n = must(st.get("notices", q.p("id")), "通知");
		if (!n.s("to_id").equals(me.s("id")))
			throw new Fail(1, "不是你的通知");
		switch (op) {
		case "1": case "2":
			if (n.s("looktype").equals("1"))
				n.put("looktype", "2");
			return msg("已读");
		case "3":
			st.t("notices").remove(n.s("id"));
			return msg("删除成功");
		case "5": {
			if (!n.s("keytype").equals("5"))
				throw new Fail(1, "不是好友请求");
			Rec u = must(st.user(n.s("from_id")), "用户");
			me.set("friends").add(u.s("id"));
			u.set("friends").add(me.s("id"));
			n.put("looktype", "3");
			notice(st, u.s("id"), "1", me.s("id"), me.s("id"), me.s("nickname") + " 同意了你的好友请求");
			return msg("已同意");
		}
		case "6": case "7": {
			if (!n.s("keytype").equals(op.equals("6") ? "7" : "8"))
				throw new Fail(1, "不是邀请通知");
			Rec g = Orgs.group(st, op.equals("6") ? "1" : "2", n.s("keyid"));
			g.set("members").add(me.s("id"));
			n.put("looktype", "3");
			return msg("已同意");
		}
		case "9": case "10":
			return Orgs.accept(q, n.s("keyid"));
		default:
			throw new Fail(1, "未知的操作");
		}
	}
}
