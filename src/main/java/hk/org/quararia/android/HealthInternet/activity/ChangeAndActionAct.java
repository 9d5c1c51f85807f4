/*
 * Uses the same card menu layout as ChanceAndActionActivity, but opens the select screen with
 * startActivity, so no result comes back. The RES_ACTION that the select screen's home icon sets
 * is therefore ignored, and this menu stays open.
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

public class ChangeAndActionAct extends Activity implements View.OnClickListener {

    @AutoInject(R.id.goodChance_img)
    private ImageView goodChanceImg;
    @AutoInject(R.id.goodAction_img)
    private ImageView goodActionImg;
    @AutoInject(R.id.home_img)
    private ImageView homeImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_action);
        initOnclickListener();
    }

    private void initOnclickListener() {
        goodActionImg.setOnClickListener(this);
        goodChanceImg.setOnClickListener(this);
        homeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two card cases differ only in the SELECT_RESULT value, GOOD_CHANCE or GOOD_ACTION,
        // which the select and result screens use to pick their card images.
        switch(view.getId()){
            case R.id.goodChance_img:
                Intent chanceIntent=new Intent(ChangeAndActionAct.this, ChanceAndActionSelctActivity.class);
                chanceIntent.putExtra(Const.SELECT_RESULT,Const.GOOD_CHANCE);
                startActivity(chanceIntent);
                break;
            case R.id.goodAction_img:
                Intent actionIntent=new Intent(ChangeAndActionAct.this,ChanceAndActionSelctActivity.class);
                actionIntent.putExtra(Const.SELECT_RESULT,Const.GOOD_ACTION);
                startActivity(actionIntent);
                break;
            // Home only closes this menu; no result code is set.
            case R.id.home_img:
                finish();
                break;
            default:break;
        }
    }
}
