// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with a left and a right button; the listener decides (and cancels the dialog itself). */
public class HemaButtonDialog extends Dialog {
	private final TextView text;
	private final Button left;
	private final Button right;
	private OnButtonListener listener;

	public HemaButtonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(pad, pad * 2, pad, pad * 2);
		left = new Button(context);
		left.setId(android.R.id.button2);
		left.setOnClickListener(v -> {
			if (listener != null)
				listener.onLeftButtonClick(this);
			else
				cancel();
		});
		right = new Button(context);
		right.setId(android.R.id.button1);
		right.setOnClickListener(v -> {
			if (listener != null)
				listener.onRightButtonClick(this);
			else
				cancel();
		});
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(left, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(text, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		root.addView(buttons, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(root, new LayoutParams(pad * 18, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	public void setLeftButtonText(String text) {
		left.setText(text);
	}

	public void setRightButtonText(String text) {
		right.setText(text);
	}

	public void setRightButtonTextColor(int color) {
		right.setTextColor(color);
	}

	public void setButtonListener(OnButtonListener listener) {
		this.listener = listener;
	}

	public interface OnButtonListener {
		void onLeftButtonClick(HemaButtonDialog dialog);

		void onRightButtonClick(HemaButtonDialog dialog);
	}
}
