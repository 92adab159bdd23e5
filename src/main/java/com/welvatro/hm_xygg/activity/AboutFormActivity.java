package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * "关于"的添加和修改页的共同部分：名称（布局里有 R.id.name 时）、内容 (140 字) 和图片。
 * 点"确定"：名称、内容不能为空，名称改过时先 NAME_SAVE，再 saveText 保存内容；
 * 然后新图片以 keytype "8"、"关于"的 id 和序号逐张上传，全部传完后关闭。
 * 取到的图片压缩后交给 addPicture，压缩出的文件在关闭时删除。
 */
public abstract class AboutFormActivity extends FormActivity {

	protected View rootView;
	protected EditText nameText;
	protected EditText editText;
	protected TextView textView;
	protected GridView gridView;

	private final int layout;
	private ImagePicker picker;
	/** 本页压缩出的全部文件 */
	private ArrayList<String> compressed = new ArrayList<String>();
	protected String keytype;
	protected String keyid;
	/** 已保存的名称 */
	protected String name;
	/** "关于"的 id，图片上传到它下面 */
	protected String about_id;
	protected Integer orderby = 0;

	protected AboutFormActivity(int layout) {
		this.layout = layout;
	}

	/** 保存内容 (ABOUT_ADD 或 ABOUT_SAVE) */
	protected abstract void saveText();

	/** 待上传的队首图片的路径，没有时 null */
	protected abstract String nextUpload();

	/** 队首图片已上传 */
	protected abstract void uploaded();

	/** 压缩好的图片加入本页 */
	protected abstract void addPicture(String compressPath);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(layout);
		super.onCreate(savedInstanceState);
		picker = new ImagePicker(this, savedInstanceState, new ImagePicker.OnPickListener() {
			@Override
			public void onPick(String path) {
				new CompressPicTask().execute(path);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (picker != null) {
			picker.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	public void showImageWay() {
		picker.show();
	}

	@Override
	protected void onDestroy() {
		// 删除压缩出的图片
		for (String path : compressed) {
			new File(path).delete();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		picker.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 名称改过时先 NAME_SAVE（成功后 saveText），否则直接 saveText
	 */
	protected void save() {
		String newName = nameText == null ? null : nameText.getText().toString().trim();
		if (newName == null || newName.equals(name)) {
			saveText();
		} else {
			getNetWorker().nameSave(token(), keytype, keyid, newName);
		}
	}

	/**
	 * 逐张上传：发出队首图片，成功回调里去掉它再发下一张；全部传完后关闭。
	 */
	protected void uploadNext() {
		String path = nextUpload();
		if (path == null) {
			finish();
			return;
		}
		getNetWorker().fileUpload(token(), "8", about_id, "0", orderby.toString(), path);
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		switch (information) {
		case FILE_UPLOAD:
			return "正在上传图片";
		case NAME_SAVE:
			return "正在保存名称";
		case ABOUT_ADD:
		case ABOUT_SAVE:
			return "正在保存关于内容";
		default:
			return null;
		}
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		switch (information) {
		case FILE_UPLOAD:
			return "图片上传失败";
		case NAME_SAVE:
			return "名称保存失败";
		case ABOUT_ADD:
		case ABOUT_SAVE:
			return "关于内容保存失败";
		default:
			return null;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case NAME_SAVE:
			name = netTask.getParams().get("name");
			saveText();
			break;
		case FILE_UPLOAD:
			uploaded();
			orderby++;
			uploadNext();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		super.findView();
		rootView = findViewById(R.id.father);
		nameText = (EditText) findViewById(R.id.name);
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("关于");
		titleRight.setText("确定");
		if (nameText != null) {
			nameText.setText(name);
		}
		showCount(editText, textView, 140);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nameText != null && required(nameText, "请输入名称") == null) {
					return;
				}
				if (isNull(editText.getText().toString())) {
					showTextDialog("请输入内容");
					return;
				}
				save();
			}
		});
	}

	private class CompressPicTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return XtomImageUtil.compressPictureWithSaveDir(params[0], 3000, 640,
						100, XtomFileUtil.getTempFileDir(mContext), mContext);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String compressPath) {
			cancelProgressDialog();
			if (compressPath == null) {
				showTextDialog("图片压缩失败");
			} else {
				compressed.add(compressPath);
				addPicture(compressPath);
			}
		}
	}
}
