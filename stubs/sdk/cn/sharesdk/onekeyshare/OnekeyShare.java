// Stand-in for ShareSDK's OnekeyShare (social share service, can't be had here): a plain panel that
// offers the app's own "other" entry and a system share of the text and link; no social platform is reached.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String customerLabel;
	private View.OnClickListener customerListener;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Ignored in this stub, while ShareSDK's OnekeyShare sends the title link along with the
	 * share.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setFilePath(String filePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	/**
	 * Both logo bitmaps are ignored here, whereas ShareSDK draws them as the custom entry's icon
	 * on its panel.
	 */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
			View.OnClickListener listener) {
		customerLabel = label;
		customerListener = listener;
	}

	public void show(final Context context) {
		String[] items = customerListener == null ? new String[] { "系统分享" }
				: new String[] { "系统分享", customerLabel };
		new AlertDialog.Builder(context).setTitle("分享")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							customerListener.onClick(null);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						intent.putExtra(Intent.EXTRA_TEXT, text + (url == null ? "" : " " + url));
						context.startActivity(Intent.createChooser(intent, "分享"));
					}
				}).show();
	}
}
