/*
 * Lets the user pick a star count from one to seven by tapping a row of star views, then passes
 * that count to MakeAwardActivity as the "starCount" extra. onCreate gathers the seven star views
 * into imgList in display order. Both the click wiring and changStar rely on that list, and its
 * order decides the count. Each star tap reselects the row and stores the result in starCount,
 * which the next button checks before opening the next screen. A cancelled result from that screen
 * is passed to this screen's caller, and this screen closes.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.ArrayList;

public class PlayPointActivity extends Activity implements View.OnClickListener {

    @AutoInject(R.id.StarOne_img)
    private View StarOne;
    @AutoInject(R.id.StarTwo_img)
    private View StarTwo;
    @AutoInject(R.id.StarThree_img)
    private View StarThree;
    @AutoInject(R.id.StarFour_img)
    private View StarFour;
    @AutoInject(R.id.StarFive_img)
    private View StarFive;
    @AutoInject(R.id.StarSix_img)
    private View StarSix;
    @AutoInject(R.id.StarSeven_img)
    private View StarSeven;

    @AutoInject(R.id.playpoint_previous_img)
    private View previous;
    @AutoInject(R.id.playpoint_next_img)
    private View next;
    @AutoInject(R.id.home_img)
    private View homeImg;

    /**
     * The seven star views in display order; a star's position in this list plus one is the count
     * it yields.
     */
    private ArrayList<View> imgList;
    /**
     * Stays 0 until a star is tapped, and that 0 is what stops the next button from moving on.
     */
    private int starCount;

    private static final int REQ_NEXT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_playpoint);

        // The list must be filled before initOnclickListener runs, because that method attaches
        // this activity as listener by iterating over it.
        imgList = new ArrayList<View>();
        imgList.add(StarOne);
        imgList.add(StarTwo);
        imgList.add(StarThree);
        imgList.add(StarFour);
        imgList.add(StarFive);
        imgList.add(StarSix);
        imgList.add(StarSeven);
        initOnclickListener();
    }

    private void initOnclickListener() {

        for (View img : imgList) {
            img.setOnClickListener(this);
        }

        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        homeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.StarOne_img:
                starCount = changStar(StarOne);
                break;
            case R.id.StarTwo_img:
                starCount = changStar(StarTwo);
                break;
            case R.id.StarThree_img:
                starCount = changStar(StarThree);
                break;
            case R.id.StarFour_img:
                starCount = changStar(StarFour);
                break;
            case R.id.StarFive_img:
                starCount = changStar(StarFive);
                break;
            case R.id.StarSix_img:
                starCount = changStar(StarSix);
                break;
            case R.id.StarSeven_img:
                starCount = changStar(StarSeven);
                break;

            case R.id.playpoint_previous_img:
                finish();
                break;
            case R.id.playpoint_next_img:
                // With no star chosen, a toast is shown and the screen stays put; break leaves the
                // switch before any intent is built.
                if (starCount <= 0) {
                    Toast.makeText(this, "請至少選擇一粒星星", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, MakeAwardActivity.class);
                intent.putExtra("starCount", starCount);
                startActivityForResult(intent, REQ_NEXT);
                break;
            case R.id.home_img:
                IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
                break;
            default:
                break;
        }

    }

    /**
     * Clears every star, then selects stars from the first up to and including the tapped one,
     * counting as it goes. Tapping StarThree selects StarOne to StarThree and returns 3. If star
     * were not in imgList, all seven would be selected and 7 returned.
     */
    private int changStar(View star) {
        int count = 0;
        for (View view : imgList) {
            view.setSelected(false);
        }
        for (View img : imgList) {
            img.setSelected(true);
            count++;
            if (img == star) {
                break;
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only resultCode is checked, whatever the request. RESULT_OK keeps this screen open so
        // the user can pick again. RESULT_CANCELED is handed on to this screen's caller and this
        // screen finishes, so a cancel further along unwinds back through here.
        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }
}
