/*
 * Shows the order number and amount of a bill and pays it through Alipay or UnionPay, chosen by
 * the keytype passed in the launching intent. getExras reads the bill and keytype, and setListener
 * fills the views from that bill, so it relies on getExras having run first. Tapping pay calls
 * toPay, which asks the server for a trade. The network callbacks show and hide a progress dialog
 * around that request. On success an Alipay sign string is paid on a worker thread whose result
 * returns through AlipayHandler, while a UnionPay transaction number opens the UnionPay plugin,
 * whose outcome comes back in onActivityResult.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.alipay.Result;
import com.welvatro.hm_xygg.model.AlipayTrade;
import com.welvatro.hm_xygg.model.SaveBill;
import com.welvatro.hm_xygg.model.UnionTrade;
import com.welvatro.hm_xygg.model.User;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

//支付订单
public class PayOrderActivity extends XYGGActivity {
	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	
	private TextView text_order_no;
	private TextView text_money;
	private TextView text_pay;
	
	private SaveBill saveBill;
	private String keytype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}
	
	@Override
	protected void getExras() {
		 // keytype selects the payment route in toPay: "1" is Alipay and "2" is UnionPay.
		 saveBill = (SaveBill) mIntent.getSerializableExtra("saveBill");
		 keytype = (String) mIntent.getSerializableExtra("keytype");
		
	}
	
	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		
		 // The three text views hold, in order, the order number, the amount and the pay action.
		 text_order_no = (TextView) findViewById(R.id.textview_0);
		 text_money = (TextView) findViewById(R.id.textview_1);
		 text_pay = (TextView) findViewById(R.id.textview_2);

		text_title.setText("确认支付");
		button_title_right.setVisibility(View.GONE);
	
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		text_order_no.setText("订单  " + saveBill.getOrder_no());
		String value = saveBill.getTotal_fee();
		SpannableString spannString = new SpannableString(value);
		// The colour span covers the whole amount string, so "12.50" colours characters 0 to 5
		// with opaque 0xFFFA546A.
		spannString.setSpan(new ForegroundColorSpan(0xFFFA546A), 0,
				saveBill.getTotal_fee().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_money.setText(spannString);
		text_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPay();
			}
		});
		
	}
	

	
	/**
	 * Receives the Alipay result string from AlipayThread. The no-argument Handler constructor
	 * binds to the Looper of the thread that creates it, which is why AlipayThread builds it in
	 * its constructor rather than in run(), where the worker thread has no Looper.
	 */
	static class AlipayHandler extends Handler {
		PayOrderActivity activity;

		public AlipayHandler(PayOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			int staus = result.getResultStatus();
			// Only status 9000 is treated as success. Any other status shows the text returned by
			// Result.
			switch (staus) {
			case 9000:
				activity.showTextDialog("恭喜\n支付成功");
				// Finishing is delayed 1500 ms so the success dialog stays visible before the
				// screen closes.
				postDelayed(new Runnable() {
					public void run() {
						activity.finish();
					}
				}, 1500l);
				break;
			default:
				activity.showTextDialog(result.getResult());
				break;
			}
		}
	}
	
	private class AlipayThread extends Thread {
		String orderInfo;
		AlipayHandler alipayHandler;

		public AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
			alipayHandler = new AlipayHandler(PayOrderActivity.this);
		}

		@Override
		public void run() {
			// alipay.pay blocks until the payment ends, so it runs here off the thread that
			// created the handler. Its string result is handed back as msg.obj.
			AliPay alipay = new AliPay(PayOrderActivity.this, alipayHandler);
			String result = alipay.pay(orderInfo);
			log_i("result = " + result);
			Message msg = new Message();
			msg.obj = result;
			alipayHandler.sendMessage(msg);
		}
	}
	
	/**开始支付*/
	private void toPay() {
		User user = getApplicationContext().getLoginUser();
		String token = user.getToken();
		// Writing the constant first keeps a null keytype from throwing. Any value other than "1"
		// or "2" sends no request, so nothing happens on tap.
		if("1".equals(keytype)){
			getNetWorker().alipay(token, saveBill.getBill_id(),saveBill.getTotal_fee());
		}else if("2".equals(keytype)){
			getNetWorker().unionpay(token, saveBill.getBill_id(),saveBill.getTotal_fee());
		}
		
	}

	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		// Only the two payment requests show a progress dialog, and callAfterDataBack cancels it
		// for the same two.
		switch (information) {
		case ALIPAY:
			this.showProgressDialog("请稍后");
			break;
		case UNIONPAY:
			this.showProgressDialog("请稍后");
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
		case ALIPAY:
		    this.cancelProgressDialog();
			break;
		case UNIONPAY:
			this.cancelProgressDialog();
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
		case ALIPAY:
			HemaArrayResult<AlipayTrade> aResult = (HemaArrayResult<AlipayTrade>) baseResult;
			// Only the first trade in the returned list is used. Its sign string becomes the order
			// info paid on AlipayThread.
			AlipayTrade trade = aResult.getObjects().get(0);
			String orderInfo = trade.getAlipaysign();
            new AlipayThread(orderInfo).start();
			break;
		case UNIONPAY:
			HemaArrayResult<UnionTrade> uResult = (HemaArrayResult<UnionTrade>) baseResult;
			UnionTrade uTrade = uResult.getObjects().get(0);
			String uInfo = uTrade.getTn();
			 // This hands the transaction number to the UnionPay plugin. The payment outcome is
			 // delivered later to onActivityResult, not returned here.
			 UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, uInfo, "00"); 
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ALIPAY:
			// A server-side rejection shows the server's own message, while
			// callBackForGetDataFailed below shows a fixed failure text instead.
			this.showTextDialog(baseResult.getMsg());
			break;
		case UNIONPAY:
			this.showTextDialog(baseResult.getMsg());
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
		case ALIPAY:
			this.showTextDialog("支付失败");
			break;
		case UNIONPAY:
			this.showTextDialog("支付失败");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // A null intent carries no pay_result, so the method returns without showing anything.
		 if (data == null) {
		        return;
		    }
		 String msg = "";
		    /*
		     * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		     */
		 String str = data.getExtras().getString("pay_result");
		    // Comparison ignores case. A string other than success, fail or cancel shows no
		    // dialog.
		    if (str.equalsIgnoreCase("success")) {
		        msg = "恭喜\n支付成功";
		        showTextDialog(msg);
		        // The delayed finish is posted through text_pay, matching the 1500 ms pause used
		        // on the Alipay success path.
		        text_pay.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1500);

		       
		    } else if (str.equalsIgnoreCase("fail")) {
		        msg = "支付失败！";
		        showTextDialog(msg);
		    } else if (str.equalsIgnoreCase("cancel")) {
		        msg = "您取消了支付";
		        showTextDialog(msg);
		    }
		
	}
}
