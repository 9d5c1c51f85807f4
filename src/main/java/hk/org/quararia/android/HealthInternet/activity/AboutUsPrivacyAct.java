/*
 * Displays one of two HTML pages bundled in the app assets, chosen by a boolean extra in the
 * launching intent. The page appears in a WebView with a transparent background, and the back icon
 * closes the screen.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class AboutUsPrivacyAct extends Activity implements View.OnClickListener {

    private static final String TAG = AboutUsPrivacyAct.class.getSimpleName();
    @AutoInject(R.id.home_img)
    private ImageView backImg;
    @AutoInject(R.id.content_tv)
    private WebView contentV;
    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.act_aboutus_privacy);
        init();
    }

    private void init() {
        backImg.setImageResource(R.drawable.back_selector);
        // With no extras at all, nothing is loaded and the view stays empty; if extras exist but
        // lack the flag, it defaults to true and the about-us page is shown.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // The key is the simple name of the primitive type, "boolean", so callers must store
            // the flag under that key.
            String fileName = data.getBoolean(boolean.class.getSimpleName(), true) ? "about_us.htm" : "privacy.htm";
            initContent(fileName);
        }
        backImg.setOnClickListener(this);
    }

    private void initContent(String fileName) {
        if (!TextUtils.isEmpty(fileName)){
            StringBuilder sb = new StringBuilder();
            try {
                InputStreamReader is = new InputStreamReader(getAssets().open(Const.ASSERT_SETTINGS+fileName), Charset.forName("UTF-8"));
                // Reads in chunks until read returns no more characters, appending only the count
                // actually read on each pass.
                char[] buff = new char[8912];
                int count = 0;
                while ((count = is.read(buff)) > 0) {
                    sb.append(buff, 0, count);
                }
                is.close();
            } catch (Exception e) {
                // A read failure is only logged; whatever text was read so far, possibly none, is
                // still loaded.
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
            // Color 0 is fully transparent, so the layout's background shows behind the page.
            contentV.setBackgroundColor(0);
            contentV.loadData(sb.toString(),"text/html","utf-8");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_img:
                finish();
                break;
        }
    }
}
