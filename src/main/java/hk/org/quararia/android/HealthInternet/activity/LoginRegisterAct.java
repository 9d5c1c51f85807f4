/*
 * Runs one screen for both email login and two-step registration, with the mode read from the
 * intent extras and shared by initUI and confirm. In login mode, a valid email that is already
 * registered is logged in through UserInfo and the screen finishes with RESULT_OK. In register
 * mode, the first confirm saves a new User and swaps the input for a confirmation row, and the
 * second confirm logs in. The home button finishes with RESULT_CANCELED.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.dao.UserDao;
import hk.org.quararia.android.HealthInternet.model.User;
import hk.org.quararia.android.HealthInternet.util.StringUtil;
import hk.org.quararia.android.HealthInternet.util.T;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class LoginRegisterAct extends Activity implements View.OnClickListener {

	@AutoInject(R.id.email_tv)
	private TextView emailTv;
	@AutoInject(R.id.register_ll)
	private View registerLl;
	@AutoInject(R.id.email_et)
	private TextView inputTv;
	@AutoInject(R.id.login_btn)
	private View loginBtn;
	@AutoInject(R.id.login_tips)
	private ImageView tipsImg;
	@AutoInject(R.id.home_img)
	private View backBtn;

	/**
	 * Defaults to login mode; initData replaces it only when the launcher supplied a string under
	 * the key "LoginType".
	 */
	private String loginType = LoginType.LOGIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_register);
		initData();
		initUI();
	}

	/**
	 * Must run before initUI, which picks the tips image and button background from loginType.
	 */
	private void initData() {
		Bundle data = getIntent().getExtras();
		if (data != null)
			loginType = data.getString(LoginType.class.getSimpleName(), loginType);
	}

	private void initUI() {
		loginBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		((ImageView) backBtn).setImageResource(R.drawable.back_selector);
		findViewById(R.id.privacy_tv).setOnClickListener(this);
		inputTv.setHint(R.string.input_email);
		// Any value other than the register string, including an unknown one, gets the login look.
		if (LoginType.REGISTER.equals(loginType)) {
			tipsImg.setImageResource(R.drawable.register_tips_icon);
			loginBtn.setBackgroundResource(R.drawable.register_btn_selector);
		} else {
			tipsImg.setImageResource(R.drawable.login_tips_icon);
			loginBtn.setBackgroundResource(R.drawable.confirm_selector);
		}
	}

	@Override
	public void onClick(View v) {
		// Runs before the branch, so the keyboard also closes on back and privacy taps.
		hideKeyBoard();
		switch (v.getId()) {
		case R.id.login_btn:
			confirm();
			break;
		case R.id.privacy_tv:
			Intent i = new Intent(this, AboutUsPrivacyAct.class);
			i.putExtra(boolean.class.getSimpleName(), false);
			startActivity(i);
			break;
		case R.id.home_img:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void confirm() {
		if (checkInput()) {
			if (LoginType.LOGIN.equals(loginType)) {
				if (UserDao.registerOrNo(inputTv.getText().toString())) {
					UserInfo.getInstance().login(inputTv.getText().toString());
					setResult(RESULT_OK);
					finish();
				} else
					T.showShort(this, R.string.not_registered_tips);
			} else if (inputTv.getVisibility() == View.VISIBLE) {
				// Register mode, first step, while the input is still visible: an unregistered
				// email is saved as a User with an empty second field, then copied into emailTv
				// while the input is hidden.
				if (!UserDao.registerOrNo(inputTv.getText().toString())) {
					emailTv.setText(inputTv.getText());
					registerLl.setVisibility(View.VISIBLE);
					inputTv.setVisibility(View.GONE);
					UserDao.save(new User(emailTv.getText().toString(), ""));
					loginBtn.setBackgroundResource(R.drawable.confirm_selector);
				} else
					Toast.makeText(this, R.string.conflict_email_tips, Toast.LENGTH_SHORT).show();
			} else {
				// Register mode, second step: inputTv is GONE but keeps its text, so checkInput
				// and this login still read the email entered in the first step.
				UserInfo.getInstance().login(inputTv.getText().toString());
				setResult(RESULT_OK);
				finish();
			}
		} else
			Toast.makeText(this, R.string.invail_email_tips, Toast.LENGTH_SHORT).show();
	}

	private boolean checkInput() {
		return StringUtil.isEmailAddress(inputTv.getText().toString());
	}

	private void hideKeyBoard() {
		// The window token is passed only when the input has focus; otherwise null goes to the
		// base Activity's overload.
		hideKeyBoard(inputTv.isFocused() ? inputTv.getApplicationWindowToken() : null);
	}
}
