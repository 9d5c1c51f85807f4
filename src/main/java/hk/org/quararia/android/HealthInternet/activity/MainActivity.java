/*
 * Home screen that sends taps to the planning, timer, action, tips and settings screens. It
 * chooses among them from the current user's last Deal and the alarm state in AlarmUtil. On
 * launch, judgeIfToAct may open a screen at once, based on the intent extras. Pressing back twice
 * within one second exits the app, and a RESULT_LOGOUT from a child screen returns to the login
 * screen.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes are only passed to startActivityForResult; onActivityResult switches on the
     * result code alone, so every child screen gets the same handling.
     */
    private static final int REQ_DEAL = 1;
    private static final int REQ_TIMER = 2;
    private static final int REQ_ACTION = 3;
    private static final int REQ_TIPS = 4;
    private static final int REQ_SETTING = 5;

    @AutoInject(R.id.playPoint_but)
    private Button playPointBt;
    @AutoInject(R.id.calTime_but)
    private Button calTimeBt;
    @AutoInject(R.id.action_but)
    private Button actionBt;
    @AutoInject(R.id.tips_but)
    private Button tipsBt;
    @AutoInject(R.id.setting_img)
    private ImageView settingImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        initOnclickListener();
        initUI();
        judgeIfToAct();
        Log.i(MainActivity.class.getSimpleName(), "onCreate");
    }

    private void initUI() {
        // Both banners are sized from the screen width to keep ratios of 640:226 and 640:101. With
        // a width of 1080 pixels, the head image gets 1080*226/640 = 381 and the bottom image
        // 1080*101/640 = 170, after integer truncation.
        int width = getResources().getDisplayMetrics().widthPixels;
        View v = findViewById(R.id.home_head_img);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
        }
        // The params object is changed in place with no further setLayoutParams call; this happens
        // in onCreate, before the first layout pass reads it.
        params.width = width;
        params.height = width * 226 / 640;

        v = findViewById(R.id.home_btm_img);
        params = v.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
        }
        params.width = width;
        params.height = width * 101 / 640;
    }

    private void judgeIfToAct() {
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            // The boolean extra takes priority: when it is true, the timer-setting screen opens
            // with the same flag set and the ReqAct extra is not read.
            if (data.getBoolean(boolean.class.getSimpleName())) {
                Intent i = new Intent(this, TimeSettingActivity.class);
                i.putExtra(boolean.class.getSimpleName(), true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivityForResult(i, REQ_TIMER);
            } else {
                IntentUtil.ReqAct act = IntentUtil.ReqAct.OTHERS;
                // The ReqAct extra picks the screen to open on launch; without it none opens.
                // CURRENTDEAL reuses the deal button's click path.
                IntentUtil.ReqAct tmp = (IntentUtil.ReqAct) data.get(IntentUtil.ReqAct.class.getSimpleName());
                switch (tmp != null ? tmp : act) {
                    case RESETPLAN:
                        Intent i = new Intent(MainActivity.this, PlayPointActivity.class);
                        this.startActivityForResult(i, REQ_DEAL);
                        break;
                    case TIMER:
                        Intent intent = new Intent(MainActivity.this, TimeSettingActivity.class);
                        startActivityForResult(intent, REQ_TIMER);
                        break;
                    case TIPS:
                        Intent tipsIntent = new Intent(this, ChipsMenuActivity.class);
                        startActivityForResult(tipsIntent, REQ_TIPS);
                        break;
                    case CURRENTDEAL:
                        onClick(playPointBt);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initOnclickListener() {
        playPointBt.setOnClickListener(this);
        calTimeBt.setOnClickListener(this);
        actionBt.setOnClickListener(this);
        tipsBt.setOnClickListener(this);
        settingImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The last Deal is looked up on every click, even for buttons that do not use it, and is
        // null when the user has none.
        Deal deal = DealDao.getLastDeal(UserInfo.getInstance().getEmail());
        switch (v.getId()) {
            case R.id.calTime_but:
                // While a countdown is running, the timer button goes straight to TimerActivity
                // whatever the deal.
                if (AlarmUtil.isTimering()) {
                    Intent intent = new Intent(MainActivity.this, TimerActivity.class);
                    startActivityForResult(intent, REQ_TIMER);
                    break;
                }
                // not timing: fall through to the deal check below
            case R.id.playPoint_but:
                // no deal yet, or the last deal is older than one week
                if (deal == null || new Date().after(new Date(deal.getStartDate().getTime() + 604800000L))) {
                    // One expiry check serves both buttons, and the view id picks the target. With
                    // no current deal, the deal button opens PlayPointActivity directly, while the
                    // timer button first asks through a dialog whose negative button does nothing.
                    if (R.id.playPoint_but == v.getId()) {
                        Intent intent = new Intent(MainActivity.this, PlayPointActivity.class);
                        startActivityForResult(intent, REQ_DEAL);
                    } else {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this).setTitle("提示").setMessage("您還未進行約定，是否先進行約定？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, PlayPointActivity.class);
                                startActivityForResult(intent, REQ_DEAL);
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        mBuilder.create().show();
                    }
                } else {
                    // With a deal started within the past week, the deal button shows
                    // ConfirmPointActivity. The timer button opens TimerActivity when
                    // AlarmUtil.isTimered() is true, and TimeSettingActivity otherwise.
                    if (R.id.playPoint_but == v.getId()) {
                        Intent intent = new Intent(MainActivity.this, ConfirmPointActivity.class);
                        startActivityForResult(intent, REQ_DEAL);
                    } else {
                        if (AlarmUtil.isTimered()) {
                            Intent intent = new Intent(MainActivity.this, TimerActivity.class);
                            startActivityForResult(intent, REQ_TIMER);
                        } else {
                            Intent intent = new Intent(MainActivity.this, TimeSettingActivity.class);
                            startActivityForResult(intent, REQ_TIMER);
                        }
                    }
                }
                break;
            case R.id.action_but:
                Intent intent = new Intent(MainActivity.this, ChanceAndActionActivity.class);
                startActivityForResult(intent, REQ_ACTION);
                break;
            case R.id.tips_but:
                Intent tipsIntent = new Intent(this, ChipsMenuActivity.class);
                // Tips starts here without a request code, unlike the launch path in judgeIfToAct,
                // which uses REQ_TIPS.
                startActivity(tipsIntent);
                break;
            case R.id.setting_img:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                startActivityForResult(settingIntent, REQ_SETTING);
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit toast; because it starts at 0, the first
     * press always shows the toast.
     */
    private long lastTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pass = true;
        // Returns true for back, so the default back handling never finishes this activity; a
        // second press within 1000 ms calls appExit instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastTime > 1000) {
                Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
                lastTime = System.currentTimeMillis();
            } else
                hk.org.quararia.android.HealthInternet.system.IntentUtil.getInstance().appExit();
        } else
            pass = super.onKeyDown(keyCode, event);
        return pass;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_LOGOUT, including RESULT_OK and RESULT_CANCELED, are ignored
        // whatever the request code.
        switch (resultCode) {
            // logged out: go back to the login screen
            case Const.RESULT_LOGOUT:
                startActivity(new Intent(this, LoginAct.class));
                this.finish();
                break;
        }
    }
}
