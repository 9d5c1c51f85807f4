/*
 * Settings screen with about-us and privacy links, a back button, and two logout buttons that open
 * the same confirmation dialog. The about and privacy entries open AboutUsPrivacyAct with a
 * "boolean" extra. On confirmation, a Facebook login is also logged out of Facebook. Stored alarms
 * are cleared, the user is logged out, and the TimerReceiver broadcast alarm is cancelled.
 * Const.RESULT_LOGOUT is then returned to the caller and the screen closes.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.notification.TimerReceiver;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.FacebookUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class SettingActivity extends Activity implements View.OnClickListener {
    @AutoInject(R.id.home_img)
    private ImageView backImg;
    @AutoInject(R.id.facebook_logout_bt)
    private Button facebookLogout;
    @AutoInject(R.id.normal_logout_bt)
    private Button normalLogout; // 登出

    @AutoInject(R.id.about_us_tv)
    private TextView aboutUsTv;
    @AutoInject(R.id.privacy_clause_tv)
    private TextView privacyClauseTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);

        initOnclickListener();

        // Replaces the home image with a back icon; a click on it finishes this screen instead of
        // going home.
        backImg.setImageResource(R.drawable.back_selector);
    }

    private void initOnclickListener() {
        facebookLogout.setOnClickListener(this);
        normalLogout.setOnClickListener(this);
        backImg.setOnClickListener(this);
        aboutUsTv.setOnClickListener(this);
        privacyClauseTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.about_us_tv:
                i = new Intent(this, AboutUsPrivacyAct.class);
                // Both entries open the same activity; only this extra differs, true here and
                // false for the privacy entry.
                i.putExtra(boolean.class.getSimpleName(), true);
                startActivity(i);
                break;
            case R.id.privacy_clause_tv:
                i = new Intent(this, AboutUsPrivacyAct.class);
                i.putExtra(boolean.class.getSimpleName(), false);
                startActivity(i);
                break;
            case R.id.normal_logout_bt: // 登出
                dialogAction();
                break;
            case R.id.facebook_logout_bt:
                // Same path as the normal logout; any Facebook session is dealt with inside the
                // confirm handler.
                dialogAction();
                break;
            case R.id.home_img:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * ＜設置＞　ログアウトを選択したときに表示するアラート
     */
    private void dialogAction() {
        // The dialog is shown before its buttons get listeners; both anonymous listeners capture
        // this final dialog so they can dismiss it.
        final Dialog dialog = new Dialog(this, R.style.Comm_Custon_Dialog);

        dialog.setContentView(R.layout.layout_setting_dialog);
        View yesBtn = dialog.findViewById(R.id.yes_but);
        View noBtn = dialog.findViewById(R.id.no_but);
        dialog.show();

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Facebook logout runs only for a Facebook login; the rest of the sequence
                // runs for both kinds of account.
                if (UserInfo.getInstance().isFBlogin()) {
                    FacebookUtil.logoutFacebook();
                }
                // Cleared before the logout, while the alarm keys still carry the user's email.
                AlarmUtil.clearAlarm();
                UserInfo.getInstance().logout();// 登出
                // The result is set before finish so the caller receives Const.RESULT_LOGOUT
                // rather than a cancel.
                setResult(Const.RESULT_LOGOUT);
                Intent i = new Intent(SettingActivity.this, TimerReceiver.class);
                // AlarmManager.cancel only removes an alarm whose PendingIntent is equal: the same
                // TimerReceiver intent and request code.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingActivity.this,
                            Const.REQ_BROCAST, i, 0);

                AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
                am.cancel(pendingIntent);

                // Dismissed before finish so the dialog window does not outlive the closing
                // activity.
                dialog.dismiss();
                finish();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; the user stays logged in and no alarm is
                // touched.
                dialog.dismiss();
            }
        });

    }

}
