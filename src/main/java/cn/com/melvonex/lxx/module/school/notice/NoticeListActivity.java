/*
 * Shows two notice lists, sent and received, in one container, and switches between them with a
 * top radio group, plus back, create and search buttons. onCreate binds views, attaches listeners,
 * then runs init, which picks the starting tab from the "MSG" extra, shows the create button by
 * user type and adds or reuses both fragments by tag. From onResume to onPause a proximity sensor
 * listener moves audio to the earpiece while something is near, and onPause puts the speaker and
 * normal mode back. Returning from the create screen reselects the sent tab and may reload its
 * list.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragmentActivity;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.notice.edit.EditNoticeActivity;
import cn.com.melvonex.lxx.module.school.notice.search.NoticeSearchActivity;

import com.baidu.mobstat.StatService;

public class NoticeListActivity extends BaseFragmentActivity
		implements View.OnClickListener , SensorEventListener{

	/**
	 * Container view id that holds both fragments at once; only their visibility changes.
	 */
	private int frameLayoutId;
	//发送/接收按钮 RadioButton
	private RadioButton notice_send_tab,notice_receive_tab;
	//头部RadioGroup
	private RadioGroup notice_top_tab;
	//返回 新建 搜索 ImageView
	private ImageView notice_list_back,notice_list_edit,notice_list_search;
	/**
	 * 0 while the sent tab is showing, 1 for received; it is passed to the search screen.
	 */
	private int type = 0;// 表示当前显示的公告
	// 新建页面返回成功对应码
	private final static int NOTICE_SEND_OK = 200;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private AudioManager audioManager;

	private NoticeSendFragment sendFragment;
	private NoticeReceiveFragment receiveFragment;
	/**
	 * Starting tab read from the "MSG" extra: 1 selects received, any other value leaves sent
	 * showing.
	 */
	private int currentFragment = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_notice_main_list_activity);
		StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.app_common_top));
		// Has to run before setListener and init, which both use the view fields it fills.
		findViewById();
		setListener();
		// Runs after setListener so that the performClick in initFragment fires the checked-change
		// listener and swaps the fragments.
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the new intent; the "MSG" extra is read in init, which is called from
		// onCreate.
		setIntent(intent);
	}

	protected void findViewById() {
		notice_top_tab = (RadioGroup) findViewById(R.id.notice_top_tab);
		frameLayoutId = R.id.notice_list_fragment_content;
		notice_list_back = (ImageView) findViewById(R.id.notice_list_back);
		notice_list_search = (ImageView) findViewById(R.id.notice_list_search);
		notice_list_edit = (ImageView) findViewById(R.id.notice_list_edit);
		notice_send_tab = (RadioButton) findViewById(R.id.notice_send_tab);
		notice_receive_tab = (RadioButton) findViewById(R.id.notice_receive_tab);
	}

	protected void setListener() {
		notice_list_back.setOnClickListener(this);
		notice_list_edit.setOnClickListener(this);
		notice_list_search.setOnClickListener(this);
		notice_top_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both fragments stay added and only hide/show toggles, so each keeps its view;
				// commitAllowingStateLoss lets the switch commit even after state has been saved.
				if (group.getCheckedRadioButtonId() == R.id.notice_send_tab) {
					type = 0;
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_NONE);
					ft.hide(receiveFragment);
					ft.show(sendFragment);
					ft.commitAllowingStateLoss();
				} else {
					type = 1;
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_NONE);
					ft.hide(sendFragment);
					ft.show(receiveFragment);
					ft.commitAllowingStateLoss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == notice_list_back.getId()){//返回
			finish();
		}else if(v.getId() == notice_list_edit.getId()){//编辑新建公告
			// The request code lets onActivityResult recognise the return from the create screen.
			startActivityForResult(new Intent(this, EditNoticeActivity.class), NOTICE_SEND_OK);
		}else if(v.getId() == notice_list_search.getId()){//搜索
			Intent intent = new Intent(NoticeListActivity.this,NoticeSearchActivity.class);
			// Passes the current tab under the key "type" (0 sent, 1 received).
			intent.putExtra("type",type);
			startActivity(intent);
		}
	}

	protected void init() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (getIntent() != null) {
			currentFragment = getIntent().getIntExtra("MSG", 0);
		}
		initEditBtn();
		initFragment();
	}

	private void initEditBtn() {
		// With no logged-in account the button keeps its visibility from the layout.
		if (AccountUtils.getLoginAccount(this) != null) {
			Account account = AccountUtils.getLoginAccount(this);
			// 仅用户类型 4 和 12 可新建公告
			if (account.getUserType() == 4 || account.getUserType() == 12) {
				notice_list_edit.setVisibility(View.VISIBLE);
			} else {
				notice_list_edit.setVisibility(View.GONE);
			}
		}
	}

	private void initFragment() {
		// Looking up by tag first reuses fragments the manager restored after recreation, so a
		// second copy is not added to the container.
		if (sendFragment == null) {
			sendFragment = (NoticeSendFragment) getSupportFragmentManager().findFragmentByTag("notice_send");
		}
		if (sendFragment == null) {
			sendFragment = new NoticeSendFragment();
		}
		if (receiveFragment == null) {
			receiveFragment = (NoticeReceiveFragment) getSupportFragmentManager().findFragmentByTag("notice_receive");
		}
		if (receiveFragment == null) {
			receiveFragment = new NoticeReceiveFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// The isAdded checks keep an already-attached fragment from being added twice.
		if (!sendFragment.isAdded()) {
			ft.add(frameLayoutId, sendFragment, "notice_send");
		}

		if (!receiveFragment.isAdded()) {
			ft.add(frameLayoutId, receiveFragment, "notice_receive");
		}

		// Sent is always the default; e.g. with MSG=1 the receive tab's performClick then checks
		// it, and the listener sets type to 1 and swaps the two fragments.
		ft.hide(receiveFragment);
		ft.show(sendFragment);
		ft.commitAllowingStateLoss();

		if (currentFragment == 1) {
			notice_receive_tab.performClick();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the create screen selects the sent tab; only a result code of 200 also
		// makes the sent list reload through initData.
		if(requestCode == NOTICE_SEND_OK){
			notice_send_tab.performClick();
		}

		if(resultCode == NOTICE_SEND_OK){
			sendFragment.initData();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// proximitySensor is null on devices without one, in which case no listener is registered.
		if (sensorManager != null && proximitySensor != null) {
			sensorManager.registerListener(this, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (sensorManager != null && proximitySensor != null) {
			sensorManager.unregisterListener(this);
		}
		// Restores speaker output so that leaving the screen while near does not keep audio on the
		// earpiece.
		if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (sendFragment != null) {
			sendFragment = null;
		}

		if (receiveFragment != null) {
			receiveFragment = null;
		}

		if (sensorManager != null && proximitySensor != null) {
			sensorManager = null;
			proximitySensor = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (audioManager != null && proximitySensor != null) {
			float[] its = event.values;
			if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// 靠近时切换为听筒播放，远离时恢复扬声器
				if (its[0] < proximitySensor.getMaximumRange()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					int maxVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
				} else {
					audioManager.setSpeakerphoneOn(true);
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			}
		}
	}

}
