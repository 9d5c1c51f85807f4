/*
 * Shows the signed-in user's latest deal on a weekend screen where the target was not reached. It
 * fills the target and gained star counts and marks one indicator view per record as selected or
 * not. Indicators for records in the future or from the last 24 hours are disabled. Clicks open
 * the tips screen, the home screen or the history screen. The annotated views are filled by the
 * base class inside setContentView, so the listener and content setup must come after it.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.Date;

public class UnReachWeekendPointActivity extends Activity implements View.OnClickListener {
	// requestCode for history Activity
	private static final int REQ_HISTORY = 2;
	@AutoInject(R.id.unreach_help_tips_img)
	private View helpTip;
	@AutoInject(R.id.home_img)
	private View homeImg;
	@AutoInject(R.id.unreach_check_record)
	private View checkRecord;
	@AutoInject(R.id.target_star_tv)
	private TextView targetStar;
	@AutoInject(R.id.get_star_sum_tv)
	private TextView getStarCount;

	@Override
	protected void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		// Must precede the two init calls: the base class fills the @AutoInject fields during
		// setContentView, and before that they are null.
		setContentView(R.layout.act_unreach_point_weekend);
		intiOnclickListener();
		intiContext();
	}

	private void intiOnclickListener() {
		homeImg.setOnClickListener(this);
		helpTip.setOnClickListener(this);
		checkRecord.setOnClickListener(this);
	}

	private void intiContext() {
		findViewById(R.id.award_ll).setVisibility(View.GONE);
		// the latest deal
		Deal lastDeal = DealDao.getLastDeal(UserInfo.getInstance().getEmail());
		// With no deal, the counts and indicators keep whatever the layout defines.
		if (lastDeal != null) {
			targetStar.setText(lastDeal.getTarget() + "粒");
			getStarCount.setText(lastDeal.getGaintCount() + "粒");
			ViewGroup vg = (ViewGroup) findViewById(R.id.finish_target_ll);
			Date now = new Date();
			// Bounded by the smaller of the child count and the record count, so child i always
			// shows record i; extra children are left as laid out, and extra records are ignored.
			for (int i = 0; i < vg.getChildCount() && i < lastDeal.getRecords().size(); ++i) {
				Record tmp = lastDeal.getRecords().get(i);
				if (tmp.isGot()) {
					vg.getChildAt(i).setSelected(true);
				} else {
					vg.getChildAt(i).setSelected(false);
				}
				// disable records in the future or within the last 24 hours
				if (tmp.getTime().after(now) || (now.getTime() - tmp.getTime().getTime() > 0 && (now.getTime() - tmp.getTime().getTime()) < 24 * 60 * 60 * 1000)) {
					vg.getChildAt(i).setEnabled(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unreach_help_tips_img:// 帮助按钮
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.TIPS);
			break;
		case R.id.unreach_check_record:// 查看记录
			// The result comes back under REQ_HISTORY.
			Intent historyIntent = new Intent(this, HistoryResultActivity.class);
			startActivityForResult(historyIntent, REQ_HISTORY);
			break;
		case R.id.home_img:// 回home
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
			break;
		default:
			break;
		}
	}

}
