/*
 * Builds and sends the app's HTTP requests. Each public method packs its arguments into a
 * key/value map and passes it to a private task overload, together with an endpoint and a result
 * kind. task wraps them in a HemaNetTask and passes it to executeTask from HemaNetWorker. The
 * task's parse method uses the kind to choose the result wrapper (base, array, page or XYGG page),
 * and for the three list kinds it builds each element with the given Parser. None of the public
 * methods returns the parsed result. What happens to it after parsing is left to the HemaNetWorker
 * machinery. Two methods take the token from the logged-in user held by XYGGApplication instead of
 * from an argument.
 */
package com.welvatro.hm_xygg;

import static com.welvatro.hm_xygg.XYGGHttpInformation.*;

import java.util.HashMap;

import org.json.JSONObject;

import android.content.Context;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.model.*;

import xtom.frame.exception.DataParseException;

/**
 * 网络请求工具类: one method per XYGGHttpInformation entry; the request keys are the parameter names.
 */
public class XYGGNetWorker extends HemaNetWorker {
	/** Result kinds: HemaBaseResult, HemaArrayResult, HemaPageArrayResult, XYGGPageArrayResult. */
	private static final int BASE = 0, ARRAY = 1, PAGE = 2, XYGG_PAGE = 3;
	/** Elements of a HemaArrayResult<String> (the framework adds plain string elements itself). */
	private static final Parser STRING = o -> o.toString();

	/** Builds one model from one JSON object. */
	private interface Parser {
		/**
		 * Called once per element by the array and page results. A DataParseException thrown here
		 * propagates out of the task's parse.
		 */
		Object make(JSONObject o) throws DataParseException;
	}

	/**
	 * The context goes to HemaNetWorker, and clientLogin reads it back through getContext() to
	 * look up the app version.
	 */
	public XYGGNetWorker(Context context) {
		super(context);
	}

	/** Key/value pairs to a params map; null values are left out. */
	private static HashMap<String, String> map(String... kv) {
		// The loop only runs while a key still has a value after it, so a trailing odd key is
		// dropped. For example, map("a") gives an empty map because 1 < 1 is false. map("a", "1",
		// "b", null) gives {a=1}: a null value leaves its key out, which is how callers omit an
		// optional parameter. A repeated key keeps the later value, because HashMap.put
		// overwrites.
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			if (kv[i + 1] != null)
				params.put(kv[i], kv[i + 1]);
		return params;
	}

	/** Token of the logged-in user, for the calls that pass none; null before login. */
	private static String token() {
		// getInstance is null until the Application's onCreate has run, so the guard returns null
		// then instead of throwing. getLoginUser may read the database when no user is held in
		// memory.
		XYGGApplication application = XYGGApplication.getInstance();
		User user = application == null ? null : application.getLoginUser();
		return user == null ? null : user.getToken();
	}

