/*
 * Lists every deal of the signed-in user, with one row per deal showing the week's date range and
 * either a processing tip or the stars gained. Deals and their records are loaded on a worker
 * thread. Each adapter is built and set on the UI thread through runOnUiThread. Tapping the first
 * row while its week is still running goes back to the current deal through IntentUtil. Any other
 * row opens HistoryWeekRecordAct with the Deal serialized into the extras, keyed by its simple
 * class name.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.base.BaseAdapter;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.VHolder;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryResultActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	@AutoInject(R.id.show_lv)
	private ListView showLv;
	@AutoInject(R.id.back_btn)
	private View backBtn;
	@AutoInject(R.id.home_img)
	private View homeImg;
	@AutoInject(R.id.history_record_tv)
	private TextView totalCountTv;
	
	/**
	 * Assigned by the worker thread in initContext. The adapters and onItemClick read it
	 * afterwards.
	 */
	private List<Deal> deals;
	
	private static final int REQ_DETAIL = 15; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_history);
		initOnclickListener();
		initContext();
	}
	
	private void initOnclickListener(){
		homeImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		showLv.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.CURRENTDEAL);
			break;
		case R.id.home_img:
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Deal tmp = deals.get(position);
		// 86400*1000*7 is 604,800,000 ms, which is seven days and still fits in an int, so end is
		// exactly one week after the deal's start.
		Date end = new Date(tmp.getStartDate().getTime()+86400*1000*7);
		// Only row 0 is checked for a running week. Every other row, and row 0 once its week has
		// passed, opens the detail screen.
		if(position==0&&end.after(new Date())){
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.CURRENTDEAL);
		}else{
			Intent i = new Intent(this,HistoryWeekRecordAct.class);
			i.putExtra(Deal.class.getSimpleName(), (Serializable)tmp);
			startActivityForResult(i, REQ_DETAIL);
		}
	}
	
	private void initContext(){
		new Thread(){
			@Override
			public void run(){
				// The calls to getRecords below discard their results.
				deals = DealDao.getAllDeal(UserInfo.getInstance().getEmail());
				// load the records of the first ten deals and show them early
				int index =0;
				while(index<10&&index<deals.size()){
					deals.get(index).getRecords();
					++index;
				}
				// index reaches 10 only when there are at least ten deals. Only then is an adapter
				// shown early, while the rest load. With fewer deals, just the final adapter below
				// is set.
				if(10==index){
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							BaseAdapter<?> adapter = new HistoryRecord(HistoryResultActivity.this, deals);
							showLv.setAdapter(adapter);
						}
						
					});
				}
				// Picks up where the first loop stopped, so each deal's records are requested
				// once.
				while(index<deals.size()){
					deals.get(index).getRecords();
					++index;
				}
				// This adapter replaces any early one. The total sums getGaintCount over all
				// deals, so deals with 3, 5 and 0 show "8".
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						BaseAdapter<?> adapter = new HistoryRecord(HistoryResultActivity.this, deals);
						showLv.setAdapter(adapter);
						int total=0;
						for(Deal tmp:deals){
							total+=tmp.getGaintCount();
						}
						totalCountTv.setText(total+"");
					}
				});
			}
		}.start();
	}
	
	class HistoryRecord extends BaseAdapter<Deal>{
		/**
		 * One formatter per adapter, used only from getView on the UI thread, with the default
		 * locale.
		 */
		private final SimpleDateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy");
		private final String STR_FORMAT = "%s-%s";
		public HistoryRecord(Context context, List<Deal> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled: a new row is inflated and gets a Holder in its tag, and a reused
			// row gets its Holder back from the tag.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.layout_history_record, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			Deal deal = getItem(position);
			// One second is taken off the seven days, so a week starting at midnight on day D ends
			// at 23:59:59 on day D+6 and the title shows D to D+6.
			Date endDate = new Date(deal.getStartDate().getTime()+86400*1000*7-1000);
			holder.titleTv.setText(String.format(STR_FORMAT, FORMAT.format(deal.getStartDate()),FORMAT.format(endDate)));
			if(position==0&&endDate.after(new Date())){
				holder.countTv.setText(R.string.processing_tips);
				// Clearing the drawables matters because a recycled row may still carry the star
				// icon set by the else branch.
				holder.countTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				holder.countTv.setText(deal.getGaintCount() + " x ");
				holder.countTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.checkstar, 0);
			}
			return convertView;
		}
		
	}
	
	class Holder extends VHolder{
		@AutoInject(R.id.title_tv)
		TextView titleTv;
		@AutoInject(R.id.count_tv)
		TextView countTv;
		
		public Holder(View v) {
			super(v);
		}
	}
	
	
}
