/*
 * Shows the result screen for a day whose goal was missed, with the same plan summary and record
 * markers as the finished-day screen. Its two buttons restart the home screen through IntentUtil,
 * with ReqAct.TIPS or ReqAct.HOME.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.IntentUtil.ReqAct;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.Date;

public class TodayUnfinishedTargetActivity extends Activity implements
		OnClickListener {

	@AutoInject(R.id.finish_award_tv)
	private TextView getAward;

	@AutoInject(R.id.target_star_tv)
	private TextView targetStar;

	@AutoInject(R.id.get_star_sum_tv)
	private TextView getStarSum;

	@AutoInject(R.id.tips_btn)
	private View todayUnfinishedTips;

	@AutoInject(R.id.home_img)
	private View homeImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_today_unfinished_target);
		intiContext();
		initOnclickListener();
	}

	private void initOnclickListener() {
		todayUnfinishedTips.setOnClickListener(this);
		homeImg.setOnClickListener(this);
	}

	private void intiContext() {
		Deal lastDeal = DealDao.getLastDeal(UserInfo.getInstance().getEmail());
		// Without a plan, the views keep their layout defaults.
		if (lastDeal != null) {
			getAward.setText(lastDeal.getAward());
			targetStar.setText(lastDeal.getTarget() + "粒");
			getStarSum.setText(lastDeal.getGaintCount() + "粒");
			ViewGroup vg = (ViewGroup) this.findViewById(R.id.finish_target_ll);
			Date now = new Date();
			// Markers and records are paired by index up to the shorter list; a marker is selected
			// when its record is marked got and cleared otherwise.
			for (int i = 0; i < vg.getChildCount()
					&& i < lastDeal.getRecords().size(); i++) {
				Record tmp = lastDeal.getRecords().get(i);
				if (tmp.isGot()) {
					vg.getChildAt(i).setSelected(true);
				} else {
					vg.getChildAt(i).setSelected(false);
				}
				// Disables markers for records dated in the future or strictly within the last 24
				// hours; a record stamped exactly now stays enabled.
				if (tmp.getTime().after(now)
						|| ((now.getTime() - tmp.getTime().getTime()) > 0 && (now
								.getTime() - tmp.getTime().getTime()) < 24 * 3600 * 1000)) {
					vg.getChildAt(i).setEnabled(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tips_btn:
			IntentUtil.restartHomeToAct(this, ReqAct.TIPS);
			break;

		case R.id.home_img:
			IntentUtil.restartHomeToAct(this, ReqAct.HOME);
			break;
		}
	}
}