	/**
	 * kind and parser are final because the anonymous task reads them later, when the answer is
	 * parsed. parser is only used by the three list kinds, so BASE calls pass null.
	 */
	private void task(XYGGHttpInformation information, HashMap<String, String> params,
			HashMap<String, String> files, final int kind, final Parser parser) {
		// Every caller passes null for files except fileUpload.
		executeTask(new HemaNetTask(information, params, files) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				switch (kind) {
				// One parser.make call per JSON element of the answer's list.
				case ARRAY:
					return new HemaArrayResult<Object>(json) {
						@Override
						public Object parse(JSONObject o) throws DataParseException {
							return parser.make(o);
						}
					};
				case PAGE:
					return new HemaPageArrayResult<Object>(json) {
						@Override
						public Object parse(JSONObject o) throws DataParseException {
							return parser.make(o);
						}
					};
				// Same element parsing as PAGE, plus the nowdate and predate fields read by
				// XYGGPageArrayResult.
				case XYGG_PAGE:
					return new XYGGPageArrayResult<Object>(json) {
						@Override
						public Object parse(JSONObject o) throws DataParseException {
							return parser.make(o);
						}
					};
				// BASE, and any kind not listed above, only exposes the base result.
				default:
					return new HemaBaseResult(json);
				}
			}
		});
	}

	/**
	 * The usual overload for requests that send no file part.
	 */
	private void task(XYGGHttpInformation information, HashMap<String, String> params, int kind, Parser parser) {
		task(information, params, null, kind, parser);
	}

	/**
	 * For requests whose answer carries no list to parse.
	 */
	private void task(XYGGHttpInformation information, HashMap<String, String> params) {
		task(information, params, null, BASE, null);
	}

	// 账户、系统

	public void init() {
		// INIT sends no parameters. Its answer is read as a list of SysInitInfo.
		task(INIT, map(), ARRAY, SysInitInfo::new);
	}

	/** Also sends devicetype "2" (Android) and lastloginversion. */
	public void clientLogin(String username, String password) {
		// When the app version is null or empty, "1.0" is sent instead. Either way, the login
		// answer is parsed into User objects.
		String version = HemaUtil.getAppVersion(getContext());
		task(CLIENT_LOGIN, map("username", username, "password", password, "devicetype", "2",
				"lastloginversion", version == null || version.length() == 0 ? "1.0" : version), ARRAY, User::new);
	}

	public void clientLoginout(String token) {
		task(CLIENT_LOGINOUT, map("token", token));
	}

	public void clientVerify(String username) {
		task(CLIENT_VERIFY, map("username", username));
	}

	public void codeGet(String username) {
		task(CODE_GET, map("username", username));
	}

	/** Answers [temp_token]. */
	public void codeVerify(String username, String code) {
		// STRING turns each element of the answer into a plain string.
		task(CODE_VERIFY, map("username", username, "code", code), ARRAY, STRING);
	}

	/** Answers [token]. */
	public void clientAdd(String temp_token, String username, String password, String nickname, String sex,
			String age, String school_id, String college_id, String major_id, String class_id, String club_ids) {
		// Every registration field is optional in the sense of map(): any field passed as null is
		// not sent.
		task(CLIENT_ADD, map("temp_token", temp_token, "username", username, "password", password, "nickname",
				nickname, "sex", sex, "age", age, "school_id", school_id, "college_id", college_id, "major_id",
				major_id, "class_id", class_id, "club_ids", club_ids), ARRAY, STRING);
	}

	public void passwordSave(String token, String keytype, String old_password, String new_password) {
		task(PASSWORD_SAVE, map("token", token, "keytype", keytype, "old_password", old_password,
				"new_password", new_password));
	}

	public void usernameSave(String token, String username) {
		task(USERNAME_SAVE, map("token", token, "username", username));
	}

	public void clientSave(String token, String nickname, String sex, String age) {
		task(CLIENT_SAVE, map("token", token, "nickname", nickname, "sex", sex, "age", age));
	}

	public void clientGet(String token, String id) {
		// Reuses the User parser, so a looked-up client arrives in the same model as the logged-in
		// user.
		task(CLIENT_GET, map("token", token, "id", id), ARRAY, User::new);
	}

	public void deviceSave(String token, String deviceid, String devicetype, String chanelid) {
		task(DEVICE_SAVE, map("token", token, "deviceid", deviceid, "devicetype", devicetype, "chanelid", chanelid));
	}

	public void adviceAdd(String token, String content) {
		task(ADVICE_ADD, map("token", token, "content", content));
	}

	public void collegeList(String parentid) {
		// collegeList and otherTypeList both parse into College, so both fill the same kind of
		// list.
		task(COLLEGE_LIST, map("parentid", parentid), PAGE, College::new);
	}

	public void otherTypeList(String keytype, String keyid) {
		task(OTHERTYPE_LIST, map("keytype", keytype, "keyid", keyid), PAGE, College::new);
	}

	/** file is a local path, sent as the file part "temp_file". */
	public void fileUpload(String token, String keytype, String keyid, String duration, String orderby, String file) {
		// The second map is the file part. If file is null, map() drops the key, and an empty but
		// non-null files map is passed on.
		task(FILE_UPLOAD, map("token", token, "keytype", keytype, "keyid", keyid, "duration", duration, "orderby",
				orderby), map("temp_file", file), ARRAY, FileUploadResult::new);
	}

	public void appsList(String token, String page) {
		// Paged, so callers pass the page number as a string.
		task(APPS_LIST, map("token", token, "page", page), PAGE, App::new);
	}

	// 帖子、回复、图片

	public void blogList(String token, String keytype, String keyid, String type, String page) {
		// The keytype and keyid pair selects whose posts are listed. type is sent as a separate
		// filter.
		task(BLOG_LIST, map("token", token, "keytype", keytype, "keyid", keyid, "type", type, "page", page), PAGE,
				Blog::new);
	}

	public void blogGet(String token, String id) {
		task(BLOG_GET, map("token", token, "id", id), ARRAY, Blog::new);
	}

	/** Answers [new blog id]. */
	public void blogAdd(String token, String keytype, String keyid, String content) {
		// Same STRING parsing as codeVerify. The first element is the new id.
		task(BLOG_ADD, map("token", token, "keytype", keytype, "keyid", keyid, "content", content), ARRAY, STRING);
	}

	public void blogSaveoperate(String token, String id, String keytype) {
		task(BLOG_SAVEOPERATE, map("token", token, "id", id, "keytype", keytype));
	}

	public void applyAdd(String token, String name, String tel, String description) {
		task(APPLY_ADD, map("token", token, "name", name, "tel", tel, "description", description));
	}

	public void replyList(String token, String keytype, String keyid, String page) {
		task(REPLY_LIST, map("token", token, "keytype", keytype, "keyid", keyid, "page", page), PAGE, Reply::new);
	}

	public void replyAdd(String token, String keytype, String keyid, String content, String parentid) {
		// parentid may be null for a top-level reply, and then it is not sent.
		task(REPLY_ADD, map("token", token, "keytype", keytype, "keyid", keyid, "content", content, "parentid",
				parentid));
	}

	public void replyRemove(String token, String id) {
		task(REPLY_REMOVE, map("token", token, "id", id));
	}

	public void ImageList(String token, String keytype, String keyid, String page) {
		// The endpoint constant is IMG_LIST, while the method name starts with a capital letter.
		task(IMG_LIST, map("token", token, "keytype", keytype, "keyid", keyid, "page", page), PAGE, Image::new);
	}

	public void imgSaveOperate(String token, String id, String keytype) {
		task(IMG_SAVEOPERATE, map("token", token, "id", id, "keytype", keytype));
	}

	// 好友、成员

	public void clientList(String token, String keytype, String keyid, String keyword, String page) {
		// keyword may be null, which sends no search term.
		task(CLIENT_LIST, map("token", token, "keytype", keytype, "keyid", keyid, "keyword", keyword, "page", page),
				PAGE, Client::new);
	}

	public void friendAdd(String token, String id) {
		task(FRIEND_ADD, map("token", token, "id", id));
	}

	public void friendRemove(String token, String id) {
		task(FRIEND_REMOVE, map("token", token, "id", id));
	}

	public void rssAdd(String token, String id) {
		task(RSS_ADD, map("token", token, "id", id));
	}

	public void rssRemove(String token, String id) {
		task(RSS_REMOVE, map("token", token, "id", id));
	}

	public void rssVerify(String token, String id) {
		task(RSS_VERIFY, map("token", token, "id", id));
	}

	public void memoSave(String token, String client_id, String memo) {
		task(MEMO_SAVE, map("token", token, "client_id", client_id, "memo", memo));
	}

	public void mobileList(String token, String keytype, String keyid, String mobile) {
		// Not paged: the answer is a single array of MobileClient.
		task(MOBILE_LIST, map("token", token, "keytype", keytype, "keyid", keyid, "mobile", mobile), ARRAY,
				MobileClient::new);
	}

	// 群组、社团、学校组织

	/** Answers [new group id]. */
	public void groupAdd(String token, String name) {
		task(GROUP_ADD, map("token", token, "name", name), ARRAY, STRING);
	}

	public void groupList(String token, String keytype, String keyword, String page) {
		// Paged list of Group, filtered by keytype and an optional keyword.
		task(GROUP_LIST, map("token", token, "keytype", keytype, "keyword", keyword, "page", page), PAGE, Group::new);
	}

	public void requestAdd(String token, String keytype, String keyid) {
		task(REQUEST_ADD, map("token", token, "keytype", keytype, "keyid", keyid));
	}

	public void requestList(String token, String keytype, String keyid, String page) {
		task(REQUEST_LIST, map("token", token, "keytype", keytype, "keyid", keyid, "page", page), PAGE,
				Request::new);
	}

	public void requestSaveoperate(String token, String keytype, String id) {
		task(REQUEST_SAVEOPERATE, map("token", token, "keytype", keytype, "id", id));
	}

	public void clientSaveoperate(String token, String keytype, String keyid, String client_id) {
		task(CLIENT_SAVEOPERATE, map("token", token, "keytype", keytype, "keyid", keyid, "client_id", client_id));
	}

	public void inviteAdd(String token, String keytype, String keyid, String friendid) {
		task(INVITE_ADD, map("token", token, "keytype", keytype, "keyid", keyid, "friendid", friendid));
	}

	/** Answers [chat group id]. */
	public void groupIdGet(String token, String keytype, String keyid) {
		// Parsed as strings like the add calls. The first element is the chat group id.
		task(GROUP_ID_GET, map("token", token, "keytype", keytype, "keyid", keyid), ARRAY, STRING);
	}

	/** Callers pass no token: the logged-in user's is sent. */
	public void adminVerify(String keytype, String keyid) {
		// Before login token() is null, so no token key is sent at all.
		task(ADMIN_VERIFY, map("token", token(), "keytype", keytype, "keyid", keyid));
	}

	/** Answers [new about id]. */
	public void aboutAdd(String token, String keytype, String keyid, String content) {
		task(ABOUT_ADD, map("token", token, "keytype", keytype, "keyid", keyid, "content", content), ARRAY, STRING);
	}

	public void aboutGet(String token, String keytype, String keyid) {
		// Reads the "关于" of the keytype/keyid target. AboutFormActivity's subclasses pair it with
		// ABOUT_ADD and ABOUT_SAVE.
		task(ABOUT_GET, map("token", token, "keytype", keytype, "keyid", keyid), ARRAY, About::new);
	}

	public void aboutSave(String token, String id, String content) {
		task(ABOUT_SAVE, map("token", token, "id", id, "content", content));
	}

	public void nameSave(String token, String keytype, String keyid, String name) {
		task(NAME_SAVE, map("token", token, "keytype", keytype, "keyid", keyid, "name", name));
	}

	// 通知

	public void noticeList(String token, String keytype, String page) {
		// Paged Notice list for the keytype.
		task(NOTICE_LIST, map("token", token, "keytype", keytype, "page", page), PAGE, Notice::new);
	}

	public void noticeSaveOperate(String token, String id, String keytype, String keyid, String operatetype) {
		task(NOTICE_SAVEOPERATE, map("token", token, "id", id, "keytype", keytype, "keyid", keyid, "operatetype",
				operatetype));
	}

	// 食堂订餐

	public void business_get() {
		// Sends no parameters, like INIT.
		task(BUSINESS_GET, map(), ARRAY, Business::new);
	}

	public void food_get(String food_id) {
		task(FOOD_GET, map("food_id", food_id), ARRAY, Food::new);
	}

	public void foodList(String keytype, String page) {
		// The only call that uses XYGG_PAGE, so only this answer carries nowdate and predate.
		task(FOOD_LIST, map("keytype", keytype, "page", page), XYGG_PAGE, FoodItem::new);
	}

	public void judgeFlagGet(String token, String food_id) {
		task(JUDGE_FLAG_GET, map("token", token, "food_id", food_id), ARRAY, JudgeFlag::new);
	}

	public void judgeAdd(String token, String food_id, String bill_id, String content) {
		task(JUDGE_ADD, map("token", token, "food_id", food_id, "bill_id", bill_id, "content", content), ARRAY,
				JudgeAdd::new);
	}

	public void judgeList(String food_id, String page) {
		// No token is sent, so the list does not depend on who is logged in.
		task(JUDGE_LIST, map("food_id", food_id, "page", page), PAGE, Judge::new);
	}

	// 厂家直销

	public void listSubModule(String id) {
		task(LIST_SUB_MODULE, map("id", id), ARRAY, SubModule::new);
	}

	public void listModuleAd(String sub_id) {
		task(LIST_MODULE_AD, map("sub_id", sub_id), ARRAY, ModuleAd::new);
	}

	public void listSubModuleGoods(String sub_module_id, String keyword, String page) {
		task(LIST_SUBMODULE_GOODS, map("sub_module_id", sub_module_id, "keyword", keyword, "page", page), PAGE,
				SubModuleGood::new);
	}

	/** Callers pass no token: the logged-in user's is sent (loveflag is per user). */
	public void showGoods(String goods_id) {
		// token() is null before login, in which case only goods_id is sent.
		task(SHOW_GOODS, map("token", token(), "goods_id", goods_id), ARRAY, Good::new);
	}

	public void listComment(String keytype, String keyid, String page) {
		task(LIST_COMMENT, map("keytype", keytype, "keyid", keyid, "page", page), PAGE, Comment::new);
	}

	public void pubComment(String token, String keytype, String id, String bill_id, String content, String point) {
		task(PUB_COMMENT, map("token", token, "keytype", keytype, "id", id, "bill_id", bill_id, "content", content,
				"point", point));
	}

	public void goodsSaveOperate(String token, String id, String keytype) {
		task(GOODS_SAVEOPERATE, map("token", token, "id", id, "keytype", keytype));
	}

	public void goodsList(String token, String page) {
		// Reuses the SubModuleGood parser, so this list has the same shape as listSubModuleGoods.
		task(GOODS_LIST, map("token", token, "page", page), PAGE, SubModuleGood::new);
	}

	// 订单、支付

	public void billAdd(String token, String keytype, String keyid, String name, String num, String price,
			String address, String tel, String paytype) {
		// Answers a list of SaveBill. A null optional field, such as address, is simply not sent.
		task(BILL_ADD, map("token", token, "keytype", keytype, "keyid", keyid, "name", name, "num", num, "price",
				price, "address", address, "tel", tel, "paytype", paytype), ARRAY, SaveBill::new);
	}

	public void billList(String token, String keytype, String page) {
		task(BILL_LIST, map("token", token, "keytype", keytype, "page", page), PAGE, Bill::new);
	}

	public void billSaveoperate(String token, String id, String keytype) {
		task(BILL_SAVEOPERATE, map("token", token, "id", id, "keytype", keytype));
	}

	public void alipay(String token, String bill_id, String total_fee) {
		// alipay and unionpay send the same three keys and differ only in endpoint and result
		// model.
		task(ALIPAY, map("token", token, "bill_id", bill_id, "total_fee", total_fee), ARRAY, AlipayTrade::new);
	}

	public void unionpay(String token, String bill_id, String total_fee) {
		task(UNIONPAY, map("token", token, "bill_id", bill_id, "total_fee", total_fee), ARRAY, UnionTrade::new);
	}
}
