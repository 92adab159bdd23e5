/*
 * Order confirmation screen for a single item, which is either a good or a food, chosen by the
 * "keytype" extra. It shows the item's name and unit price with a quantity of 1. Minus and plus
 * controls change the quantity and recompute the total, two views pick the payment type, and the
 * button submits the address text through the network worker's billAdd. Framework callbacks show
 * and hide a progress dialog around that request. On success they pass the first returned SaveBill
 * and the payment type to PayOrderActivity, then close this screen. findView and billAdd read
 * keytype and the item, so getExras must have filled them first.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.Food;
import com.welvatro.hm_xygg.model.Good;
import com.welvatro.hm_xygg.model.SaveBill;
import com.welvatro.hm_xygg.model.User;

import java.math.BigDecimal;

import xtom.frame.util.XtomToastUtil;

/**
 * 确认订单
 * 
 */
public class SubmitOrderActivity extends XYGGActivity {

	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;

	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private TextView textview_0;
	private TextView textview_2;
	private TextView textview_4;
	private TextView textview_5;
	private TextView textview_6;
	private TextView textview_7;
	private EditText edittext;
	private TextView button;
	private View alipayView;
	private CheckBox alipayBox;
	private View unionpayView;
	private CheckBox unionpayBox;

	/**
	 * Payment type sent with the order and forwarded to the pay screen. The first pay option sets
	 * "1" and the second sets "2". If neither is tapped, it stays "1".
	 */
	private String type = "1";
	private Good good;
	private Food food;

	/**
	 * "1" selects good and "2" selects food. With any other value both stay null, the item fields
	 * stay blank and submitting sends no request.
	 */
	private String keytype;
	private User user;
	/**
	 * Filled only when the BILL_ADD request succeeds.
	 */
	private SaveBill saveBill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the logged-in user are set before super.onCreate, so anything that call
		// triggers already has both.
		setContentView(R.layout.activity_submitorder);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		if ("1".equals(keytype)) {
			good = (Good) mIntent.getSerializableExtra("good");
		} else if ("2".equals(keytype)) {
			food = (Food) mIntent.getSerializableExtra("food");
		}
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		textview_0 = (TextView) findViewById(R.id.textview_0);
		textview_2 = (TextView) findViewById(R.id.textview_2);
		textview_4 = (TextView) findViewById(R.id.textview_4);
		textview_5 = (TextView) findViewById(R.id.textview_5);
		textview_6 = (TextView) findViewById(R.id.textview_6);
		textview_7 = (TextView) findViewById(R.id.textview_7);
		edittext = (EditText) findViewById(R.id.edittext);
		button = (TextView) findViewById(R.id.button);

		alipayView = findViewById(R.id.alipay);
		alipayBox = (CheckBox) alipayView.findViewById(R.id.checkbox);
		unionpayView = findViewById(R.id.unionpay);
		unionpayBox = (CheckBox) unionpayView.findViewById(R.id.checkbox);

