/*
 * First planning step: the user types an award, which is passed with all incoming extras to
 * MakeSurePointActivity. The previous button finishes with RESULT_OK, home restarts the home
 * screen, and a cancelled confirmation step cancels this one too.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class MakeAwardActivity extends Activity implements View.OnClickListener {

	/*
	 * 制定獎勵
	 */
	@AutoInject(R.id.award_tv)
	private TextView award;

	/*
	 * 上一步的按鈕
	 */
	@AutoInject(R.id.makeAward_previous_img)
	private View previous;

	/*
	 * 下一步的按鈕
	 */
	@AutoInject(R.id.makeAward_next_img)
	private View next;

	// 返回首页
	@AutoInject(R.id.home_img)
	private View homeImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_makeaward);
		initOnclickListener();
	}

	private void initOnclickListener() {
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		homeImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步按鈕監聽
		case R.id.makeAward_next_img:
			String makeAward = award.getText().toString();
			// Text that is empty after trimming counts as no award: a toast is shown and the
			// screen stays open.
			if (TextUtils.isEmpty(makeAward.trim())) {
				Toast.makeText(this, "\u9084\u6c92\u6709\u5236\u5b9a\u734e\u52f5\u55b2\uff01", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, MakeSurePointActivity.class);
				intent.putExtra("makeAward", makeAward);
				// Forwarding the incoming extras carries values from earlier steps, such as the
				// starCount that MakeSurePointActivity reads.
				intent.putExtras(getIntent().getExtras());
				startActivityForResult(intent, 0);
			}
			break;

		// 上一步按鈕監聽
		case R.id.makeAward_previous_img:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.home_img:
			IntentUtil.restartHomeToAct(this, IntentUtil.ReqAct.HOME);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_CANCELED from the next step is passed back by finishing with the same code, so a
		// cancel unwinds the chain of planning screens. RESULT_OK, which the next step's previous
		// button sends, leaves this screen open.
		switch (resultCode) {
		case RESULT_CANCELED:
			setResult(resultCode);
			finish();
			break;

		default:
			break;
		}
	}

}
