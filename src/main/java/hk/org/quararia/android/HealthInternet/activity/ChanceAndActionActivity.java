/*
 * Menu with two cards, good chance and good action. Each card opens the select screen with a
 * matching SELECT_RESULT extra and request code REQ_ACTION. When the select screen returns
 * RES_ACTION, this screen passes the same code to its own caller and closes, so one home tap
 * unwinds the whole chain.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class ChanceAndActionActivity extends Activity implements View.OnClickListener {
    /**
     * Must equal RES_ACTION in ChanceAndActionSelctActivity, which sets it when its home icon is
     * tapped; both are 4.
     */
    private static final int RES_ACTION=4;
    private final static int REQ_ACTION=3;
    @AutoInject(R.id.goodChance_img)
    private ImageView goodChanceImg;
    @AutoInject(R.id.goodAction_img)
    private ImageView goodActionImg;
    @AutoInject(R.id.home_img)
    private ImageView homeImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_action);
        initOnclickListener();
    }

    private void initOnclickListener() {
        goodActionImg.setOnClickListener(this);
        goodChanceImg.setOnClickListener(this);
        homeImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.goodChance_img:
                Intent chanceIntent=new Intent(ChanceAndActionActivity.this, ChanceAndActionSelctActivity.class);
                chanceIntent.putExtra(Const.SELECT_RESULT,Const.GOOD_CHANCE);
                startActivityForResult(chanceIntent,REQ_ACTION);

                break;
            case R.id.goodAction_img:
                Intent actionIntent=new Intent(ChanceAndActionActivity.this,ChanceAndActionSelctActivity.class);
                actionIntent.putExtra(Const.SELECT_RESULT, Const.GOOD_ACTION);
                startActivityForResult(actionIntent,REQ_ACTION);
                break;
            case R.id.home_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RES_ACTION result for request REQ_ACTION closes this screen; any other result,
        // including a cancel from Back, keeps it open so that another card can be picked.
        switch (resultCode){
            case RES_ACTION:if(requestCode==REQ_ACTION){
                setResult(RES_ACTION);
                finish();
            }
                break;
        }
    }
}
