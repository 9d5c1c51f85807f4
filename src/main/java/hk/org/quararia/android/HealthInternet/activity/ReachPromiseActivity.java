/*
 * Shows a deal's award and plays a gift-opening frame animation when the gift is tapped, marking
 * the deal as received. The deal arrives as a Serializable extra keyed by Deal's simple class
 * name. Without that extra, the award text comes from the logged-in user's last deal, but showDeal
 * stays null, so a gift tap then only animates and saves nothing. Once the animation's total frame
 * time has passed, the bottom area switches from the tap prompt to the opened-gift row.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class ReachPromiseActivity extends Activity implements View.OnClickListener {

    @AutoInject(R.id.reach_promise_gift1_img)
    private ImageView giftImg;
    @AutoInject(R.id.reach_promise_get_tv)
    private TextView rewardTv;
    @AutoInject(R.id.reach_promise_again_img)
    private View resetDealImg;
    @AutoInject(R.id.reach_promise_bottom1_line)
    private View clickGiftBtmLl;
    @AutoInject(R.id.reach_promise_bottom2_line)
    private LinearLayout openGiftBtmLl;
    @AutoInject(R.id.home_img)
    private View homeImg;

    /**
     * Null when the screen was opened without the deal extra; it is only read for display and for
     * the received flag.
     */
    private Deal showDeal;

    @Override
    protected void onCreate(Bundle savedInstancedState) {
        super.onCreate(savedInstancedState);
        setContentView(R.layout.act_reach_promise);

        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            showDeal = (Deal) bundle.getSerializable(Deal.class.getSimpleName());
        }
        intiView();
    }

    private void intiView() {
        giftImg.setOnClickListener(this);
        resetDealImg.setOnClickListener(this);
        homeImg.setOnClickListener(this);
        if(showDeal!=null){
            rewardTv.setText(showDeal.getAward());
        }else{
            // Fallback lookup keyed by the logged-in user's email; it only fills the award text
            // and is not kept.
            rewardTv.setText(DealDao.getLastDeal(UserInfo.getInstance().getEmail()).getAward());
        }
    }

    /**
     * Loads the animation into giftImg, starts it, and adds up the frame durations to find when it
     * ends. For example, 5 frames of 100 ms give 500 ms. A Handler posted with that delay then
     * hides the first bottom line and shows the second.
     */
    private void framAnimationEndListener() {
        giftImg.setImageResource(R.anim.reach_promise_anim);
        // The cast holds only because the resource set on the line above is a frame animation.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) giftImg.getDrawable();
        mAnimationDrawable.start();

        int duration = 0;
        for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {

            duration += mAnimationDrawable.getDuration(i);
        }

        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickGiftBtmLl.setVisibility(View.INVISIBLE);
                openGiftBtmLl.setVisibility(View.VISIBLE);
            }
        }, duration);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reach_promise_gift1_img:
                framAnimationEndListener();
                if(showDeal!=null){
                    // Saved at once, in the same tap, so the received flag persists even if the
                    // screen closes before the animation ends.
                    showDeal.setReceived(true);
                    DealDao.save(showDeal);
                }
                break;
            case R.id.reach_promise_again_img:
                IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.RESETPLAN);
                break;
            case R.id.home_img:
                IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
                break;

        }

    }

}
