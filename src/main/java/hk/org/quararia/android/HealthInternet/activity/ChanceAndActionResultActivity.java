/*
 * Shows one card image picked at random from a string array of drawable names; the SELECT_RESULT
 * extra chooses which array is used. It offers three actions: share the shown image through the
 * Facebook share base class, play again, or go back.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.FBShareActivity;
import hk.org.quararia.android.HealthInternet.util.ResourcesUtil;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.Random;

public class ChanceAndActionResultActivity extends FBShareActivity implements View.OnClickListener{

    @AutoInject(R.id.card_now_img)
    private ImageView cardNowImg;
    @AutoInject(R.id.share_to_facebook_img)
    private View shareToFacebook;
    @AutoInject(R.id.play_again_img)
    private View playAgain;
    @AutoInject(R.id.home_img)
    private ImageView backImg;
    private String selectResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_action_result);
        backImg.setImageResource(R.drawable.back_selector);
        // Stays blank when there are no extras; a blank or unknown value matches neither branch in
        // initContext, so no card image is set.
        selectResult = Const.BLANK;
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            selectResult = bundle.getString(Const.SELECT_RESULT);
        }
        initContext(selectResult);
        initOnclickListener();
    }

    private void initOnclickListener(){
        shareToFacebook.setOnClickListener(this);
        playAgain.setOnClickListener(this);
        backImg.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
            switch(view.getId()){
                case R.id.share_to_facebook_img:
                    // Enabling the drawing cache lets getDrawingCache return a bitmap of the image
                    // view as drawn, and that bitmap is what gets shared.
                    cardNowImg.setDrawingCacheEnabled(true);
                    sharePhoto(cardNowImg.getDrawingCache());
                    break;
                case R.id.play_again_img:
                    // RESULT_OK makes the select screen finish as well, so the user lands back on
                    // the card menu to choose again.
                    setResult(RESULT_OK);
                    finish();
                    break;
                // Finishing without setResult returns a cancel, so the select screen stays open.
                case R.id.home_img:
                    finish();
            }
    }
    private void initContext(String resultAction) {
        // Seeded with the current time; nextInt(length) yields 0 to length-1, so an array of 5
        // names gives an index from 0 to 4.
        Random random = new Random(System.currentTimeMillis());
        if (Const.GOOD_CHANCE.equals(resultAction)) {
            String[] goodChanceItem = getResources().getStringArray(R.array.goodChance);
            int index = random.nextInt(goodChanceItem.length);
            String fileName = goodChanceItem[index];
            // The array holds drawable names; the name is turned into an R.drawable id, which is
            // then set on the card view.
            int imgId = ResourcesUtil.getResId(fileName, R.drawable.class);
            cardNowImg.setImageResource(imgId);

        } else if (Const.GOOD_ACTION.equals(resultAction)) {
            String[] goodActionItem = getResources().getStringArray(R.array.goodAction);
            int index = random.nextInt(goodActionItem.length);
            String fileName = goodActionItem[index];
            int imgId = ResourcesUtil.getResId(fileName, R.drawable.class);
            cardNowImg.setImageResource(imgId);
        }
    }

}
