/*
 * Shows the logged-in user's last deal: the target star count, the stars gained, the award, and
 * one child view per daily record inside the finish_target_ll group. A child is selected when its
 * record was got. It is disabled when the record's time is in the future or less than a day ago.
 * The award button reloads the deal through DealDao so that a received flag saved elsewhere is
 * seen. It then either shows a toast or opens ReachPromiseActivity with the deal as a Serializable
 * extra.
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
import hk.org.quararia.android.HealthInternet.util.T;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.io.Serializable;
import java.util.Date;

/**
 * 顯示「到達目標！」
 */
public class ReachWeekendPointActivity extends Activity implements View.OnClickListener {

    @AutoInject(R.id.target_star_tv)
    private TextView targetStar;
    @AutoInject(R.id.get_star_sum_tv)
    private TextView getStar;
    @AutoInject(R.id.get_award_btn)
    private View getAwardBtn;
    @AutoInject(R.id.home_img)
    private View homeImg;
    @AutoInject(R.id.finish_award_tv)
    private TextView finishAward;
    /**
     * Bound to the same view id as finishAward; intiContext writes the award text through this
     * field.
     */
    @AutoInject(R.id.finish_award_tv)
    private TextView awardTv;

    private static final int REQ_HISTORY = 1;
    private static final int REQ_GETAWARD = 2;
    /**
     * Null when the user has no deal; set in intiContext and reloaded on each award tap.
     */
    private Deal lastDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reach_point_weekend);

        intiContext();
        intiOnCLickListener();
    }

    private void intiOnCLickListener() {

        homeImg.setOnClickListener(this);

        getAwardBtn.setOnClickListener(this);
    }

    private void intiContext() {
        // Looked up by the logged-in user's email; when nothing is found, every text keeps its
        // layout value.
        lastDeal = DealDao.getLastDeal(UserInfo.getInstance().getEmail());
        if(lastDeal!=null){
            targetStar.setText(lastDeal.getTarget()+"粒");
            getStar.setText(lastDeal.getGaintCount()+"粒");
            awardTv.setText(lastDeal.getAward());
            ViewGroup vg = (ViewGroup) findViewById(R.id.finish_target_ll);
            Date now = new Date();
            // Record i drives child i, and the loop stops at whichever is shorter, so extra
            // children or extra records are left untouched.
            for (int i = 0; i < vg.getChildCount() && i<lastDeal.getRecords().size(); i++) {
                Record tmp = lastDeal.getRecords().get(i);
                if(tmp.isGot()){
                    vg.getChildAt(i).setSelected(true);
                }else{
                    vg.getChildAt(i).setSelected(false);
                }
                // A record dated after now is disabled outright; otherwise the elapsed
                // milliseconds decide.
                if(tmp.getTime().after(now)){
                    vg.getChildAt(i).setEnabled(false);
                }else{
                    // For example, a record 2 hours old gives 7,200,000 ms, which is under
                    // 86,400,000, so its child is disabled. A record stamped exactly now gives 0
                    // and stays enabled, because the test is strictly greater than 0.
                    long tmpLong = now.getTime()-tmp.getTime().getTime();
                    // records from within the last day are disabled as well
                    if(tmpLong>0&&tmpLong<1000*60*60*24){
                        vg.getChildAt(i).setEnabled(false);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.get_award_btn:
                // Fetched again rather than trusting the copy from onCreate, so a received flag
                // saved by ReachPromiseActivity after this screen was built is honoured.
                lastDeal = DealDao.getDeal(lastDeal);
                if(lastDeal.isReceived()){
                    T.showShort(this, R.string.already_receiver_award);
                    break;
                }
                Intent intent = new Intent(this, ReachPromiseActivity.class);
                // The key matches the one ReachPromiseActivity reads, Deal's simple class name.
                intent.putExtra(Deal.class.getSimpleName(), (Serializable) lastDeal);
                startActivityForResult(intent, REQ_GETAWARD);
                break;
            case R.id.home_img:
                IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
                break;
            default:
                break;

        }

    }

}
