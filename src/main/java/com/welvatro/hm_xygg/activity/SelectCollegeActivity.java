/*
 * Shows a list of College items passed in the intent extra "college" and returns that same list
 * when the user leaves through the title-bar back button. The "type" extra picks the title:
 * school, college, major, class or club for "1" to "5". It also picks the key type passed to
 * SelectCollegeAdapter. getExras must run before findView, which reads both extras. The network
 * callbacks do nothing.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.adapter.SelectCollegeAdapter;
import com.welvatro.hm_xygg.model.College;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

public class SelectCollegeActivity extends XYGGActivity {
	private ImageButton titleLeft;
	private Button titleRight;
	private TextView titleText;//标题
	
	private XtomListView listview;
	private ArrayList<College> colleges;
	private SelectCollegeAdapter selectCollegeAdapter;
	private String type;
	private String keytype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_college);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		listview = (XtomListView) findViewById(R.id.listview);
		
		// Example: type "5" gives keytype "2"; types "1" to "4", and any other value, give "1".
		if(type.equals("5")){
			keytype="2";
		}else{
			keytype="1";
		}
		
		if ("1".equals(type)) {
			titleText.setText("选择学校");
		} else if ("2".equals(type)) {
			titleText.setText("选择学院");
		} else if ("3".equals(type)) {
			titleText.setText("选择专业");
		} else if ("4".equals(type)) {
			titleText.setText("选择班级");
		} else if ("5".equals(type)) {
			titleText.setText("选择社团");
		}
		
		// The adapter gets the same list object that the back button later puts into the result
		// intent.
		selectCollegeAdapter = new SelectCollegeAdapter(mContext, colleges, keytype);
		listview.setAdapter(selectCollegeAdapter);
	}

	@Override
	protected void getExras() {
		colleges = (ArrayList<College>) mIntent
				.getSerializableExtra("college");
		type = mIntent.getExtras().getString("type");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the list with RESULT_OK under the "college" key, where the caller can
				// read each item's state.
				Intent it = new Intent();
				it.putExtra("college", colleges);
				setResult(RESULT_OK, it);
				finish();
				
			}
		});
		
		// This screen has no right-hand title action, so the button is hidden.
		titleRight.setVisibility(View.GONE);
	}

	/**
	 * Returns true at the first item whose isChecked is true, and false for an empty list or when
	 * none is checked.
	 */
	private boolean checkSelect(ArrayList<College> colleges) {
		for (int i = 0; i < colleges.size(); i++) {

			if (colleges.get(i).isChecked()) {
				return true;
			}
		}

		return false;
	}
}
