/*
 * Runs a countdown screen: a java.util.Timer ticks once a second, and each tick moves to the UI
 * thread to lower the remaining seconds, redraw them as hh:mm:ss, alert at the five-minute mark
 * and, at zero, ask whether the current plan's goal was met. When the screen pauses, a running
 * count is handed to AlarmManager and saved through AlarmUtil; onResume subtracts the time spent
 * away and restarts ticking. The fields seconds, timer and lastDeal are shared by all the dialogs:
 * the pause and early-finish dialogs stop the count with cancelTimer and resume it through
 * initContext only while seconds is still positive.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.dao.RecordDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.notification.TimerReceiver;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.IntentUtil.ReqAct;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerActivity extends Activity implements OnClickListener {

	/**
	 * -1 means no countdown is held in memory; onResume then restores the remaining time from the
	 * saved alarm, while a positive value makes onResume simply restart ticking and 0 (time over)
	 * leaves it stopped.
	 */
	private int seconds = -1;

	@AutoInject(R.id.cancleTime_but)
	private Button cancelTimeBut;

	@AutoInject(R.id.pauseTime_but)
	private Button pauseTimeBut;

	@AutoInject(R.id.showTime_tv)
	private TextView showTimeTv;

	@AutoInject(R.id.home_img)
	private ImageView homeImg;

	@AutoInject(R.id.early_complete_btn)
	private Button earlyCompleteBtn;

	private Timer timer;

	/**
	 * Current plan of the signed-in user, or null when there is none or it started seven or more
	 * days ago; null makes the end of the count and the early-finish button stop without asking
	 * anything.
	 */
	private Deal lastDeal;

	/**
	 * Request code for the daily result screens, and also the result code that onActivityResult
	 * passes up before finishing.
	 */
	private static final int REQ_GAINSTAR = 1;
	private static final int REQ_REACHTARGET = 2;
	private static final int REQ_UNREACHTARGET = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_timer);
		Bundle bundle = getIntent().getExtras();
		boolean cancle = false;
		if (bundle != null) {
			// The cancel flag is keyed by the string "boolean", the simple name of the primitive
			// type.
			cancle = bundle.getBoolean(boolean.class.getSimpleName(), cancle);
			seconds = bundle.getInt("seconds", -1);
		}
		initOnclickListener();
		lastDeal = DealDao.getLastDeal(UserInfo.getInstance().getEmail());
		// A plan counts only within a week of its start: 7*24*3600*1000 = 604,800,000 ms still
		// fits in an int, so a plan started eight days ago becomes null here.
		lastDeal = lastDeal != null
				&& new Date(lastDeal.getStartDate().getTime() + 7 * 24 * 3600
						* 1000).after(new Date()) ? lastDeal : null;
		// A cancel request that comes with no countdown in the extras shows the cancel dialog at
		// once.
		if (cancle && seconds < 0) {
			cancleDialog();
		}
	}

	/**
	 * 计算时间
	 */
	private void initContext() {
		// A timer still running (started by onResume behind a dialog) is stopped first, so only
		// one counts down.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new CalTimerTask(), new Date(), 1000);
	}

	private void initOnclickListener() {
		homeImg.setOnClickListener(this);
		pauseTimeBut.setOnClickListener(this);
		cancelTimeBut.setOnClickListener(this);
		earlyCompleteBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pauseTime_but:
			// The count is stopped before the dialog, so the dialog shows a frozen value; resuming
			// is left to the dialog.
			cancelTimer();
			pauseDialog();
			break;
		case R.id.early_complete_btn:
			if (lastDeal != null) {
				earlyCompleteDialog();
			} else {
				// With no current plan there is nothing to record, so the count just ends; seconds
				// = 0 keeps onResume from restarting or restoring it.
				cancelTimer();
				seconds = 0;
				showTimeTv.setText("00:00:00");
			}
			break;
		case R.id.cancleTime_but:
			cancleDialog();
			break;
		case R.id.home_img:
			IntentUtil.restartHomeToAct(this, ReqAct.HOME);
			break;
		}
	}

	private void pauseDialog() {
		final Dialog dialog = new Dialog(this, R.style.Comm_Custon_Dialog);
		dialog.setContentView(R.layout.layout_pausetime_dialog);
		final Button continueBtn = (Button) dialog
				.findViewById(R.id.continue_btn);
		TextView showTimeDialogTv = (TextView) dialog
				.findViewById(R.id.showTime_tv);
		// Example: 3725 seconds shows 01:02:05.
		showTimeDialogTv.setText(String.format("%02d:%02d:%02d",
				seconds / 3600, seconds / 60 % 60, seconds % 60));
		dialog.show();
		continueBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Resuming only while time remains keeps the count from ticking below zero after
				// it has already ended.
				if (seconds > 0)
					initContext();
			}
		});

		// Backing out of the dialog resumes the count the same way the continue button does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (seconds > 0)
					initContext();
			}
		});
	}

	private void cancleDialog() {
		final Dialog dialog = new Dialog(this, R.style.Comm_Custon_Dialog);
		dialog.setContentView(R.layout.layout_canclecounttime_dialog);
		final Button yesBtn = (Button) dialog.findViewById(R.id.yes_but);
		final Button noBtn = (Button) dialog.findViewById(R.id.no_but);
		dialog.show();
		yesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Yes stops the in-memory count and drops the alarm state kept by AlarmUtil, then
				// brings the time-setting screen to the front and closes this one.
				cancelTimer();
				AlarmUtil.clearAlarm();
				Intent i = new Intent(TimerActivity.this,
						TimeSettingActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
				finish();
			}
		});
		noBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No only closes the dialog; the countdown keeps running.
				dialog.dismiss();
			}
		});

	}

	private void fiveMinDialog() {
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);
		// Without a default ringtone, or one that cannot be played, there is no player and the
		// alert is silent.
		final MediaPlayer mMediaPlayer = ringtone == null ? null : MediaPlayer.create(this,
				ringtone);
		if (mMediaPlayer != null) {
			// Loops until the dialog is dismissed when a plan is active; otherwise it plays once.
			mMediaPlayer.setLooping(lastDeal != null);
			mMediaPlayer.start();
		}
		final Dialog dialog = new Dialog(this, R.style.Comm_Custon_Dialog);
		dialog.setContentView(R.layout.layout_onlyhave5min_dialog);
		final Button iKnow = (Button) dialog.findViewById(R.id.iKnow_btn);
		dialog.setOnDismissListener(new OnDismissListener() {

			// Dismissal clears the notification whose id is the hash of the package-name string,
			// then stops and frees the ringtone player.
			@Override
			public void onDismiss(DialogInterface dialog) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.cancel("hk.org.quararia.android.HealthInternet".hashCode());
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
				}
			}
		});
		dialog.show();
		iKnow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void endDialog(int endSceconds) {
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);
		final MediaPlayer mMediaPlayer = ringtone == null ? null : MediaPlayer.create(this,
				ringtone);
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(lastDeal != null);
			mMediaPlayer.start();
		}
		// Without a plan there is no question to ask: the ringtone is stopped and released two
		// seconds later.
		if (lastDeal == null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
				}
			}, 2000);
		} else {
			final Dialog dialog = new Dialog(this, R.style.Comm_Custon_Dialog);
			dialog.setContentView(R.layout.layout_timeover_dialog);
			// Not cancelable, so the user must answer or wait for the timeout set below.
			dialog.setCancelable(false);
			final Button hasFinishBtn = (Button) dialog
					.findViewById(R.id.hasFinish_btn);
			final Button unfinishBtn = (Button) dialog
					.findViewById(R.id.unFinish_btn);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
							.cancel("hk.org.quararia.android.HealthInternet".hashCode());
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					// Here the timer field holds the timeout task, not the countdown; it is
					// dropped so it does not fire after an answer.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}

			});
			dialog.show();
			hasFinishBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The completion is saved before navigating, so the plan status read in
					// toNextPage includes today.
					completeTarget();
					dialog.dismiss();
					toNextPage(true);
				}
			});
			unfinishBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					toNextPage(false);
				}
			});
			// Timeout: if nobody answers within endSceconds seconds (300 after a normal finish),
			// the dialog closes and the screen finishes without recording anything.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
						finish();
					}
				}
			}, new Date(new Date().getTime() + endSceconds * 1000L));
		}
	}

	private void earlyCompleteDialog() {
		if (lastDeal != null) {
			final Dialog dialog = new Dialog(this, R.style.Comm_Custon_Dialog);
			dialog.setContentView(R.layout.layout_early_complete_dialog);
			final Button hasFinishBtn = (Button) dialog
					.findViewById(R.id.early_finished_btn);
			final Button unfinishBtn = (Button) dialog
					.findViewById(R.id.early_unfinished_btn);
			dialog.setCancelable(false);
			dialog.show();
			// The count is stopped only after the dialog shows; choosing not finished resumes it
			// while time remains.
			cancelTimer();
			hasFinishBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					completeTarget();
					dialog.dismiss();
					toNextPage(true);
				}
			});
			unfinishBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (seconds > 0) {
						initContext();
					}
				}
			});
		}
	}

	private void completeTarget() {
		if (lastDeal != null) {
			// Marks the plan as done at the current time.
			Record record = new Record(UserInfo.getInstance().getEmail(),
					new Date(), lastDeal.getId(), true);
			RecordDao.save(record);
		}
	}

	private void toNextPage(boolean todayFinish) {
		int tmp;
		// Reloads the plan instead of using lastDeal, so the status reflects the record just
		// saved; with no plan, nothing opens.
		Deal deal = DealDao.getLastDeal(UserInfo.getInstance().getEmail());
		if (deal != null) {
			// A negative status opens the missed-week screen and zero opens the reached-week
			// screen; a positive status opens one of the two daily screens, chosen by todayFinish.
			tmp = deal.judgeFinishStatus();
			if (tmp < 0) {
				startActivityForResult(new Intent(TimerActivity.this,
						UnReachWeekendPointActivity.class), REQ_UNREACHTARGET);
			} else if (tmp == 0) {
				startActivityForResult(new Intent(TimerActivity.this,
						ReachWeekendPointActivity.class), REQ_REACHTARGET);
			} else {
				if (!todayFinish) {
					startActivityForResult(new Intent(TimerActivity.this,
							TodayUnfinishedTargetActivity.class),
							REQ_GAINSTAR);
				} else {
					startActivityForResult(new Intent(TimerActivity.this,
							TodayFinishTargetActivity.class), REQ_GAINSTAR);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Both checks test resultCode: a child that returns REQ_GAINSTAR (1) or RESULT_CANCELED
		// passes the same code to this screen's caller and finishes; other codes leave the screen
		// open.
		if (resultCode == REQ_GAINSTAR) {
			setResult(REQ_GAINSTAR);
			finish();
		}
		switch (resultCode) {
		case RESULT_CANCELED:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
	}

	public void cancelTimer() {
		// Does nothing when no timer is held; nulling the field lets onPause see that no count is
		// running.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class CalTimerTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread, so seconds and the views are only touched there.
					seconds--;
					showTimeTv.setText(String.format("%02d:%02d:%02d",
							seconds / 3600, seconds / 60 % 60, seconds % 60));
					// These are exact-match checks, and the tick decrements before checking: a
					// count restored at 300 or 299 would never see 300, which is why onResume has
					// its own check.
					if (seconds == 5 * 60) {
						fiveMinDialog();
					}
					if (seconds == 0) {
						cancelTimer();
						if (lastDeal != null) {
							// Gives the user five minutes (300 s) to answer the end dialog before
							// it closes itself.
							endDialog(5 * 60);
						}
					}

				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// While the lock screen is on, the notification is left in place.
		if (!IntentUtil.isLockScreenOn())
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.cancel("hk.org.quararia.android.HealthInternet".hashCode());

		// seconds < 0 means the count was handed to an alarm in onPause, or was never passed in,
		// so the remaining time is rebuilt from the saved alarm.
		if (seconds < 0) {
			AlarmUtil.Alarm tmp = AlarmUtil.getLastAlarm();
			if (tmp != null) {
				AlarmUtil.clearAlarm();
				if (tmp.getLeftTime() > 0) {
					Intent i = new Intent(TimerActivity.this,
							TimerReceiver.class);
					PendingIntent pendingIntent = PendingIntent
							.getBroadcast(TimerActivity.this, Const.REQ_BROCAST, i, 0);
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					// Same receiver, request code and flags as in onPause, so this cancels
					// that pending alarm.
					am.cancel(pendingIntent);
					// Remaining time is the saved left time minus the whole seconds spent away;
					// e.g. 600 left and 130.4 s away gives 470.
					seconds = (int) (tmp.getLeftTime() - (new Date().getTime() - tmp
							.getLastTime().getTime()) / 1000);
					if (seconds > 0) {
						initContext();
						// Covers a resume right at the five-minute mark: 298 < seconds <= 300
						// means 299 or 300, values the tick check would miss.
						if (5 * 60 - 2 < seconds && seconds <= 5 * 60) {
							fiveMinDialog();
						}
					} else {
						// Time ran out while away. If it is less than 900 s overdue, the end flow
						// still runs with what is left of a 15-minute window; e.g. 100 s overdue
						// (seconds = -100) gives endDialog(800).
						showTimeTv.setText("00:00:00");
						if (-seconds < 5 * 60 * 3) {
							endDialog(5 * 60 * 3 + seconds);
						}
					}
				} else {
					// A saved alarm with no time left is only logged.
					System.out.println(String.format("Get Left Time:%d",
							tmp.getLeftTime()));
				}
			}
		} else if (seconds > 0) {
			initContext();
		}

	}

	/**
	 * Finishes the screen when a broadcast whose action is this class's name arrives while paused;
	 * it unregisters itself first.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// unregisterReceiver throws when the receiver is not registered, and the empty
				// catch absorbs that.
				unregisterReceiver(receiver);
			} catch (Exception e) {

			}
			finish();
		}

	};

	@Override
	public void onDestroy() {
		try {
			// The receiver is registered only after a pause, so this may throw; the exception is
			// absorbed.
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Registered on every pause, so a broadcast can close the screen while it is hidden.
		IntentFilter filter = new IntentFilter(TimerActivity.class.getName());
		registerReceiver(receiver, filter);
		// When a dialog has stopped the count, timer is null and seconds stays in memory for
		// onResume.
		if (seconds > 0 && timer != null) {
			cancelTimer();
			Intent i = new Intent(TimerActivity.this, TimerReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					TimerActivity.this, Const.REQ_BROCAST, i, 0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Wakes TimerReceiver when the count would end; AlarmUtil records the left time and
			// the pause moment for onResume.
			am.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + seconds
					* 1000L, pendingIntent);
			AlarmUtil.saveAlarm(seconds, new Date());
			// This reuses the same PendingIntent, so AlarmManager replaces the end alarm with one
			// at the five-minute mark; e.g. 900 s left leaves a single alarm 600 s ahead.
			if (seconds > 5 * 60) {
				am.set(AlarmManager.RTC_WAKEUP, new Date().getTime()
						+ (seconds - 5 * 60) * 1000L, pendingIntent);
			}
			// -1 tells onResume to rebuild the count from the saved alarm.
			seconds = -1;
		}
	}
}
