// Backend stand-in, account and system endpoints: init, login/logout, registration, profile, device, upload, school tree.
package xygg.backend;

import static xygg.backend.Backend.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import xygg.backend.Store.Rec;

final class Accounts {
	private static final Random RANDOM = new Random();

	static void register(Map<String, Handler> h) {
		h.put("init", Accounts::init);
		h.put("client_login", Accounts::login);
		h.put("client_loginout", Accounts::logout);
		h.put("client_get", Accounts::clientGet);
		h.put("device_save", Accounts::deviceSave);
		h.put("file_upload", Accounts::fileUpload);
		h.put("client_verify", Accounts::clientVerify);
		h.put("code_get", Accounts::codeGet);
		h.put("code_verify", Accounts::codeVerify);
		h.put("client_add", Accounts::clientAdd);
		h.put("password_save", Accounts::passwordSave);
		h.put("username_save", Accounts::usernameSave);
		h.put("client_save", Accounts::clientSave);
		h.put("advice_add", Accounts::adviceAdd);
		h.put("college_list", Accounts::collegeList);
		h.put("othertype_list", Accounts::otherTypeList);
	}

	/** The User model of u; token only for the caller's own record, flags relative to the caller. */
	static Map<String, Object> user(Backend.Req q, Rec u, String token) {
		Store st = q.st;
		Rec me = q.me;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", u.s("id"));
		m.put("token", token);
		for (String k : new String[] { "username", "email", "nickname", "mobile" })
			m.put(k, u.s(k));
		m.put("password", "");
		m.put("charindex", u.s("charindex"));
		m.put("sex", u.s("sex").equals("女") ? "女" : "男");
		m.put("age", u.s("age"));
		m.put("score", u.s("score").isEmpty() ? "0" : u.s("score"));
		m.put("feeaccount", u.s("feeaccount").isEmpty() ? "0.00" : u.s("feeaccount"));
		m.put("avatar", url(u.s("avatar")));
		m.put("avatarbig", url(u.s("avatarbig").isEmpty() ? u.s("avatar") : u.s("avatarbig")));
		m.put("backimg", url(u.s("backimg")));
		m.put("district_name", u.s("district_name"));
		m.put("onlineflag", flag(st.tokens.containsValue(u.s("id"))));
		m.put("validflag", "1");
		for (String k : new String[] { "devicetype", "deviceid", "chanelid", "lastlogintime", "lastloginversion", "regdate" })
			m.put(k, u.s(k));
		m.put("college", st.unitName(u.s("college_id")));
		m.put("major", st.unitName(u.s("major_id")));
		m.put("classname", st.unitName(u.s("class_id")));
		List<String> clubs = new ArrayList<>();
		for (Rec g : st.t("groups").values())
			if (g.s("kind").equals("2") && g.set("members").contains(u.s("id")))
				clubs.add(g.s("name"));
		m.put("club", String.join(",", clubs));
		m.put("friendflag", flag(me != null && me.set("friends").contains(u.s("id"))));
		m.put("rssflag", flag(me != null && me.set("rss").contains(u.s("id"))));
		m.put("school", st.unitName(u.s("school_id")));
		for (String k : new String[] { "school_id", "college_id", "major_id", "class_id" })
			m.put(k, u.s(k).isEmpty() ? "0" : u.s(k));
		return m;
	}

	static Object init(Backend.Req q) {
		Rec s = q.st.sys;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("sys_must_update", s.s("sys_must_update").isEmpty() ? "0" : s.s("sys_must_update"));
		m.put("sys_web_service", SERVICE);
		m.put("sys_plugins", ROOT + "plugins/");
		// The chat address is not stored data here: it is the loopback address and port 5222
		// unless the system properties xygg.chatHost and xygg.chatPort name others.
		m.put("sys_chat_ip", System.getProperty("xygg.chatHost", "127.0.0.1"));
		m.put("sys_chat_port", System.getProperty("xygg.chatPort", "5222"));
		m.put("sys_pagesize", String.valueOf(pageSize(q.st)));
		m.put("sys_last_version", s.s("sys_last_version"));
		m.put("sys_service_phone", s.s("sys_service_phone"));
		m.put("android_update_url", ROOT + "download/android");
		for (String k : new String[] { "iphone_update_url", "apad_update_url", "ipad_update_url", "iphone_comment_url",
				"msg_invite" })
			m.put(k, s.s(k));
		m.put("ad_imgurlbig", url(s.s("ad_image")));
		return one(m);
	}

	static Object login(Backend.Req q) throws Fail {
		Rec u = q.st.userByName(q.need("username", "用户名"));
		if (u == null)
			throw new Fail(101, "用户名不存在");
		if (!u.s("password").equals(q.p("password")))
			throw new Fail(101, "密码错误");
		u.put("lastlogintime", Store.now());
		if (!q.p("devicetype").isEmpty())
			u.put("devicetype", q.p("devicetype"));
		if (!q.p("lastloginversion").isEmpty())
			u.put("lastloginversion", q.p("lastloginversion"));
		q.me = u;
		q.token = q.st.newToken(u.s("id"));
		return msg("登录成功", one(user(q, u, q.token)));
	}

