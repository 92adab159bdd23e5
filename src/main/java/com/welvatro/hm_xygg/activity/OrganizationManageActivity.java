/*
 * Shows a management menu for one organization scope chosen by the keytype extra, and opens
 * screens for join requests, member management or the scope's about page. getExras sets keytype
 * and keyid, findView shows or hides the join row from keytype, and setListener wires the three
 * rows. Tapping about sends an about request whose reply picks the next screen: an edit screen
 * when the first About has an id, otherwise an add screen, including on empty, unreadable or
 * failed replies. A static field holds the latest created activity.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.User;

public class OrganizationManageActivity extends XYGGActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the same object.
	 */
	public static OrganizationManageActivity instance = null;
	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private TextView tv_join, tv_member, tv_about;
	private String keytype;
	/**
	 * Starts at "0", is replaced by the keyid extra (null if absent), and for keytypes 1 to 3 by
	 * an id of the logged-in user.
	 */
	private String keyid = "0";
	private View join_divider;
    private String groupName;
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_member_manage);
		super.onCreate(arg0);
		// The newest instance replaces any earlier one.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Without this check, destroying an older activity after a newer one was created would
		// clear the newer reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		tv_join = (TextView) findViewById(R.id.join);
		tv_member = (TextView) findViewById(R.id.member);
		tv_about = (TextView) findViewById(R.id.about);
		join_divider = findViewById(R.id.join_divider);

		text_title.setText("管理");
		button_title_right.setVisibility(View.GONE);
		// findView reads keytype, so it relies on getExras having already run. Keytypes 1 to 3
		// hide the join row and its divider, 4 and 5 show them, and any other value keeps the
		// layout's default.
		if ("1".equals(keytype) || "2".equals(keytype) || "3".equals(keytype)) {
			tv_join.setVisibility(View.GONE);
			join_divider.setVisibility(View.GONE);
		}else if ("4".equals(keytype) || "5".equals(keytype)) {
			tv_join.setVisibility(View.VISIBLE);
			join_divider.setVisibility(View.VISIBLE);
		} 
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		try {
			keyid = mIntent.getStringExtra("keyid");
            groupName=mIntent.getStringExtra("groupName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keytype 1 takes the school id, 2 the college id and 3 the class id, each replacing the
		// passed keyid; keytypes 4 and 5 keep the passed keyid.
		User user = XYGGApplication.getInstance().getLoginUser();
		if ("1".equals(keytype)) {
			keyid = user.getSchool_id();
		} else if ("2".equals(keytype)) {
			keyid = user.getCollege_id();
			log_d("user.getCollege_id()" + user.getCollege_id());
		} else if ("3".equals(keytype)) {
			keyid = user.getClass_id();
		}
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RequestListActivity.class);
                // The request list gets keytype "2" for keytype 4 and "1" for any other keytype,
                // including 5 and null.
                if ("4".equals(keytype)){
                    intent.putExtra("keytype","2");
                }else  intent.putExtra("keytype", "1");
				intent.putExtra("keyid", keyid);
				startActivity(intent);
			}
		});
		tv_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, MemberManageActivity.class);
				mIntent.putExtra("keytype", keytype);
				mIntent.putExtra("keyid", keyid);
				startActivity(mIntent);
			}
		});
		tv_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aboutGet();
			}
		});
	}

	/**
	 * 获取关于
	 */
	private void aboutGet() {
		// The reply comes back through the callback methods below, matched by ABOUT_GET.
		getNetWorker().aboutGet(XYGGApplication.getInstance().getLoginUser()
				.getToken(), keytype, keyid);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// No work is done before or after the about request; these switches only separate request
		// kinds.
		case ABOUT_GET:
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ABOUT_GET:
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ABOUT_GET:
			HemaArrayResult<About> aResult = (HemaArrayResult<About>) baseResult;
			try {
				// Only the first returned About is used; an empty list makes get(0) throw, and the
				// catch then opens the add screen.
				about = aResult.getObjects().get(0);
				if (!isNull(about.getId())) {
					toEdit();
				} else {
					toAdd();
				}
			} catch (Exception e) {
				e.printStackTrace();
				toAdd();
			}

			break;
		default:
			break;
		}
	}

	private void toAdd() {
		Intent intent;
		// Keytype 4 opens the group about screen with logotype "9", keytype 5 with logotype "10",
		// both with groupName; every other keytype opens the plain add screen.
		if ("4".equals(keytype)) {
			intent = new Intent(mContext, GroupAboutActivity.class);
			intent.putExtra("logotype", "9");
            intent.putExtra("groupName",groupName);
		}else if ("5".equals(keytype)) {
			intent = new Intent(mContext, GroupAboutActivity.class);
			intent.putExtra("logotype", "10");
            intent.putExtra("groupName",groupName);
		} else {
			intent = new Intent(mContext, AboutAddActivity.class);
		}
		// Every add branch also carries keytype and keyid so the new about is tied to this scope.
		intent.putExtra("keytype", keytype);
		intent.putExtra("keyid", keyid);
		startActivity(intent);
	}

	private About about;

	private void toEdit() {
		Intent intent;
		// For keytypes 4 and 5 keyid is passed with the About; the plain edit screen receives only
		// the About object.
		if ("4".equals(keytype)) {
            intent = new Intent(mContext, GroupAboutEditActivity.class);
            intent.putExtra("logotype","9");
            intent.putExtra("keyid", keyid);
        } else if ("5".equals(keytype)) {
            intent = new Intent(mContext, GroupAboutEditActivity.class);
            intent.putExtra("logotype","10");
            intent.putExtra("keyid", keyid);
		} else {
			intent = new Intent(mContext, AboutEditActivity.class);
		}
		intent.putExtra("about", about);
		startActivity(intent);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ABOUT_GET:
			// A reply the server marks as failed is handled like a missing about, so the add
			// screen opens.
			toAdd();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ABOUT_GET:
			// A request that returns no data is treated the same way and falls back to the add
			// screen.
			toAdd();
			break;
		default:
			break;
		}
	}

}
