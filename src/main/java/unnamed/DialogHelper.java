/*
 * Builds and shows dialogs on demand: an offline notice, a bottom share sheet, a confirm box
 * through CustomDialog.Builder and a bonus dialog. Each call makes a fresh Dialog, wires its click
 * handlers and shows it at once, so nothing is kept between calls. In the share sheet an item
 * click dismisses the sheet, then hands the chosen platform and content to ShareHelper.share;
 * share errors come back as a toast.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class DialogHelper {

	/** share type: a web page (title, text, image and link) */
	private static final int SHARE_WEBPAGE = 4;

	/**
	 * These three arrays are parallel: index i gives the platform name passed to ShareHelper, its
	 * label and its icon. They must keep the same length and order, because the loop indexes all
	 * three by SHARE_PLATFORMS.length.
	 */
	private static final String[] SHARE_PLATFORMS = { "Wechat", "WechatMoments", "QQ", "QZone" };
	private static final int[] SHARE_NAMES = { R.string.wechat, R.string.wechatmoments, R.string.qq, R.string.qzone };
	private static final int[] SHARE_ICONS = { R.drawable.teacherinfo_share_wechatbtselector,
			R.drawable.teacherinfo_share_wechatfriendsbtselector, R.drawable.teacherinfo_share_qqbtselector,
			R.drawable.teacherinfo_share_qqzonebtselector };

	/**
	 * 账号在别处登录, 被迫下线. Shown over any screen: with an application context the window is
	 * an overlay (SYSTEM_ALERT_WINDOW).
	 */
	public static void showOfflineDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.downlinedialog);
		// Back does not close this dialog; only the sure button dismisses it.
		dialog.setCancelable(false);
		// Only a non-Activity context gets the overlay window type; from O on,
		// TYPE_APPLICATION_OVERLAY takes the place of TYPE_SYSTEM_ALERT.
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.findViewById(R.id.downlinedialog_sureBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 分享框: 微信好友/朋友圈/QQ/QQ空间, 从屏幕底部弹出
	 */
	public static void createShareDialog(final Activity activity, int screenWidth, final String title,
			final String desc, final String imgUrl, final String link) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog_Share);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setBackgroundColor(0xffffffff);
		for (int i = 0; i < SHARE_PLATFORMS.length; i++) {
			// Copied into a final local so each click listener captures its own item's platform.
			final String platform = SHARE_PLATFORMS[i];
			View item = View.inflate(activity, R.layout.dialog_share_item, null);
			((ImageView) item.findViewById(R.id.dialog_share_img)).setImageResource(SHARE_ICONS[i]);
			((TextView) item.findViewById(R.id.dialog_share_txt)).setText(SHARE_NAMES[i]);
			item.findViewById(R.id.dialog_share_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the share starts.
					dialog.dismiss();
					ShareHelper.share(activity, platform, title, desc, SHARE_WEBPAGE, imgUrl, link,
							new PlatformActionListener() {
								@Override
								public void onError(Platform plat, int action, Throwable error) {
									// The toast is posted through runOnUiThread so it shows on the
									// UI thread, whatever thread reports the error.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtils.showToast(activity, "分享失败");
										}
									});
								}
							});
				}
			});
			// Each item gets an equal share of screenWidth by integer division: 1080 gives 270 px
			// each, while 1081 also gives 270 and leaves 1 px unused.
			content.addView(item, new LinearLayout.LayoutParams(screenWidth / SHARE_PLATFORMS.length,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window width is the caller's screenWidth rather than a measured value, so the items
		// fill the row only when the real width is passed.
		window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 确认框; the negative button only closes it.
	 */
	public static void showConfirmDialog(Activity activity, String title, String message, String positiveText,
			String negativeText, DialogInterface.OnClickListener listener) {
		// The negative button gets a null listener, so setButton stores no message and a click
		// only dismisses; a positive click runs the listener, then dismisses.
		new CustomDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(positiveText, listener)
				.setNegativeButton(negativeText, null).show();
	}

	/**
	 * 红包框: "拆红包" opens the bonus page.
	 */
	public static void showBonusDialog(final Activity activity, final String linkUrl) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_showbonus);
		dialog.findViewById(R.id.dialog_showbonus_closeImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.dialog_showbonus_chaihongbao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the bonus page opens.
				dialog.dismiss();
				IntentNavigator.openWebView(activity, linkUrl, "红包");
			}
		});
		dialog.show();
	}
}
