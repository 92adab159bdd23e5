/*
 * Shows the four entry views of the campus services page and opens a separate activity for each
 * through Opener. The fragment sends no requests of its own, so every network callback is left
 * empty.
 */
package com.welvatro.hm_xygg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGFragment;
import com.welvatro.hm_xygg.activity.AppsActivity;
import com.welvatro.hm_xygg.activity.FoodListActivity;
import com.welvatro.hm_xygg.activity.GGGShowActivity;
import com.welvatro.hm_xygg.activity.SyllabusActivity;

/**
 * 
 *  校园服务 fragment：呱呱购（食堂，先过启动页）、呱呱商城、课程表、推荐应用
 */
public class XYFWFragment extends XYGGFragment {

	private View ggg;
	private View shop;
	private View syllabus;
	private View apps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_xyfw);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		ggg = findViewById(R.id.ggg);
		shop = findViewById(R.id.shop);
		syllabus = findViewById(R.id.syllabus);
		apps = findViewById(R.id.apps);
	}

	@Override
	protected void setListener() {
		// Each listener holds only a target class, so adding an entry means a view in the layout,
		// a field, a line in findView and one line here.
		ggg.setOnClickListener(new Opener(GGGShowActivity.class));
		shop.setOnClickListener(new Opener(FoodListActivity.class));
		syllabus.setOnClickListener(new Opener(SyllabusActivity.class));
		apps.setOnClickListener(new Opener(AppsActivity.class));
	}

	/** 打开一个不需要参数的页面 */
	private class Opener implements View.OnClickListener {
		private Class<?> activity;

		Opener(Class<?> activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Uses getActivity() as the context and puts no extras in the intent, so the target
			// activity must start without parameters.
			startActivity(new Intent(getActivity(), activity));
		}
	}

	/**
	 * Empty: the fragment makes no network calls, so these required callbacks have nothing to
	 * handle.
	 */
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
}