	static Object logout(Backend.Req q) throws Fail {
		q.me();
		q.st.tokens.remove(q.token);
		return msg("退出成功");
	}

	static Object clientGet(Backend.Req q) throws Fail {
		Rec me = q.me();
		String id = q.opt("id").isEmpty() || q.p("id").equals("0") ? me.s("id") : q.p("id");
		Rec u = must(q.st.user(id), "用户");
		if (u != me)
			u.map("visits").put(me.s("id"), Store.now());
		return one(user(q, u, u == me ? q.token : ""));
	}

	static Object deviceSave(Backend.Req q) throws Fail {
		Rec me = q.me();
		for (String k : new String[] { "deviceid", "devicetype", "chanelid" })
			me.put(k, q.p(k));
		return null;
	}

	static Object fileUpload(Backend.Req q) throws Fail {
		Rec me = q.me();
		byte[] data = q.files.get("temp_file");
		if (data == null || data.length == 0)
			throw new Fail(1, "请选择文件");
		String keytype = q.p("keytype"), keyid = q.p("keyid"), orig = q.fileNames.get("temp_file");
		int dot = orig == null ? -1 : orig.lastIndexOf('.');
		String ext = dot >= 0 && orig.length() - dot <= 5 ? orig.substring(dot).toLowerCase()
				: keytype.equals("14") ? ".mp3" : keytype.equals("15") ? ".mp4" : ".jpg";
		String name = "u" + q.st.nextId() + ext;
		Store st = q.st;
		switch (keytype) {
		case "1":
			me.put("avatar", name);
			me.put("avatarbig", name);
			break;
		case "2": {
			Rec b = must(st.get("blogs", keyid), "帖子");
			if (!b.s("client_id").equals(me.s("id")))
				throw new Fail(1, "只能给自己的帖子上传图片");
			image(st, "2", keyid, name, q.p("orderby"));
			break;
		}
		case "7":
			if (!keyid.isEmpty() && !keyid.equals("0") && !keyid.equals(me.s("id")))
				throw new Fail(1, "只能上传到自己的相册");
			image(st, "7", me.s("id"), name, q.p("orderby"));
			break;
		case "8":
			Orgs.checkAboutAdmin(q, must(st.get("abouts", keyid), "介绍"));
			image(st, "8", keyid, name, q.p("orderby"));
			break;
		case "9": {
			Rec j = must(st.get("judges", keyid), "评价");
			if (!j.s("client_id").equals(me.s("id")))
				throw new Fail(1, "只能给自己的评价上传图片");
			j.list("imgs").add(new Rec().with("img", name));
			break;
		}
		case "13": case "14": case "15": // chat picture, voice, video
			st.add("chatfiles", new Rec().with("client_id", me.s("id")).with("keytype", keytype).with("name", name)
					.with("duration", q.p("duration")));
			break;
		default: // other keytypes: the file is kept and served only
		}
		st.files.put(name, data);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("item1", url(name));
		r.put("item2", keytype.equals("14") || keytype.equals("15") ? q.p("duration") : url(name));
		return msg("上传成功", one(r));
	}

	private static void image(Store st, String keytype, String keyid, String name, String orderby) {
		st.add("images", new Rec().with("keytype", keytype).with("keyid", keyid).with("name", name).with("orderby",
				orderby.isEmpty() ? "0" : orderby));
	}

	static Object clientVerify(Backend.Req q) throws Fail {
		String name = q.need("username", "手机号");
		if (!name.matches("1\\d{10}"))
			throw new Fail(1, "请输入正确的手机号");
		if (q.st.userByName(name) != null)
			throw new Fail(1, "该手机号已注册");
		return msg("该手机号可以注册");
	}

	static Object codeGet(Backend.Req q) throws Fail {
		String name = q.need("username", "手机号");
		// The four-digit code is kept in codes under the mobile number, and a later request for
		// the same number replaces it.
		String code = String.format("%04d", RANDOM.nextInt(10000));
		q.st.codes.put(name, code);
		// The code is only printed to the server's standard output and never sent to the phone,
		// though the reply says it was sent, so it can be read only from that output or from
		// codes.
		System.out.println("[xygg backend] verification code for " + name + ": " + code);
		return msg("验证码已发送");
	}

	static Object codeVerify(Backend.Req q) throws Fail {
		String name = q.need("username", "手机号");
		String code = q.st.codes.get(name);
		if (code == null || !code.equals(q.p("code")))
			throw new Fail(1, "验证码错误");
		q.st.codes.remove(name);
		String temp = java.util.UUID.randomUUID().toString().replace("-", "");
		q.st.tempTokens.put(temp, name);
		return one(temp);
	}

