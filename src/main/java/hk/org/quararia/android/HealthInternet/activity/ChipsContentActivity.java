/*
 * Shows one tip: a title and a plain-text body read from a file in the tips asset folder. The
 * launching intent passes both the title and the file name, and the back icon closes the screen.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ChipsContentActivity extends Activity implements View.OnClickListener {
    private static final String TAG = ChipsContentActivity.class.getSimpleName();
    @AutoInject(R.id.tipsTitle_tv)
    private TextView titleTv;
    @AutoInject(R.id.tipsContent_tv)
    private TextView contentTv;
    @AutoInject(R.id.home_img)
    private ImageView backImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chipscontent);
        initOnclickListener();
        // The title is stored under "title" and the asset file name under "String", the simple
        // name of the String class, as ChipsMenuActivity sets them.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            String title=bundle.getString("title");
            String fileName=bundle.getString(String.class.getSimpleName());
            initContent(title,fileName);
        }
        backImg.setImageResource(R.drawable.back_selector);
    }


    private void initContent(String title, String fileName) {
        // The body is loaded only when a title is present; an empty title leaves both views at
        // their layout defaults, even if a file name was given.
        if(!TextUtils.isEmpty(title)){
            titleTv.setText(title);
            if(!TextUtils.isEmpty(fileName)){
                StringBuilder sb = new StringBuilder();
                try {
                    InputStreamReader is = new InputStreamReader(getAssets().open(Const.ASSERT_TIPS + fileName), Charset.forName("UTF-8"));
                    // Reads in chunks until read returns no more characters, appending only the
                    // count read on each pass.
                    char[] buff = new char[8912];
                    int count = 0;
                    while ((count = is.read(buff)) > 0) {
                        sb.append(buff, 0, count);
                    }
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
                contentTv.setText(sb.toString());
            }
        }
    }

    private void initOnclickListener() {
        backImg.setOnClickListener(this);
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
