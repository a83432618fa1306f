/*
 * Shows a bottom share panel over a dimmed full-screen container for the Entry passed in the
 * "entry" extra, and finishes at once when there is none. Panel clicks hand the entry to the Share
 * singleton. Weibo results come back through onNewIntent into onResponse, which shows a toast and
 * closes. Back, cancel, the backdrop and Weibo results all go through close(), which plays the
 * slide-down animation and finishes only when it ends. onResume registers this activity with Share
 * each time.
 */
package cn.com.melvonex.lxx.common.social.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.IOException;

public class ShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {

	public static final String PARAM_ENTRY = "entry";
	/**
	 * ARGB black at alpha 0x60 (96 of 255, about 38% opaque), dimming the screen behind the panel.
	 */
	private static final int COLOR_TRANSLUCENCE = 0x60000000;

	private Entry mEntry;
	private LinearLayout mContainer;
	private Animation mShowAnim;
	private Animation mHideAnim;
	private View share_view;
	private LinearLayout share_weibo_ly;
	private LinearLayout share_wx_friends_ly;
	private LinearLayout share_wx_circle_ly;
	private LinearLayout share_qq_friends_ly;
	private LinearLayout share_qq_circle_ly;
	private TextView cancel_btn;

	private Share mShare;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the extra is missing, mEntry stays null. A value that is not an Entry makes the
			// cast fail, and that exception is caught. Either way the activity then finishes
			// without building any views.
			mEntry = (Entry) getIntent().getSerializableExtra(PARAM_ENTRY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mEntry == null) {
			finish();
		} else {

			//设置透明背景
			mContainer = new LinearLayout(this);
			// The full-screen container is itself a click target, and its clicks fall to the last
			// else branch of onClick, closing the panel.
			mContainer.setOnClickListener(this);
			mContainer.setBackgroundColor(COLOR_TRANSLUCENCE);
			setContentView(mContainer);

			//绑定控件
			share_view = getLayoutInflater().inflate(R.layout.app_common_share_pupu_window_layout, null);
			share_wx_friends_ly = (LinearLayout) share_view.findViewById(R.id.share_wx_friends_ly);
			share_wx_circle_ly = (LinearLayout) share_view.findViewById(R.id.share_wx_circle_ly);
			share_qq_circle_ly = (LinearLayout) share_view.findViewById(R.id.share_qq_circle_ly);
			share_qq_friends_ly = (LinearLayout) share_view.findViewById(R.id.share_qq_friends_ly);
			share_weibo_ly = (LinearLayout) share_view.findViewById(R.id.share_weibo_ly);
			cancel_btn = (TextView) share_view.findViewById(R.id.cancel_btn);
			//绑定控件监听
			setListener();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			mContainer.addView(share_view, params);

			//设置动画   弹窗动画
			mShowAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, -0.0f);
			// The show animation slides the panel up from one panel-height below its place (Y
			// fraction 1.0 to 0). The hide animation does the reverse, and both take 200 ms.
			mShowAnim.setDuration(200);
			mHideAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			mHideAnim.setDuration(200);
			share_view.startAnimation(mShowAnim);
			//初始化数据
			mShare = Share.getInstance(this);
		}

	}

	/**
	 * 绑定控件监听
	 */
	private void setListener() {
		share_wx_friends_ly.setOnClickListener(this);
		share_wx_circle_ly.setOnClickListener(this);
		share_qq_circle_ly.setOnClickListener(this);
		share_qq_friends_ly.setOnClickListener(this);
		share_weibo_ly.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed only to mShare, which onCreate sets only when an entry was
		// present.
		mShare.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The Weibo client brings this activity back with its result, and handleWeiboResponse
		// hands that result to onResponse below.
		super.onNewIntent(intent);
		// 接收微博客户端返回的数据
		Share.mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/** 
	 * 功能：按钮点击事件中   分别为 微信好友    微信朋友圈    QQ空间    QQ好友    微博    蒙版区域与取消按钮
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by id. The two wx buttons close at once, while the two qq buttons
		// leave the panel open. Any other view, including cancel_btn and the backdrop, closes the
		// panel.
		if (v.getId() == share_wx_friends_ly.getId()) {
			mShare.session(mEntry);
			close();
		} else if (v.getId() == share_wx_circle_ly.getId()) {
			mShare.timeline(mEntry);
			close();
		} else if (v.getId() == share_qq_circle_ly.getId()) {
			mShare.qzone(mEntry);
		} else if (v.getId() == share_qq_friends_ly.getId()) {
			mShare.qq(mEntry);
		} else if (v.getId() == share_weibo_ly.getId()) {
			// run() is called directly, so the Weibo share starts on the calling main thread. An
			// IOException shows a failure toast and closes the panel.
			RunTime runTime = new RunTime();
			runTime.run();
		} else {
			close();
		}
	}

	/**
	 * 接收微博客户端响应的数据。当分享完成后，微博客户端会唤起第三方应用，并回调该方法
	 *
	 * @param baseResponse 微博客户端返回的数据
	 */
	@Override
	public void onResponse(BaseResponse baseResponse) {

		// Codes other than 0, 1 and 2 show no toast, but every response still closes the panel.
		switch (baseResponse.errCode) {
			case 0: // 成功
				Toast.makeText(getApplicationContext(), "分享微博成功", Toast.LENGTH_SHORT).show();
				break;
			case 1: // 取消
				Toast.makeText(getApplicationContext(), "取消微博分享", Toast.LENGTH_SHORT).show();
				break;
			case 2: // 失败
				Toast.makeText(getApplicationContext(), "分享微博失败", Toast.LENGTH_SHORT).show();
				break;
		}
		close();
	}


	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back key-down (repeat count 0) closes the panel and is consumed. Repeated
		// back events and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	public void close() {
		// close() returns before the activity is gone, because finish() runs only when the hide
		// animation ends.
		share_view.startAnimation(mHideAnim);
		mHideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the view stops it from snapping back to its laid-out place, since the
				// animation does not keep its end position.
				share_view.setVisibility(View.GONE);
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// 关闭时不使用切换动画
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on every resume keeps Share pointing at the activity now in front.
		Share.setShareActivity(this);
	}

	/**
	 * 功能：微博分享任务
	 */
	class RunTime implements Runnable {
		@Override
		public void run() {
			try {
				mShare.weibo(mEntry);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "分享微博失败", Toast.LENGTH_SHORT).show();
				close();
			}
		}
	}

}
