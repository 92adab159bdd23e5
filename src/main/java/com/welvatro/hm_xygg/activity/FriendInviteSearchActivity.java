/*
 * Lets the user find people to send friend requests to, in one of two modes chosen by the
 * "keytype" extra. With keytype "1", it reads the phone's contacts and sends all their numbers in
 * one MOBILE_LIST request. It then pairs each number with the matching server users and filters
 * that local list by display name on each search. Any other keytype sends the typed keyword to the
 * paged CLIENT_LIST request, where refresh resets to page 0 and load more fetches the next page.
 * Results arrive through the callBack methods, which update the shared lists and redraw them
 * through freshData.
 */
package com.welvatro.hm_xygg.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.InviteFriendSearchAdapter;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.MobileClient;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class FriendInviteSearchActivity extends XYGGActivity{
	private EditText editText;
	private Button titleRight;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	private InviteFriendSearchAdapter clientAdapter;
	private User user;
	private String keyword;
	private ArrayList<Client> clients = new ArrayList<Client>();
	private boolean isShowProgress;
	/**
	 * Zero-based page index sent with each CLIENT_LIST request. Load more increments it before the
	 * request, and the failure callbacks decrement it again.
	 */
	private Integer currentPage = 0;
	private String keytype;
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	/**
	 * Filled together by getPhoneContacts, so the name and number at the same index belong to one
	 * contact. The MOBILE_LIST handler relies on this pairing.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	/**
	 * Holds contacts matched to a server user (flag true), followed after the merge by the
	 * unmatched ones (flag false); search filters this list.
	 */
	ArrayList<MobileClient> newclients = new ArrayList<MobileClient>();
	ArrayList<MobileClient> noclients = new ArrayList<MobileClient>();
	/**
	 * Holds the current name matches from newclients, which the adapter shows in contact mode.
	 */
	ArrayList<MobileClient> seaclients = new ArrayList<MobileClient>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friendsearch);
		user = getApplicationContext().getLoginUser();
		super.onCreate(savedInstanceState);
		// keytype is only assigned in getExras, so this check depends on that having run by the
		// time super.onCreate returns.
		if("1".equals(keytype)){
		getPhoneContacts();
		getmobilelistdata();
		}
	}
	// 获取通讯录信息
	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获得所有的联系人
		Cursor phoneCursor =resolver.query(Phone.CONTENT_URI,new String[] { Phone.DISPLAY_NAME,Phone.NUMBER }, null, null, null);
		if (phoneCursor != null) {
			// Contacts without a number are skipped entirely, so the two lists never get a name
			// without a number.
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				mContactsName.add(contactName);
				// Keeps only digits and plus signs, so "12-34 5" becomes "12345" and can be
				// compared exactly with server usernames.
				String number = phoneNumber.replaceAll("[^0-9+]", "");// 去掉所有非数字的字符
				mContactsNumber.add(number);
			}
			// The cursor is closed after every row has been read. A null cursor leaves both lists
			// empty.
			phoneCursor.close();
		}
	}

	/**
	 * 根据通讯录号码获取用户列表
	 */
	private void getmobilelistdata() {
		// With no numbers collected, no request is made, so newclients stays empty and every
		// search finds nothing.
		if(mContactsNumber.size()==0){
			XtomToastUtil.showShortToast(mContext, "通讯录为空!");
		}else{
			// 用逗号拼接通讯录里的手机号
			String mobilenumber = listToString(mContactsNumber);
			getNetWorker().mobileList(user.getToken(), "2", "0", mobilenumber);
		}
	}

	/**
	 * Joins the items with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c". An
	 * empty list gives an empty string, and null gives null.
	 */
	public static String listToString(ArrayList<String> stringList) {
		if (stringList == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean flag = false;
		for (String string : stringList) {
			if (flag) {
				result.append(",");
			} else {
				flag = true;
			}
			result.append(string);
		}
		return result.toString();
	}
	
	private void clientList(){
		String token = user.getToken();
		// A user without a school is sent as school id "0".
		String school_id = user.getSchool_id()==null?"0":user.getSchool_id();
		getNetWorker().clientList(token, "4", school_id, keyword, currentPage+"");
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// Only the search button, refresh and load more set this flag, and callAfterDataBack
			// clears it again, so other CLIENT_LIST requests run without a dialog.
			if(isShowProgress){
				showProgressDialog("请稍后");
			}
			break;
		case MOBILE_LIST:
			showProgressDialog("正在获取通讯录信息");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			cancelProgressDialog();
			layout.setVisibility(View.VISIBLE);
			isShowProgress = false;
			break;
		case MOBILE_LIST:
			cancelProgressDialog();
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void findView() {
		editText = (EditText) findViewById(R.id.edittext);
		titleRight = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String kw = editText.getText().toString();
				if(isNull(kw)){
					showTextDialog("请输入搜索条件");
					return;
				}
				keyword = kw;
				if("1".equals(keytype)){
					search();
				}else{
					currentPage = 0;
					isShowProgress = true;
					clientList();
				}
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				if("1".equals(keytype)){
					search();
				}else{
					currentPage = 0;
					isShowProgress = true;
					clientList();
				}
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				currentPage++;
				isShowProgress = true;
				clientList();
			}
		});
		// Contact mode filters a list already held in memory, so there are no further pages to
		// load.
		if(keytype.equals("1")){
			layout.setLoadmoreable(false);
		}
	}
	
	/**
	 * The outcome is reported only as a dialog, through the FRIEND_ADD cases of the callbacks.
	 */
	public void friendAdd(String friendid){
		getNetWorker().friendAdd(user.getToken(), friendid);
	}
	
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// The page parameter tells which request this result answers: a first page replaces
			// the list, while later pages append to it.
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
			ArrayList<Client> clients = cResult.getObjects();
			if("0".equals(page)){
				layout.refreshSuccess();
				this.clients.clear();
				this.clients.addAll(clients);
				int sysPagesize = getApplicationContext().getSysInitInfo().getSys_pagesize();
				// A first page shorter than the system page size means there is nothing more. For
				// example, with a page size of 20, a page of 12 results turns load more off.
				if(clients.size()<sysPagesize){
					layout.setLoadmoreable(false);
				}else{
					layout.setLoadmoreable(true);
				}
			}else{
				layout.loadmoreSuccess();
				// An empty later page ends paging and tells the user the end was reached.
				if(clients.size()>0){
					this.clients.addAll(clients);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case FRIEND_ADD:
			showTextDialog("请求发送成功，正在等待对方同意");
			break;
		case MOBILE_LIST:
			HemaArrayResult<MobileClient> result=(HemaArrayResult<MobileClient>) baseResult;
			ArrayList<MobileClient> replies = result.getObjects();
			
			// For each contact, the first reply whose username equals its number and whose
			// serverflag is not "1" becomes a flagged entry with the server id, nickname and local
			// name. A contact with no such reply, including one whose only match has serverflag
			// "1", becomes an unflagged entry with just its number and name.
			for(int i=0;i<mContactsNumber.size();i++){
				boolean go=false;
				for (MobileClient client : replies) {
					if(client.getUsername().equals(mContactsNumber.get(i))){
						if(!client.getServerflag().equals("1")){
						MobileClient m=new MobileClient();
						m.setId(client.getId());
						m.setNickname(client.getNickname());
						m.setUsername(client.getUsername());
						m.setName(mContactsName.get(i));
						m.setFlag(true);
						newclients.add(m);
						go=true;
						break;
						}
					}
				}
				if(!go){					
					MobileClient m=new MobileClient();
					m.setUsername(mContactsNumber.get(i));
					m.setName(mContactsName.get(i));
					m.setFlag(false);
					noclients.add(m);
				}
			}
			//合并数组
			newclients.addAll(noclients);
			break;
		default:
			break;
		}
	}

	private void freshData() {
		if(clientAdapter==null){
			// The adapter is built once with the activity's own list objects, which later calls
			// change in place before notifyDataSetChanged.
			clientAdapter = new InviteFriendSearchAdapter(mContext,clients,seaclients,listView,keytype);
			clientAdapter.setEmptyString("没有符合条件的成员");
			listView.setAdapter(clientAdapter);
		}else{
			clientAdapter.setEmptyString("没有符合条件的成员");
			clientAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			String page = (String) netTask.getParams().get("page");
			if("0".equals(page)){
				layout.refreshFailed();
			}else{
				layout.loadmoreFailed();
				// Undoes the increment done in onStartLoadmore. After page 2 fails, currentPage is
				// back at 1, and the next load more asks for page 2 again.
				currentPage--;
			}
			freshData();
			break;
		case FRIEND_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		case MOBILE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			String page = (String) netTask.getParams().get("page");
			if("0".equals(page)){
				layout.refreshFailed();
			}else{
				layout.loadmoreFailed();
				currentPage--;
			}
			freshData();
			break;
		case FRIEND_ADD:
			showTextDialog("请求发送失败");
			break;
		case MOBILE_LIST:
			showTextDialog("获取通讯录信息失败");
			break;
		default:
			break;
		}
	}
	
	private void search(){
		seaclients.clear();
		for (MobileClient clent : newclients) {
			// The match is a plain substring test on the contact name. A refresh before any search
			// leaves keyword null and yields an empty result.
			if(keyword != null && clent.getName().contains(keyword)){
				seaclients.add(clent);
			}
		}
		// The search is local, so the refresh indicator is ended here instead of in a network
		// callback.
		layout.refreshSuccess();
		freshData();
	}
}
