/*
 * Shows a full-screen splash built in code, with a cropped background image and an icon drawn over
 * it. It initializes the database helper, then one second later opens the login screen and
 * finishes itself so that Back does not return here.
 */
package hk.org.quararia.android.HealthInternet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hk.org.quararia.android.HealthInternet.activity.LoginAct;
import hk.org.quararia.android.HealthInternet.db.DatabaseHelper;

public class SplashAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout _layour = new FrameLayout(this);
        // If the new layout has no params yet, fill-parent params are created and attached; the
        // same params object is then passed when the background image is added.
        ViewGroup.LayoutParams lp = _layour.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            _layour.setLayoutParams(lp);
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setContentView(_layour);
        ImageView bg = new ImageView(this);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bg.setImageResource(R.drawable.splash_bg);
        _layour.addView(bg, lp);
        ImageView fg = new ImageView(this);
        fg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fg.setImageResource(R.drawable.splash_icon);
        // Added after the background, so the icon draws on top of it.
        _layour.addView(fg);

        // Runs before the delayed jump, so the helper is initialized before the login screen
        // starts.
        DatabaseHelper.init(getApplicationContext());
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                startActivity(new Intent(SplashAct.this, LoginAct.class));
                finish();
            }
        }, 1000);
    }
}
