/*
 * Compares the installed version with sys_last_version from the INIT settings cached in
 * XYGGApplication, and offers an upgrade dialog when they differ. Accepting downloads
 * android_update_url into an apk file in a cache directory while a progress dialog is shown. On
 * success the file goes to the system installer through ACTION_VIEW. The static refused flag is
 * shared by every instance for the life of the process, so one optional "取消" suppresses later
 * optional prompts. A forced update ignores that flag, and its left button exits the app instead.
 */
package com.welvatro.hm_xygg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.model.SysInitInfo;

import java.io.File;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.util.XtomToastUtil;

/**
 * 版本检查与升级：check() 比较本机版本和 sys_last_version，有新版本时询问（本次运行中取消后不再询问，
 * 强制升级 sys_must_update=1 除外）；upGrade() 下载 android_update_url 并交给系统安装
 */
public class XYGGUpGrade {
	/** 本次运行中用户已取消升级 */
	private static boolean refused;

	private Context mContext;
	private HemaButtonDialog upDialog;
	private ProgressDialog progressDialog;

	public XYGGUpGrade(Context context) {
		mContext = context;
	}

	public void check() {
		// getSysInitInfo may fall back to the database. When no INIT settings were ever saved it
		// is null, and nothing is checked.
		final SysInitInfo info = XYGGApplication.getInstance().getSysInitInfo();
		if (info == null || !HemaUtil.isNeedUpDate(HemaUtil.getAppVersion(mContext),
				info.getSys_last_version()))
			return;
		// The update is forced only for exactly "1"; null or any other value makes it optional.
		final boolean must = "1".equals(info.getSys_must_update());
		// upDialog is per instance, so the isShowing test only stops a second dialog from the same
		// XYGGUpGrade object.
		if ((refused && !must) || (upDialog != null && upDialog.isShowing())
				|| (mContext instanceof Activity && ((Activity) mContext).isFinishing()))
			return;
		upDialog = new HemaButtonDialog(mContext);
		upDialog.setText("有新的软件版本\n是否升级？");
		upDialog.setLeftButtonText(must ? "退出" : "取消");
		upDialog.setRightButtonText("升级");
		// A forced dialog cannot be dismissed with Back, which leaves only 退出 or 升级.
		upDialog.setCancelable(!must);
		upDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
			@Override
			public void onLeftButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
				if (must)
					XYGGUtil.exit(mContext);
				else
					refused = true;
			}

			@Override
			public void onRightButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
				upGrade(info);
			}
		});
		upDialog.show();
	}

	public void upGrade(SysInitInfo info) {
		String url = info == null ? null : info.getAndroid_update_url();
		if (url == null || url.length() == 0) {
			XtomToastUtil.showShortToast(mContext, "没有可用的下载地址");
			return;
		}
		// 放在外部缓存目录，安装程序才能读到
		File dir = mContext.getExternalCacheDir();
		if (dir == null)
			dir = mContext.getCacheDir();
		// The file name includes the target version, so a repeated attempt for the same version
		// writes to the same path.
		File apk = new File(dir, "xygg_" + info.getSys_last_version() + ".apk");
		XtomFileDownLoader loader = new XtomFileDownLoader(url, apk.getAbsolutePath());
		loader.setXtomDownLoadListener(new DownLoadListener());
		loader.start();
	}

	private class DownLoadListener implements XtomFileDownLoader.XtomDownLoadListener {

		@Override
		public void onStart(XtomFileDownLoader loader) {
			// onLoading, onSuccess and onFailed all use progressDialog, so they rely on onStart
			// having run first for this download.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载新版本");
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public void onLoading(XtomFileDownLoader loader) {
			// The total-size check avoids dividing by zero while the size is unknown. For example,
			// 512 of 2048 gives 51200 / 2048 = 25 percent.
			if (loader.getTotalSize() > 0)
				progressDialog.setProgress((int) (loader.getCurrentSize() * 100 / loader.getTotalSize()));
		}

		@Override
		public void onSuccess(XtomFileDownLoader loader) {
			progressDialog.dismiss();
			File apk = new File(loader.getSavePath());
			// Makes the apk readable by everyone, so the installer can open it even when it sits
			// in the internal cache directory.
			apk.setReadable(true, false);
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// NEW_TASK is added because mContext is not required to be an Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(it);
			} catch (ActivityNotFoundException e) {
				XtomToastUtil.showShortToast(mContext, "无法安装新版本");
			}
		}

		@Override
		public void onFailed(XtomFileDownLoader loader) {
			progressDialog.dismiss();
			XtomToastUtil.showShortToast(mContext, "下载失败");
		}
	}
}