		text_title.setText("确认订单");
		button_title_right.setVisibility(View.GONE);
		// The count starts at 1, so the initial total equals the unit price string with "元"
		// appended.
		textview_5.setText("1");
		if ("1".equals(keytype)) {
			textview_0.setText(good.getName());
			textview_2.setText(good.getPrice() + "元");
			textview_7.setText(good.getPrice() + "元");
		} else if ("2".equals(keytype)) {
			textview_0.setText(food.getFood_name());
			textview_2.setText(food.getFood_price() + "元");
			textview_7.setText(food.getFood_price() + "元");
		}
	}

	/**
	 * 保存订单信息
	 */
	private void billAdd(String num, String address) {
		// Sends the token, the item kind, id, name, quantity text, unit price string, address,
		// contact phone and payment type. The result arrives later through the callBack methods
		// below.
		if ("1".equals(keytype)) {
			getNetWorker().billAdd(user.getToken(), "1", good.getId(),
					good.getName(), num, good.getPrice(), address,
					good.getLxr_telphone(), type);
		} else if ("2".equals(keytype)) {
			getNetWorker().billAdd(user.getToken(), "2", food.getId(),
					food.getFood_name(), num, food.getFood_price(), address,
					food.getLxr_telphone(), type);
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

		// The layout is used only as a container, so pull-to-refresh and load-more are turned off.
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);

		// Both views share one listener class, which tells them apart by view id.
		alipayView.setOnClickListener(new PayTypeListener());
		unionpayView.setOnClickListener(new PayTypeListener());
		textview_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is read back from the label, which this code only ever fills with
				// integers.
				String num = textview_5.getText().toString();
				int value = 0;
				// The count never drops below 1. The total is count times unit price, computed in
				// decimal and shown as a float, so 2 × 12.5 shows "25.0".
				if (Integer.parseInt(num) > 1) {
					value = Integer.parseInt(num) - 1;
					if ("1".equals(keytype)) {
						textview_5.setText(String.valueOf(value));
						textview_7
								.setText(String.valueOf(Float.valueOf(new BigDecimal(
										good.getPrice().trim()).multiply(BigDecimal.valueOf(value)).toPlainString())));
					} else if ("2".equals(keytype)) {
						textview_5.setText(String.valueOf(value));
						textview_7
								.setText(String.valueOf(Float.valueOf(new BigDecimal(
										food.getFood_price().trim()).multiply(BigDecimal.valueOf(value))
										.toPlainString())));
					}
				} else {
					XtomToastUtil.showShortToast(mContext, "至少购买一件商品");
				}
			}
		});
		textview_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = textview_5.getText().toString();
				int value = 0;
				// There is no upper limit. The total is recomputed the same way as when
				// decreasing, so 3 × 12.5 shows "37.5".
				value = Integer.parseInt(num) + 1;
				if ("1".equals(keytype)) {
					textview_5.setText(String.valueOf(value));
					textview_7.setText(String.valueOf(Float.valueOf(new BigDecimal(
							good.getPrice().trim()).multiply(BigDecimal.valueOf(value)).toPlainString())));
				} else if ("2".equals(keytype)) {
					textview_5.setText(String.valueOf(value));
					textview_7.setText(String.valueOf(Float.valueOf(new BigDecimal(
							food.getFood_price().trim()).multiply(BigDecimal.valueOf(value)).toPlainString())));
				}

			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An address that is blank after trimming blocks submission with a toast.
				// Otherwise the quantity label text is sent as is.
				String address = edittext.getText().toString().trim();
				if (address.length() < 1) {
					XtomToastUtil.showShortToast(mContext,
							"请填写货品规格、收货地址");
				} else {
					billAdd(textview_5.getText().toString(), address);
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BILL_ADD:
			// The dialog opened here is closed in callAfterDataBack for the same request.
			showProgressDialog("正在保存订单信息");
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
		case BILL_ADD:
			cancelProgressDialog();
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
		case BILL_ADD:
			// The cast assumes BILL_ADD always returns an array result. Only its first element is
			// used as the saved bill.
			HemaArrayResult<SaveBill> sResult = (HemaArrayResult<SaveBill>) baseResult;
			saveBill = sResult.getObjects().get(0);
			Intent intent = new Intent(mContext, PayOrderActivity.class);
			intent.putExtra("saveBill", saveBill);
			// The extra is named "keytype", but it carries the payment type, not the item kind
			// used on this screen.
			intent.putExtra("keytype", type);
			startActivity(intent);
			// Closing here means Back from the pay screen skips this confirmation screen.
			finish();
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
		case BILL_ADD:
			// The server's own message is shown and the screen stays open, so the user can edit
			// and submit again.
			showTextDialog(baseResult.getMsg());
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
		case BILL_ADD:
			// A request that gets no usable reply gets a fixed message instead of a server one.
			showTextDialog("保存订单失败");
			break;
		default:
			break;
		}
	}

	private class PayTypeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Keeps the two checkboxes mutually exclusive and updates type to match the tapped
			// view. Views with any other id change nothing.
			switch (v.getId()) {
			case R.id.alipay:
				alipayBox.setChecked(true);
				unionpayBox.setChecked(false);
				type = "1";
				log_i("支付宝");
				break;
			case R.id.unionpay:
				alipayBox.setChecked(false);
				unionpayBox.setChecked(true);
				log_i("银联");
				type = "2";
				break;
			default:
				break;
			}
		}
	}

}
