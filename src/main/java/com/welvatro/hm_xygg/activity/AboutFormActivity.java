/*
 * Shared form behind the add and edit pages of an "关于". The confirm button checks the name and the
 * content, then calls save(). save() runs NAME_SAVE first only when the trimmed name differs from
 * the one last saved; when that succeeds it chains to saveText. Each subclass supplies saveText
 * and how the resulting id becomes about_id. The uploads in PictureFormActivity then use keytype
 * "8" with that id.
 */
package com.welvatro.hm_xygg.activity;

import android.view.View;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

/**
 * "关于"的添加和修改页的共同部分：名称（布局里有 R.id.name 时）、内容 (140 字) 和图片。
 * 点"确定"：名称、内容不能为空，名称改过时先 NAME_SAVE，再 saveText 保存内容；
 * 然后新图片以 keytype "8"、"关于"的 id 和序号逐张上传，全部传完后关闭。
 */
public abstract class AboutFormActivity extends PictureFormActivity {

	protected EditText nameText;

	protected String keytype;
	protected String keyid;
	/** 已保存的名称 */
	protected String name;
	/** "关于"的 id，图片上传到它下面 */
	protected String about_id;

	/**
	 * @param imageType 见 PictureFormActivity
	 */
	protected AboutFormActivity(int layout, String imageType) {
		super(layout, "8", imageType);
	}

	/** 保存内容 (ABOUT_ADD 或 ABOUT_SAVE) */
	protected abstract void saveText();

	@Override
	protected String uploadKeyid() {
		return about_id;
	}

	/**
	 * 名称改过时先 NAME_SAVE（成功后 saveText），否则直接 saveText
	 */
	protected void save() {
		// A layout without R.id.name leaves nameText null, and the name step is skipped. Trimming
		// means a change that only adds or removes spaces is not a change.
		String newName = nameText == null ? null : nameText.getText().toString().trim();
		// name starts out null unless a subclass sets it, so on a first save any entered name goes
		// through NAME_SAVE.
		if (newName == null || newName.equals(name)) {
			saveText();
		} else {
			getNetWorker().nameSave(token(), keytype, keyid, newName);
		}
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		switch (information) {
		case NAME_SAVE:
			return "正在保存名称";
		case ABOUT_ADD:
		case ABOUT_SAVE:
			return "正在保存关于内容";
		default:
			return super.progressText(information);
		}
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		switch (information) {
		case NAME_SAVE:
			return "名称保存失败";
		case ABOUT_ADD:
		case ABOUT_SAVE:
			return "关于内容保存失败";
		default:
			return super.failedText(information);
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case NAME_SAVE:
			// Records the name that was actually sent, so pressing confirm again after a later
			// failure skips NAME_SAVE.
			name = netTask.getParams().get("name");
			saveText();
			break;
		default:
			super.callBackForServerSuccess(netTask, baseResult);
			break;
		}
	}

	@Override
	protected void findView() {
		super.findView();
		nameText = (EditText) findViewById(R.id.name);
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("关于");
		titleRight.setText("确定");
		if (nameText != null) {
			nameText.setText(name);
		}
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null from required means the field was empty, and the save stops there.
				if (nameText != null && required(nameText, "请输入名称") == null) {
					return;
				}
				// content() null also stops the save, leaving the form as it is.
				if (content() != null) {
					save();
				}
			}
		});
	}
}
