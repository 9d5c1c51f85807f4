/*
 * Shows the outcome of one past deal passed in as a serialized Deal extra. The result images
 * depend on whether the stars gained reached the target, and a star row shows each record.
 * onCreate has to call initData before initContent, because initContent only fills the views when
 * showDeal is non-null. Clicks start a new plan, go back, go home, or follow the tip image to a
 * tips screen on failure or to ReachPromiseActivity on success.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.T;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryWeekRecordAct extends Activity implements View.OnClickListener {

	private Deal showDeal;
	private static final int REQ_GET_REWARD = 1;
	@AutoInject(R.id.history_btn)
	private View historyBtn;
	@AutoInject(R.id.result_tips_1_img)
	private ImageView result1TipsImg;
	@AutoInject(R.id.result_tips_2_img)
	private ImageView result2TipsImg;
	@AutoInject(R.id.result_img)
	private ImageView resultImg;
	@AutoInject(R.id.new_deal_btn)
	private View newDealBtn;
	@AutoInject(R.id.target_star_tv)
	private TextView targetTv;
	@AutoInject(R.id.home_img)
	private View homeV;
	
	@Override
	protected void onCreate(Bundle data) {
		super.onCreate(data);
		setContentView(R.layout.act_history_result);
		initData();
		initUI();
		initContent();
	}
	
	private void initData(){
		Bundle data = getIntent().getExtras();
		if(null!=data){
			// The key matches the one HistoryResultActivity uses when it puts the Deal extra.
			showDeal = (Deal)data.getSerializable(Deal.class.getSimpleName());
		}
	}
	
	private void initUI(){
		newDealBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		result1TipsImg.setOnClickListener(this);
		homeV.setOnClickListener(this);
	}

	private void initContent(){
		if(null!=showDeal){
			targetTv.setText(String.valueOf(showDeal.getTarget()));
			// Gaining 4 stars with a target of 5 shows the unfinished images. Gaining 5 or more
			// shows the finished ones.
			if(showDeal.getGaintCount()<showDeal.getTarget()){
				resultImg.setImageResource(R.drawable.weeked_unfinish_point);
				result1TipsImg.setImageResource(R.drawable.fail_bubble_btn02_01);
				result2TipsImg.setImageResource(R.drawable.fail_bubble_btn02_02_02);
			}else{
				resultImg.setImageResource(R.drawable.weeked_finish_point);
				result1TipsImg.setImageResource(R.drawable.success_bubble_btn02_01);
				result2TipsImg.setImageResource(R.drawable.success_bubble_btn02_02);
			}
			// This formatter uses the default locale, and the loop below marks and labels the
			// stars the same way as the deal screen.
			SimpleDateFormat format = new SimpleDateFormat("dd/MM");
			ViewGroup vg = (ViewGroup)findViewById(R.id.star_ll);
			Date now = new Date();
			for(int i = 0; i < vg.getChildCount()&&i<showDeal.getRecords().size();++i){
				Record tmp =showDeal.getRecords().get(i);
				if(tmp.isGot()){
					vg.getChildAt(i).setSelected(true);
				}else{
					vg.getChildAt(i).setSelected(false);
				}
				((TextView)((ViewGroup)vg.getChildAt(i)).getChildAt(0)).setText(format.format(tmp.getTime()));
				// records in the future or within the last day get their second child disabled
				if(!tmp.getTime().after(now)){
					long tmpLong = now.getTime() - tmp.getTime().getTime();
					// 86400000 ms is one day. A record 3 hours old disables its second child, and
					// a record 2 days old is skipped.
					if(tmpLong<=0||tmpLong>=86400000L){
						continue;
					}
				}
				((ViewGroup)vg.getChildAt(i)).getChildAt(1).setEnabled(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.new_deal_btn:
			// There is no break here, so after restarting home toward RESETPLAN the history_btn
			// case also runs finish().
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.RESETPLAN);
		case R.id.history_btn:
			finish();
			break;
		case R.id.result_tips_1_img:
			if(null!=showDeal){
				// Failure means the target is above the stars gained, and it leads to the tips
				// screen. Otherwise the success path below runs.
				if(showDeal.getTarget()>showDeal.getGaintCount()){
					IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.TIPS);
					finish();
				}else{
					// Reloads the deal through DealDao before isReceived is checked, so the check
					// does not rely only on the copy serialized into the intent.
					showDeal = DealDao.getDeal(showDeal);
					if(showDeal.isReceived()){
						T.showShort(this, R.string.already_receiver_award);
						return;
					}
					Intent i = new Intent(this,ReachPromiseActivity.class);
					i.putExtra(Deal.class.getSimpleName(), (Serializable)showDeal);
					startActivityForResult(i, REQ_GET_REWARD);
				}
			}
			break;
		case R.id.home_img:
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
			finish();
			break;
		}
	}

}
