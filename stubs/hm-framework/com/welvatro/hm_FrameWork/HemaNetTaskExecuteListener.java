// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import android.content.Context;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomObject;

/** Receives a HemaNetWorker's callbacks, all on the main thread (order: see HemaNetWorker). */
public abstract class HemaNetTaskExecuteListener extends XtomObject {
	protected Context mContext;

	public HemaNetTaskExecuteListener(Context context) {
		mContext = context;
	}

	public abstract void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask);

	public abstract void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask);

	public abstract void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

	public abstract void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

	/** failedType 1 = no reply (IO error), 2 = reply not parseable. */
	public abstract void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType);

	/** failedType 0: the server answered error_code 102 (login no longer valid); true = handled, else onServerFailed follows. */
	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);
}
