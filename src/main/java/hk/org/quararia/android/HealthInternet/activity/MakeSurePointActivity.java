/*
 * Last planning step: shows the chosen star count and award and requires both the parent and the
 * child button to be pressed. It then saves a new Deal for the current user and moves to
 * ConfirmPointActivity. Saving the deal with the current time starts the one-week window that
 * MainActivity checks. Previous returns RESULT_OK, home asks for confirmation before restarting
 * the home screen, and a RESULT_CANCELED from the next screen is passed back up.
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
import android.widget.Toast;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.dao.RecordDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.Date;

public class MakeSurePointActivity extends Activity implements View.OnClickListener {

    /*
     * 家長打指紋button
     */
    @AutoInject(R.id.makeSure_parentFinger_img)
    private Button parentFinger;

    /*
     * 小孩打指紋button
     */
    @AutoInject(R.id.makeSure_childFinger_img)
    private Button childFinger;

    /*
     * 返回的button
     */
    @AutoInject(R.id.previous_img)
    private View previous;

    /*
     * 完成的button
     */
    @AutoInject(R.id.complete_img)
    private View complete;
    // 从上个页面获取获得的星星数
    private int starCount = 0;

    // 从计划目标中传回来的目标奖励
    private String makeAward = "";

    // 返回首頁icon键
    @AutoInject(R.id.home_img)
    private ImageView home_img;

    @AutoInject(R.id.targetAwardTv)
    private TextView targetAward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_makesurepoint);

        // Both values keep their defaults when the intent has no extras; if extras exist but a key
        // is missing, starCount reads 0 and makeAward becomes null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            starCount = bundle.getInt("starCount");
            makeAward = bundle.getString("makeAward");
        }
        initContext();

        initOnclickListener();
    }

    private void initOnclickListener() {
        parentFinger.setOnClickListener(this);
        childFinger.setOnClickListener(this);
        previous.setOnClickListener(this);
        complete.setOnClickListener(this);
        home_img.setOnClickListener(this);
    }

    private void initContext() {
        // 设置star
        if (starCount > 0) {
            ViewGroup vg = (ViewGroup) findViewById(R.id.start_ll);
            // 依据点数显示星星
            for (int i = 0; i < starCount; i++) {
                vg.getChildAt(i).setSelected(true);
            }
        }
        // 设置目标奖励文字
        targetAward.setText(makeAward);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 家長按鈕打卡
        case R.id.makeSure_parentFinger_img:
            // A press only sets the selected state and never clears it, so once both buttons are
            // pressed, completion stays allowed while this screen is open.
            parentFinger.setSelected(true);
            break;

        // 小孩打卡
        case R.id.makeSure_childFinger_img:
            childFinger.setSelected(true);
            break;

        case R.id.previous_img:
            setResult(RESULT_OK);
            finish();
            break;

        // 点击完成
        case R.id.complete_img:
            // The deal's target is the star count from the previous step and its start date is
            // now, so MainActivity treats it as current for 604800000 ms (seven days) from this
            // moment.
            if (parentFinger.isSelected() && childFinger.isSelected()) {
                // 进行纪录和跳转到下一页
                Deal deal = new Deal();
                deal.setTarget(starCount);
                deal.setAward(makeAward);
                deal.setEmail(UserInfo.getInstance().getEmail());
                deal.setStartDate(new Date());
                DealDao.save(deal);
                RecordDao.clearDealRecord(deal);
                Intent intent = new Intent(this, ConfirmPointActivity.class);
                // The incoming extras, including starCount and makeAward, are passed on unchanged.
                intent.putExtras(getIntent().getExtras());
                startActivityForResult(intent, REQ_NEXT);
                // 重新計劃後要重新計時
                AlarmUtil.clearAlarm();
            } else {
                Toast.makeText(this, "\u5169\u500b\u4eba\u90fd\u8981\u6309\u624b\u5370\u55b2\uff01", Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.home_img:
            dialogAction();
            break;
        default:
            break;
        }
    }

    private void dialogAction() {

        final Dialog dialog = new Dialog(this, R.style.Comm_Custon_Dialog);
        dialog.setContentView(R.layout.layout_makesure_dialog);
        View yesBtn = dialog.findViewById(R.id.yes_but);
        View noBtn = dialog.findViewById(R.id.no_but);
        // The dialog is shown before its listeners are attached; all of this runs on the UI
        // thread, so no tap is handled in between.
        dialog.show();
        yesBtn.setOnClickListener(new View.OnClickListener() {

            // 如果選择是，就退出纪录
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike the home button in MakeAwardActivity, this path does not call finish
                // after restartHomeToAct.
                IntentUtil.restartHomeToAct(MakeSurePointActivity.this, IntentUtil.ReqAct.HOME);
            }
        });

        // 結束dialog
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Request code for ConfirmPointActivity; onActivityResult checks only the result code.
     */
    private static final int REQ_NEXT = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancel from the next screen finishes this one with the same code, and
        // MakeAwardActivity then does the same.
        switch (resultCode) {
        case RESULT_CANCELED:
            setResult(resultCode);
            finish();
            break;
        default:
            break;
        }
    }

}