	/** The mobile number a temp_token (from CODE_VERIFY) was given for. */
	private static String temp(Backend.Req q) throws Fail {
		String name = q.st.tempTokens.get(q.p("temp_token"));
		if (name == null)
			throw new Fail(1, "验证已过期，请重新获取验证码");
		return name;
	}

	static Object clientAdd(Backend.Req q) throws Fail {
		Store st = q.st;
		String name = temp(q);
		if (!name.equals(q.p("username")))
			throw new Fail(1, "手机号与验证时不一致");
		if (st.userByName(name) != null)
			throw new Fail(1, "该手机号已注册");
		String pw = q.need("password", "密码"), nick = q.need("nickname", "昵称");
		Rec u = new Rec().with("username", name).with("mobile", name).with("password", pw).with("nickname", nick)
				.with("sex", q.p("sex").equals("女") ? "女" : "男").with("age", q.p("age"));
		String parent = "0";
		String[] keys = { "school_id", "college_id", "major_id", "class_id" };
		for (int i = 0; i < keys.length; i++) {
			String id = q.opt(keys[i]);
			if (id.isEmpty() || id.equals("0"))
				break;
			Rec unit = st.get("units", id);
			if (unit == null || unit.n("level") != i + 1 || !unit.s("parentid").equals(parent))
				throw new Fail(1, "所选学校、学院、专业或班级不存在");
			u.put(keys[i], id);
			parent = id;
		}
		st.add("users", u);
		for (String club : q.opt("club_ids").split(",")) {
			Rec g = st.get("groups", club.trim());
			if (g != null && g.s("kind").equals("2"))
				g.set("members").add(u.s("id"));
		}
		st.tempTokens.remove(q.p("temp_token"));
		return msg("注册成功", one(st.newToken(u.s("id"))));
	}

	static Object passwordSave(Backend.Req q) throws Fail {
		Rec me = q.me();
		if (!me.s("password").equals(q.p("old_password")))
			throw new Fail(1, "原密码错误");
		me.put("password", q.need("new_password", "新密码"));
		return msg("修改成功");
	}

	static Object usernameSave(Backend.Req q) throws Fail {
		Rec me = q.me();
		String name = q.need("username", "用户名");
		Rec other = q.st.userByName(name);
		if (other != null && other != me)
			throw new Fail(1, "该用户名已被使用");
		me.put("username", name);
		return msg("修改成功");
	}

	static Object clientSave(Backend.Req q) throws Fail {
		Rec me = q.me();
		if (!q.opt("nickname").isEmpty())
			me.put("nickname", q.p("nickname"));
		if (q.p("sex").equals("男") || q.p("sex").equals("女"))
			me.put("sex", q.p("sex"));
		if (!q.opt("age").isEmpty()) {
			if (!q.p("age").matches("\\d{1,3}") || Integer.parseInt(q.p("age")) > 120)
				throw new Fail(1, "年龄段0~120");
			me.put("age", q.p("age"));
		}
		return msg("修改成功", one(user(q, me, q.token)));
	}

	static Object adviceAdd(Backend.Req q) throws Fail {
		Rec me = q.me();
		q.st.add("advices", new Rec().with("client_id", me.s("id")).with("content", q.need("content", "内容")));
		return msg("感谢您的反馈");
	}

	static Map<String, Object> college(Rec r) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", r.s("id"));
		m.put("parentid", r.s("parentid").isEmpty() ? r.s("school_id") : r.s("parentid"));
		m.put("name", r.s("name"));
		m.put("postflag", r.s("postflag").isEmpty() ? "0" : r.s("postflag"));
		m.put("applyflag", r.s("applyflag").isEmpty() ? "0" : r.s("applyflag"));
		return m;
	}

	/** Page envelope; without a "page" param every item is given. */
	static Object all(Backend.Req q, List<Map<String, Object>> items) {
		if (q.p.containsKey("page"))
			return page(q, items);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("totalCount", items.size());
		m.put("listItems", items);
		return m;
	}

	static Object collegeList(Backend.Req q) {
		String parent = q.opt("parentid").isEmpty() ? "0" : q.p("parentid");
		List<Map<String, Object>> l = new ArrayList<>();
		for (Rec u : q.st.all("units", u -> u.s("parentid").equals(parent)))
			l.add(college(u));
		return all(q, l);
	}

	static Object otherTypeList(Backend.Req q) throws Fail {
		String school = q.opt("keyid");
		List<Map<String, Object>> l = new ArrayList<>();
		if (q.p("keytype").equals("1")) {
			for (Rec g : q.st.all("groups", g -> g.s("kind").equals("2") && (school.isEmpty() || g.s("school_id").equals(school))))
				l.add(college(g));
		} else if (q.p("keytype").equals("2")) {
			for (Rec c : q.st.all("categories", c -> school.isEmpty() || c.s("school_id").equals(school)))
				l.add(college(c));
		} else
			throw new Fail(1, "未知的类别");
		return all(q, l);
	}
}
