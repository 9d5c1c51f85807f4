/*
 * Shows the signed-in user's latest deal as a row of star views, one per record, with the target
 * star count and the award text. Each star is selected when its record was got and labelled with
 * the record's day and month. Clicks send the user through IntentUtil.restartHomeToAct to the
 * timer, home or reset-plan flow, or open HistoryResultActivity. A reset first asks for
 * confirmation in a dialog.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConfirmPointActivity extends Activity implements View.OnClickListener{

	/**
	 * Request code used when HistoryResultActivity is started for a result from the history
	 * button.
	 */
	private static final int REQ_HISTORY = 1;
	
	@AutoInject(R.id.home_img)
	private ImageView homImg;
	@AutoInject(R.id.rest_this_week_point)
	private View resetPointBtn;
	@AutoInject(R.id.cal_time_btn)
	private View calTimeBtn;
	@AutoInject(R.id.target_star_tv)
	private TextView targetStarCount;
	@AutoInject(R.id.history_reslut_btn)
	private View historyResultBtn;
	@AutoInject(R.id.award_tv)
	private TextView awardTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_confirmpoint);
		String targetAward="";
		int starCount=0;
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			targetAward = bundle.getString("makeAward");
			starCount = bundle.getInt("starCount");
		}
		
		initContent(targetAward,starCount);
		initOnclickListener();
	}

	private void initOnclickListener(){
		historyResultBtn.setOnClickListener(this);
		calTimeBtn.setOnClickListener(this);
		resetPointBtn.setOnClickListener(this);
		homImg.setOnClickListener(this);
	}
	
	private void initContent(String award,int starCount){
		// With no deal for the current email, the method returns before touching any view, so the
		// stars, target and award keep their layout defaults.
		Deal deal = DealDao.getLastDeal(UserInfo.getInstance().getEmail());
		if(deal==null){
			return ;
		}
		String award1 = deal.getAward();
		int target = deal.getTarget();
		ViewGroup vg = (ViewGroup)findViewById(R.id.star_ll);
		// Day and month only, in the default locale, so a record on the 5th of March shows as
		// "05/03".
		SimpleDateFormat format = new SimpleDateFormat("dd/MM", Locale.getDefault());
		Date now = new Date();
		
		// The loop stops at whichever is shorter, the star views or the records: with 7 child
		// views and 5 records, only the first 5 views are updated and the last 2 keep their layout
		// state.
		for(int i = 0; i < vg.getChildCount()&&i<deal.getRecords().size();++i){
			Record tmp = deal.getRecords().get(i);
			if(tmp.isGot()){
				vg.getChildAt(i).setSelected(true);
			}else{
				vg.getChildAt(i).setSelected(false);
			}
			((TextView)((ViewGroup)vg.getChildAt(i)).getChildAt(0)).setText(format.format(tmp.getTime()));
			// records in the future or within the last day get their second child disabled
			if(!tmp.getTime().after(now)){
				// The difference is in milliseconds, and 86400000 is one day. A record 3 hours old
				// gives 10,800,000, which is inside the window, so its second child is disabled. A
				// record 2 days old skips to the next record, and its second child is left as it
				// was.
				long tmpLong = now.getTime() - tmp.getTime().getTime();
				if(tmpLong<=0||tmpLong>=86400000L){
					continue;
				}
			}
			((ViewGroup)vg.getChildAt(i)).getChildAt(1).setEnabled(false);
		}
		// Shows the target number followed by a fixed suffix, so a target of 5 shows as "5粒星星".
		targetStarCount.setText(target + "粒星星");
		awardTv.setText(award1);
	}
	
	@Override
	public void onClick(View v) {
		// The view id picks the action. Only the four views registered in initOnclickListener can
		// reach this method.
		switch(v.getId()){
		case R.id.cal_time_btn:
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.TIMER);
			break;
		case R.id.rest_this_week_point:
			resetPlan();
			break;
		case R.id.history_reslut_btn:
			Intent intent = new Intent(this,HistoryResultActivity.class);
			startActivityForResult(intent, REQ_HISTORY);
			break;
		case R.id.home_img:
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
			break;
		}
	}

	private void resetPlan(){
		// Only the yes button leads anywhere: it closes the dialog and then restarts home toward
		// RESETPLAN. The no button just closes the dialog.
		final Dialog dialog = new Dialog(this,R.style.Comm_Custon_Dialog);
		dialog.setContentView(R.layout.layout_playpoint_dialog);
		Button hasFinishBtn = (Button)dialog.findViewById(R.id.yes_but);
		Button unfinishBtn = (Button)dialog.findViewById(R.id.no_but);
		dialog.show();
		hasFinishBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				IntentUtil.restartHomeToAct(ConfirmPointActivity.this, IntentUtil.ReqAct.RESETPLAN);
				
			}
			
		});
		
		unfinishBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
			
		});
	}

}
