/*
 * Lets the user pick a countdown of up to 8 hours 59 minutes through a dialog with two
 * NumberPickers. The chosen time is shown as hh:mm:ss and passed to TimerActivity as the "seconds"
 * extra. The duration is held in seconds, which is 0 until confirmed and is cleared by the reset
 * button or by a RESULT_OK from the timer. On creation, initShow and judgeAct may reopen
 * TimerActivity on their own. A RESULT_CANCELED from the timer is passed to this screen's caller,
 * and this screen closes.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.T;
import hk.org.quararia.android.HealthInternet.widget.CustomDialog;
import hk.org.quararia.android.HealthInternet.widget.NumberPicker;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class TimeSettingActivity extends Activity implements View.OnClickListener {

    @AutoInject(R.id.showTime_tv)
    private TextView showTimeTv;
    @AutoInject(R.id.resetCountTime_but)
    private Button resetCountTime;
    @AutoInject(R.id.startCountTime_but)
    private Button startCountTime;
    @AutoInject(R.id.clockView)
    private ImageView clockView;
    @AutoInject(R.id.home_img)
    private View backImg;

    /**
     * Every TimerActivity launch here uses this code; onActivityResult ignores it and looks only
     * at resultCode.
     */
    private static final int REQ_TIMER = 1;


    /**
     * A value of 0 means nothing is set, and the start button then refuses with a toast.
     */
    private int seconds; // 期望的時間（計時器）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_timesetting);

        // initShow and judgeAct can each launch TimerActivity; a true "boolean" extra leaves it to
        // judgeAct, so only one opens.
        initUIShow();
        initOnclickListener();
        initShow();
        judgeAct();
    }
    
    private void judgeAct(){
        Bundle data = getIntent().getExtras();
        if(data!=null){
            // A missing key reads as false, so a bundle without it launches nothing here.
            boolean judge = data.getBoolean(boolean.class.getSimpleName());
            if(judge){
                Intent i = new Intent(this, TimerActivity.class);
                // CLEAR_TOP closes any activities above an existing TimerActivity in this task
                // rather than stacking them under a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivityForResult(i, REQ_TIMER);
            }
        }
    }

    /**
     * Shows the back icon; the home image on this screen finishes it instead of going home.
     */
    private void initUIShow() {
        ((ImageView) backImg).setImageResource(R.drawable.back_selector);
    }

    /**
     * If AlarmUtil reports a last alarm, and this screen was not opened with the "boolean" extra,
     * reopens TimerActivity with the "boolean" extra set to true instead of a "seconds" value.
     */
    public void initShow(){
        AlarmUtil.Alarm tmp = AlarmUtil.getLastAlarm();
        // Without the extra, getBooleanExtra defaults to false, so a plain launch with a stored
        // alarm goes straight back to the timer.
        if(tmp!=null && !getIntent().getBooleanExtra(boolean.class.getSimpleName(), false)){
            Intent i = new Intent(this, TimerActivity.class);
            i.putExtra(boolean.class.getSimpleName(), true);
            startActivityForResult(i, REQ_TIMER);
        }
    }

    private void initOnclickListener() {
        backImg.setOnClickListener(this);
        clockView.setOnClickListener(this);
        startCountTime.setOnClickListener(this);
        resetCountTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clockView:
                alertDialog();
                break;
            case R.id.resetCountTime_but:
                // The old duration is cleared and hidden before the picker reopens, so until a new
                // value is confirmed, the start button shows the toast.
                seconds = 0;
                showTimeTv.setVisibility(View.INVISIBLE);
                resetCountTime.setVisibility(View.INVISIBLE);
                alertDialog();
                break;
            case R.id.startCountTime_but:
                if (seconds <= 0) {
                    Toast.makeText(this, "請設定時限！", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, TimerActivity.class);
                intent.putExtra("seconds", seconds);
                startActivityForResult(intent, REQ_TIMER);
                break;
            case R.id.home_img:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a fresh picker dialog on every call. Hours run 0–8 starting at 0, and minutes run
     * 0–59 starting at 1. Text editing and focus on child views are turned off so values change
     * only through the pickers.
     */
    private void alertDialog() {

        View layout = getLayoutInflater().inflate(R.layout.layout_timesetting_dialog, null);

        NumberPicker hourNp = (NumberPicker) layout.findViewById(R.id.hours_np);
        NumberPicker minutesNp = (NumberPicker) layout.findViewById(R.id.minutes_np);
        hourNp.setEditabled(false);
        hourNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourNp.setMaxValue(8);
        hourNp.setMinValue(0);
        hourNp.setValue(0);
        minutesNp.setEditabled(false);
        minutesNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesNp.setMaxValue(59);
        minutesNp.setMinValue(0);
        minutesNp.setValue(1);

        View confirm = layout.findViewById(R.id.confirm_btn);


        final CustomDialog.Builder builder = new CustomDialog.Builder(this, R.style.Comm_Custon_Dialog);
        builder.setContentView(layout);

        final Dialog dialog = builder.create();

        dialog.show();

        confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A total of zero is refused with a toast, and the dialog stays open for another
                // choice.
                if (hourNp.getValue() == 0 && minutesNp.getValue() == 0) {
                    T.showShort(TimeSettingActivity.this, R.string.time_shouldnot_be_zero);
                } else {
                    resetCountTime.setVisibility(View.VISIBLE);
                    // Example: 2 hours and 5 minutes give 5*60 + 2*3600 = 7500 seconds. The format
                    // then shows 7500/3600 = 2, 7500/60%60 = 5 and 7500%60 = 0, which is 02:05:00.
                    // The seconds field is always 00 here, since only whole minutes can be picked.
                    seconds = minutesNp.getValue() * 60;
                    seconds = seconds + hourNp.getValue() * 60 * 60;
                    showTimeTv.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                    showTimeTv.setVisibility(View.VISIBLE);
                    dialog.dismiss();

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode is checked. RESULT_OK clears the duration and hides its display, ready
        // for a new one. RESULT_CANCELED is handed on to this screen's caller, and this screen
        // closes as well.
        switch (resultCode) {
            case RESULT_OK:
                seconds = 0;
                resetCountTime.setVisibility(View.INVISIBLE);
                showTimeTv.setVisibility(View.INVISIBLE);
                break;
            case RESULT_CANCELED: // 直接完成
                setResult(resultCode);
                this.finish();
                break;
            default:
                break;
        }
    }
}
