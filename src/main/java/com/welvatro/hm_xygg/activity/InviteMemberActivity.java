/*
 * Reads the phone's contacts, asks the server which of their numbers belong to registered users,
 * and lists the contacts so the user can add or invite them to the item given by keytype and
 * keyid. onCreate loads the contacts into two parallel lists, and getmobilelistdata sends the
 * numbers as one comma-joined string. The MOBILE_LIST success callback sorts the contacts into
 * newclients and noclients, and keytype decides which of the two the adapter shows. A search
 * filters that list into seaclients, and clearing the search box shows the full list again.
 * friendAdd and inviteAdd send requests whose results come back through the same callbacks.
 */
package com.welvatro.hm_xygg.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.adapter.AddressListAdapter;
import com.welvatro.hm_xygg.model.MobileClient;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class InviteMemberActivity extends XYGGActivity {

	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private XtomListView mListView;
	//邀请类型-1圈子-2主题-3群组-4文集
	private String keytype;
	/**
	 * Sent with keytype in inviteAdd, and in the mobile list request when keytype is "1" or "2".
	 */
	private String keyid;
	private User user;

	private AddressListAdapter adapter;
	private EditText edittext;
	private Button search;
	private RadioButton rbt1;
	private String keyword;
	/**
	 * Column positions in the cursor, matching the projection order used in getPhoneContacts:
	 * DISPLAY_NAME first, NUMBER second.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
	// 联系人名称
    private ArrayList<String> mContactsName = new ArrayList<String>();
    // 联系人号码
    private ArrayList<String> mContactsNumber = new ArrayList<String>();
    /**
     * Built on the first showShare call and reused after that.
     */
    private OnekeyShare oks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_invite_member);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		// Contacts must be loaded before getmobilelistdata, because it sends mContactsNumber and
		// stops with a toast when that list is empty.
		getPhoneContacts();
		getmobilelistdata();
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		mListView = (XtomListView) findViewById(R.id.listview);
		edittext = (EditText) findViewById(R.id.edittext);
		search = (Button) findViewById(R.id.search);
		rbt1 = (RadioButton) findViewById(R.id.rbt1);

		text_title.setText("邀请成员");
		button_title_right.setVisibility(View.GONE);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				keyword=edittext.getText().toString().trim();
				if (isNull(keyword)) {
					showTextDialog("请输入搜索关键字");
					return;
				}
				search();
			}
		});
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an empty box is handled. The full list comes back under the same keytype
				// rule used when the adapter was created, replacing any search results.
				if (s.length()<1) {
					if (adapter!=null) {
						 //通讯录-查询方法
		                if(keytype.equals("3")||keytype.equals("4")||keytype.equals("5")){//群组和文集不显示可以邀请的好友，所有客户端都是未注册
		                	adapter.setListData(noclients);
		                }else{//默认，圈子和主题显示
		                	adapter.setListData(newclients);
		                }
		                adapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		rbt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
	}
    private void getPhoneContacts() {  
    
        ContentResolver resolver = mContext.getContentResolver();  
    
        // 获取手机联系人  
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},null,null,null);  
    
        // A null cursor is skipped, leaving both contact lists empty.
        if (phoneCursor != null) {  
            while (phoneCursor.moveToNext()) {  
    
                //得到手机号码  
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
                //当手机号码为空的或者为空字段 跳过当前循环  
                if (TextUtils.isEmpty(phoneNumber))  
                    continue;  
    
                //得到联系人名称  
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);  
    
                // The name and the number are added in the same pass, so one index refers to one
                // contact in both lists. The MOBILE_LIST callback relies on this pairing.
                mContactsName.add(contactName);  
                //去掉号码中所有符号
                String number=phoneNumber.replaceAll("[^0-9+]", "");
                // Every character except digits and '+' is removed, e.g. "138 0013-8000" becomes
                // "13800138000". This lets the number match usernames returned by the server.
                mContactsNumber.add(number);  
                
            }  
    
            phoneCursor.close();  
        }  
    }
    //接口方式获取好友
    private void getmobilelistdata() {
        // With no contacts, no request is sent, so the list is never filled.
        if(mContactsNumber.size()==0){
            XtomToastUtil.showShortToast(mContext,"通讯录为空!");
        }else {
            String mobilenumber = listToString(mContactsNumber);
            // keytype "1" sends type "3" and "2" sends type "4", both with keyid. Any other
            // keytype sends type "1" with "0" in place of keyid.
            if ("1".equals(keytype)) {//圈子
                getNetWorker().mobileList(user.getToken(), "3", keyid, mobilenumber);
            } else if ("2".equals(keytype)) {//主题
                getNetWorker().mobileList(user.getToken(), "4", keyid, mobilenumber);
            } else {//其他类型
                getNetWorker().mobileList(user.getToken(), "1", "0", mobilenumber);
            }
        }
    }    
	/**
	 * Puts a comma before every element except the first, so ["a","b","c"] gives "a,b,c". An empty
	 * list gives "" and null gives null.
	 */
	public static String listToString(ArrayList<String> stringList){  
        if (stringList==null) {  
            return null;  
        }  
        StringBuilder result=new StringBuilder();  
        boolean flag=false;  
        for (String string : stringList) {  
            if (flag) {  
                result.append(",");  
            }else {  
                flag=true;  
            }  
            result.append(string);  
        }  
        return result.toString();  
    } 
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case MOBILE_LIST:
				showProgressDialog("正在获取通讯录信息");
				break;
			case INVITE_ADD:
				showProgressDialog("正在发送邀请信息");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case MOBILE_LIST:
				cancelProgressDialog();
				break;
			case INVITE_ADD:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}
	/**
	 * Holds registered contacts first. After the MOBILE_LIST merge it also holds the unregistered
	 * ones.
	 */
	ArrayList<MobileClient> newclients = new ArrayList<MobileClient>();
	ArrayList<MobileClient> noclients = new ArrayList<MobileClient>();//可以被邀请
	ArrayList<MobileClient> seaclients = new ArrayList<MobileClient>(); //模糊查找
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case FRIEND_ADD:
				showTextDialog("请求发送成功，正在等待对方同意");
				break;
			case MOBILE_LIST:
				HemaArrayResult<MobileClient> result = (HemaArrayResult<MobileClient>) baseResult;
				ArrayList<MobileClient> replies = result.getObjects();
				// Each contact index is checked against the replies. The first reply with the same
				// username and a serverflag other than "1" gives a registered entry: the server id
				// and nickname with the local contact name. A contact with no such reply goes to
				// noclients. Example: contacts 111 and 222, with replies only for 111 with
				// serverflag "0", puts 111 in newclients and 222 in noclients.
				for (int i = 0; i <mContactsNumber.size(); i++) {
					boolean sign =false;
					for (MobileClient client2:replies){
						if(client2.getUsername().equals(mContactsNumber.get(i))){
							if(!client2.getServerflag().equals("1")) {
								MobileClient mclient = new MobileClient();
								mclient.setId(client2.getId());
								mclient.setNickname(client2.getNickname());
								mclient.setUsername(client2.getUsername());
								mclient.setName(mContactsName.get(i));
								mclient.setFlag(true);
								newclients.add(mclient);//已注册，可以显示
								sign=true;
								break;
							}
						}
					}
					if(!sign){
						MobileClient mclient = new MobileClient();
						mclient.setUsername(mContactsNumber.get(i));
						mclient.setName(mContactsName.get(i));
						mclient.setFlag(false);
						 noclients.add(mclient);//未注册，但可以邀请
					}
				}
				//可以被加载
				newclients.addAll(noclients);
				// The adapter is created only on the first response, with the list chosen by
				// keytype. Later responses only call notifyDataSetChanged.
				if(adapter==null){
					//通讯录-查询方法
					if("3".equals(keytype)||"4".equals(keytype)||"5".equals(keytype)){//群组和文集不显示可以邀请的好友，所有客户端都是未注册
						adapter=new AddressListAdapter(mContext, noclients,keytype);
					}else{//默认，圈子和主题显示
						adapter=new AddressListAdapter(mContext, newclients,keytype);
					}
					mListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			case INVITE_ADD:
                showTextDialog("邀请发送成功");
				break;
			default:
				break;
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case FRIEND_ADD:
				showTextDialog(baseResult.getMsg());
				break;
			case MOBILE_LIST:
				showTextDialog(baseResult.getMsg());
				break;
			case INVITE_ADD:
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
			case FRIEND_ADD:
				showTextDialog("请求发送失败");
				break;
			case MOBILE_LIST:
				showTextDialog("获取通讯录信息失败");
				break;
			case INVITE_ADD:
				showTextDialog("邀请发送失败");
				break;
			default:
				break;
		}
	}
	//添加好友
	public void friendAdd(String friendid) {
		getNetWorker().friendAdd(user.getToken(), friendid);
	}
	//邀请
	public void inviteAdd(String friendid) {
		getNetWorker().inviteAdd(user.getToken(), keytype, keyid, friendid);
	}
	/**
	 * Search matches keyword as a case-sensitive substring of the contact name (String.contains).
	 * It searches the full list chosen by keytype, not earlier results, because seaclients is
	 * cleared first.
	 */
	private void search() {
		seaclients.clear();
		if(keytype.equals("3")||keytype.equals("4")||keytype.equals("5")){//群组和文集不显示可以邀请的好友，所有客户端都是未注册
			for (MobileClient clent:noclients) {
				if(clent.getName().contains(keyword)){
					seaclients.add(clent);
				}
			}
		}else{//默认，圈子和主题
			for (MobileClient clent:newclients) {
				if(clent.getName().contains(keyword)){
					seaclients.add(clent);
				}
			}
		}
			// Before the contact response arrives there is no adapter, so a search shows nothing.
			if (adapter!=null) {
				adapter.setListData(seaclients);
				adapter.notifyDataSetChanged();
			}
	}
	/**
	 * The title link and the share URL are the same: sys_plugins followed by "share/sdk.php?id=0".
	 * The image path can be null if the icon could not be cached.
	 */
	public void showShare() {
		if (oks == null) {
			oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			// 分享标题
			oks.setTitle("分享软件");
			SysInitInfo initInfo = getApplicationContext().getSysInitInfo();
			String sys_plugins = initInfo.getSys_plugins();
			// 标题的网络链接
			String path = sys_plugins + "share/sdk.php?id=" + "0";
			oks.setTitleUrl(path);

			String text = getApplicationContext().getSysInitInfo().getMsg_invite();
			// 分享文本
			oks.setText(text);
			// 图片的本地路径
			oks.setImagePath(initImagePath());
			oks.setFilePath(initImagePath());
			oks.setUrl(path);
			oks.setTheme(OnekeyShareTheme.CLASSIC);//九宫格
			oks.setDialogMode();// 以对话框形式显示
			oks.setComment("给力，相当给力！");// 分享评论
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(path);
		}

		oks.show(mContext);
	}

	// 把应用图标写入缓存目录，返回其路径，失败时返回null
	private String initImagePath() {
		String imagePath = null;
		try {
			String cachePath = String.valueOf(XtomFileUtil.getCacheDir(this)) + "/images/";
			File dirFile = new File(cachePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			imagePath = cachePath + "icon.png";
			File file = new File(imagePath);
			// The icon is decoded and written only when the file is missing, so later calls reuse
			// the cached file.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				XYGGUtil.writePng(pic, file);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}
}
