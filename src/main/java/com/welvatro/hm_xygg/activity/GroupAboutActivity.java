package com.welvatro.hm_xygg.activity;

import com.welvatro.hm_xygg.R;

/**
 * 页面:添加社团或群组的"关于"，并可修改其名称。extras keytype ("4" 社团 / "5" 群组)、keyid 和 groupName：
 * 名称改过时先 NAME_SAVE，再 ABOUT_ADD，然后每张图片以 keytype "8"、新"关于"的 id 和序号逐张上传。
 */
public class GroupAboutActivity extends AboutAddActivity {

	public GroupAboutActivity() {
		super(R.layout.activity_group_about, "4");
	}

	@Override
	protected void getExras() {
		super.getExras();
		name = mIntent.getStringExtra("groupName");
	}
}
