/*
 * Shows the face-down card and bubble for the chosen kind. Tapping the card marks it selected for
 * half a second, then opens the result screen with the same extras. The home icon returns
 * RES_ACTION so the opening menu can close as well, and a RESULT_OK from the result screen closes
 * this screen.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class ChanceAndActionSelctActivity extends Activity implements View.OnClickListener {
    private static final int RES_ACTION=4;
    @AutoInject(R.id.show_select_img)
    private ImageView selectResultImg;
    @AutoInject(R.id.card_bubble_img)
    private ImageView cardBubbleImg;
    @AutoInject(R.id.home_img)
    private ImageView homeImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_action_select);
        Bundle bundle=getIntent().getExtras();
        // With no extras the value stays empty, neither image branch applies, and the layout's own
        // images remain.
        String selectResult="";
        if(bundle!=null){
            selectResult=bundle.getString(Const.SELECT_RESULT);
        }
        if(selectResult.equals(Const.GOOD_CHANCE)){
            selectResultImg.setImageResource(R.drawable.card_good_chance);
            cardBubbleImg.setImageResource(R.drawable.card_chance_bubble);
        }else if(selectResult.equals(Const.GOOD_ACTION)){

            selectResultImg.setImageResource(R.drawable.card_good_action);
            cardBubbleImg.setImageResource(R.drawable.card_bubble);
        }
        initOnclickListener();

    }

    private void initOnclickListener() {
        selectResultImg.setOnClickListener(this);
        homeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch(view.getId()){
            case R.id.show_select_img:
                // Clicks are disabled during the 500 ms delay so repeated taps cannot open the
                // result screen twice; clicking is re-enabled after the launch.
                view.setClickable(false);
                view.setSelected(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setSelected(false);
                        Intent intent=new Intent(ChanceAndActionSelctActivity.this,ChanceAndActionResultActivity.class);
                        // Copies the whole extras bundle, so SELECT_RESULT reaches the result
                        // screen unchanged.
                        intent.putExtras(getIntent().getExtras());
                        startActivityForResult(intent,1);
                        view.setClickable(true);
                    }
                }, 500);
                break;
            case R.id.home_img:
                // The value 4 matches RES_ACTION in ChanceAndActionActivity, which then closes
                // itself too.
                setResult(RES_ACTION);
                finish();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only play again returns RESULT_OK; Back from the result screen returns a cancel and
        // leaves this screen showing.
        if(resultCode==RESULT_OK){
            finish();
        }
    }
}
