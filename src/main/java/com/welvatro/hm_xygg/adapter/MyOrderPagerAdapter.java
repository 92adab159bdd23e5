/*
 * Shows one paged, pull-to-refresh order list per Params entry inside a ViewPager. instantiateItem
 * inflates each page once and gives it its own XYGGNetWorker, an OnStartListener and an
 * OnTaskExecuteListener. OnStartListener turns refresh and load-more gestures into billList
 * requests and keeps the page counter. OnTaskExecuteListener takes each result, fills the bill
 * list behind MyOrderAdapter and steps the counter back when a load-more fails. setPrimaryItem
 * fires a page's first refresh only when that page first becomes current, so pages that are never
 * shown make no request.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGNetTaskExecuteListener;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.MyOrderActivity;
import com.welvatro.hm_xygg.model.Bill;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Each page matches one entry of paramsList by position, and the list is kept by reference, so
 * getCount reflects whatever that list holds at the time it is called.
 */
public class MyOrderPagerAdapter extends PagerAdapter{
	private ArrayList<MyOrderPagerAdapter.Params> paramsList;
	private Context context;
	public MyOrderPagerAdapter(Context mContext, ArrayList<MyOrderPagerAdapter.Params> paramsList) {
		this.context = mContext;
		this.paramsList = paramsList;
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	// The first load happens here rather than in instantiateItem, and the flag lives on
    	// Params, so swiping back to a page does not reload it. This relies on instantiateItem
    	// having already set the start listener on the page's layout.
    	Params params = paramsList.get(position);
    	if(params.isFirstSetPrimary){
    		RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View)object).findViewById(R.id.refreshLoadmoreLayout);
    		layout.getOnStartListener().onStartRefresh(layout);
    		params.isFirstSetPrimary = false;
    	}
    	super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	// Reuses the child already added for this page's params, so each page is inflated and wired
    	// to its own net worker and listeners only once, whatever order the pages are added in.
    	View view = container.findViewWithTag(paramsList.get(position));
    	if(view == null){
    		// Inflated with no parent so that the single addView below attaches it.
    		view = LayoutInflater.from(context).inflate(R.layout.pageritem_rllistview_progress, null);
    		view.setTag(paramsList.get(position));
    		RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);

    		Params params = paramsList.get(position);
    		// Each page has its own worker, so a page's results reach only the listener bound to
    		// that page's views and Params.
    		XYGGNetWorker netWorker = new XYGGNetWorker(context);
    		netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context, view, params));
    		layout.setOnStartListener(new OnStartListener(params, netWorker, view));
    		container.addView(view);
    	}
    	return view;
    }

    /**
     * Holds the page counter for one page: refresh resets it to 0, and load-more raises it before
     * sending. For example, a refresh sends "0" and two load-mores send "1" and "2"; if "2" fails,
     * rollbackPage sets it back to 1, so the next load-more asks for "2" again.
     */
    private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener{
    	private XtomRefreshLoadmoreLayout layout;
    	private ProgressBar progressBar;
    	private XtomListView listView;
    	private Integer current_page = 0;
    	private Params params;
    	private XYGGNetWorker netWorker;
    	public OnStartListener(Params params, XYGGNetWorker netWorker, View v) {
    		this.params = params;
    		this.netWorker = netWorker;
    		layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
    		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
    		listView = (XtomListView) layout.findViewById(R.id.listview);
    		listView.setDividerHeight(0);
    	}
		
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			// The page number goes out as a string, and the result handlers compare it with "0" to
			// tell a refresh from a load-more.
			netWorker.billList(params.keyid, params.keytype, current_page + "");
		}
		
		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page += 1;
			netWorker.billList(params.keyid, params.keytype, current_page + "");
		}
    	
    }
    
    /**
     * Keeps the bills shown on one page and builds the row adapter lazily on the first list
     * result, or on a failed refresh.
     */
    private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener{
    	private XtomRefreshLoadmoreLayout layout;
    	private ProgressBar progressBar;
    	private XtomListView listView;
    	private Params params;
    	private MyOrderAdapter adapter;

    	private ArrayList<Bill> bills = new ArrayList<Bill>();
    	private OnTaskExecuteListener(Context context, View v, Params params) {
			super(context);
			this.layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			this.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			this.listView = (XtomListView) layout.findViewById(R.id.listview);
			this.params = params;
		}
    	
    	@SuppressWarnings("incomplete-switch")
    	@Override
    	public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
    		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
    		switch(information){
    		
    		}
    	}
    	
    	@SuppressWarnings("incomplete-switch")
    	@Override
    	public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
    		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
    		switch(information){
    		case BILL_LIST:
    			// Once a bill list request ends, the initial progress bar gives way to the list.
    			progressBar.setVisibility(View.GONE);
    			layout.setVisibility(View.VISIBLE);
    			break;
    		}
    	}
    	
    	@SuppressWarnings("incomplete-switch")
    	@Override
    	public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
    		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
    		switch(information){
    		case BILL_LIST:
    			String page = (String) netTask.getParams().get("page");
    			HemaPageArrayResult<Bill> bResult = (HemaPageArrayResult<Bill>) baseResult;
    			ArrayList<Bill> bills = bResult.getObjects();
    			// A refresh replaces every row. Load-more stays on only when a full page came
    			// back: with a system page size of 20, 20 rows keep it on and 15 rows turn it off.
    			if("0".equals(page)){
    				//刷新
    				layout.refreshSuccess();
    				this.bills.clear();
    				this.bills.addAll(bills);
    				int sysPagesize = XYGGApplication.getInstance().getSysInitInfo().getSys_pagesize();
    				if(bills.size() < sysPagesize){
    					layout.setLoadmoreable(false);
    				}else{
    					layout.setLoadmoreable(true);
    				}
    			}else{
    				//加载
    				layout.loadmoreSuccess();
    				// An empty load-more page turns off load-more and shows an end-of-list toast,
    				// and the counter keeps its raised value.
    				if(bills.size() > 0){
    					this.bills.addAll(bills);
    				}else{
    					layout.setLoadmoreable(false);
    					XtomToastUtil.showShortToast(MyOrderPagerAdapter.this.context, "已经到最后啦");
    				}
    			}
    			// Runs after both branches, so the adapter exists after the first successful list
    			// result.
    			freshData(netWorker);
    			break;
    		// Acts on the bill held in adapter.bill: keytype "1" sets its status to "3", and "2"
    		// removes it from the list. This needs the adapter, which only freshData creates.
    		case BILL_SAVEOPERATE:
    			String keytype = (String) netTask.getParams().get("keytype");
    			if("1".equals(keytype)){
    				adapter.bill.setStatus("3");
    			}
    			if("2".equals(keytype)){
    				this.bills.remove(adapter.bill);
    			}
    			adapter.notifyDataSetChanged();
    			break;
    		}
    	}
    	
		/**
		 * The first call builds the row adapter over bills with this page's worker and attaches it
		 * to the list view; later calls just reset the empty text and redraw.
		 */
		private void freshData(HemaNetWorker netWorker) {
			if (adapter == null) {
				adapter = new MyOrderAdapter(MyOrderPagerAdapter.this.context, bills, listView, (XYGGNetWorker) netWorker);
				adapter.setEmptyString("没有符合条件的订单");
				listView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("没有符合条件的订单");
				adapter.notifyDataSetChanged();
			} 
		}

    	@SuppressWarnings("incomplete-switch")
    	@Override
    	public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
    		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
    		switch(information){
    		case BILL_LIST:
    			// The page value is the string the request sent, so "0" marks the result of a
    			// refresh.
    			String page = (String) netTask.getParams().get("page");
    			// A failed refresh still builds or updates the row adapter, so the list can show
    			// its empty text. A failed load-more resets the layout and steps the page back.
    			if("0".equals(page)){
    				layout.refreshFailed();
    				freshData(netWorker);
    			}else{
    				layout.loadmoreFailed();
    				rollbackPage();
    			}
    			break;
    		case BILL_SAVEOPERATE:
    			((MyOrderActivity)MyOrderPagerAdapter.this.context).showTextDialog(baseResult.getMsg());
    			break;
    		}
    	}

    	private void rollbackPage() {
    		// Reaches the counter through the layout; the cast holds because instantiateItem
    		// always installs an OnStartListener. The counter never goes below 0.
    		OnStartListener listener = (OnStartListener) layout.getOnStartListener();
    		if(listener.current_page > 0){
    			listener.current_page -= 1;
    		}
    	}
    	
    	@SuppressWarnings("incomplete-switch")
    	@Override
    	public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
    		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
    		switch(information){
    		case BILL_LIST:
    			String page = (String) netTask.getParams().get("page");
    			if("0".equals(page)){
    				layout.refreshFailed();
    				freshData(netWorker);
    			}else{
    				layout.loadmoreFailed();
    				rollbackPage();
    			}
    			break;
    		case BILL_SAVEOPERATE:
    			((MyOrderActivity)MyOrderPagerAdapter.this.context).showTextDialog("操作失败");
    			break;
    		}
    	}
    }
    
    /**
     * 页碼对應的实体参数
     *
     */
    public static class Params extends XtomObject{
    	/**
    	 * Turned off by setPrimaryItem after the page's first automatic refresh; keyid and keytype
    	 * are passed unchanged to every billList request for the page.
    	 */
    	boolean isFirstSetPrimary = true;
    	String keytype;
    	String keyid;
		
    	public Params(String keytype, String keyid) {
			this.keytype = keytype;
			this.keyid = keyid;
		}
    }
	
}
