/*
 * Entry screen for signing in. An already signed-in user goes straight to MainActivity. Normal
 * login and register both open LoginRegisterAct with a LoginType extra under REQ_LOGIN, and only
 * RESULT_OK continues to MainActivity. The Facebook path registers this activity with FacebookUtil
 * as its listeners. An opened session triggers a profile fetch, and a returned user signs in with
 * the Facebook id. The listeners are cleared on success and in onDestroy, so FacebookUtil stops
 * calling back into this activity.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.util.FacebookUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

public class LoginAct extends Activity implements View.OnClickListener,FacebookUtil.UserCallbackListener,FacebookUtil.OnSessionChangeListener{
	
	@AutoInject(R.id.normal_login_btn)
	private View loginBtn;
	@AutoInject(R.id.register_btn)
	private View registerBtn;
	@AutoInject(R.id.facebook_login_btn)
	private View facebookBtn;
	
	private static final int REQ_LOGIN = 1;
	
	@Override
	protected void onCreate(Bundle data) {
		super.onCreate(data);
		setContentView(R.layout.act_login);
		if(UserInfo.getInstance().isLogined()){
			// Finishing before starting MainActivity takes this screen off the back stack.
			finish();
			startActivity(new Intent(this,MainActivity.class));
		}else{
			initUI();
		}
	}
	
	private void initUI(){
		loginBtn.setOnClickListener(this);
		facebookBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		findViewById(R.id.privacy_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built up front for login and register. The Facebook and privacy cases
		// return early, so only those two reach startActivityForResult.
		Intent i = new Intent(this,LoginRegisterAct.class);
		switch(v.getId()){
		case R.id.normal_login_btn:
			i.putExtra(LoginType.class.getSimpleName(), LoginType.LOGIN);
			break;
		case R.id.facebook_login_btn:
			FacebookUtil.getFacebookProfile(this,this,this);
			return;
		case R.id.register_btn:
			i.putExtra(LoginType.class.getSimpleName(), LoginType.REGISTER);
			break;
		case R.id.privacy_tv:
			i = new Intent(this,AboutUsPrivacyAct.class);
			// Passes false under the key boolean.class.getSimpleName().
			i.putExtra(boolean.class.getSimpleName(), false);
			startActivity(i);
			return;
		}
		startActivityForResult(i, REQ_LOGIN);
	}
	
	@Override
	public void onCompleted(GraphUser user, Response response) {
		if(null!=user){
			FacebookUtil.setSessionChangeListener(null);
			FacebookUtil.setUserCallBackListener(null);
			// The Facebook user id is the value handed to login.
			UserInfo.getInstance().login(user.getId());
			finish();
			startActivity(new Intent(this,MainActivity.class));
		}
		// The error is checked even after a successful sign-in. Code 190 fetches the profile again
		// with null as the second argument, and any other code shows the error message in a short
		// toast.
		FacebookRequestError error= response.getError();
		if(null!=error){
			switch(error.getErrorCode()){
			case 190:
				FacebookUtil.getFacebookProfile(this,null,this);
				break;
			default:
				Toast.makeText(this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
	    super.onSaveInstanceState(outState);

	    Session session = Session.getActiveSession();
	    if(null!=session){
	        // Stores the active Facebook session in the saved state so the SDK can restore it.
	        Session.saveSession(session, outState);
	    }
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode){
	    case REQ_LOGIN:
	    	// Only a successful login or register result moves on to MainActivity.
	    	if(RESULT_OK==resultCode){
	    		finish();
	    		startActivity(new Intent(this,MainActivity.class));
	    	}
	    	break;
	    default:
	    	// Other request codes are passed to the active Facebook session so the SDK can finish
	    	// its login flow.
	    	Session session = Session.getActiveSession();
	    	if (null != session ){
	    		session.onActivityResult(this, requestCode, resultCode, data);
	    	}
	    	break;
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FacebookUtil.setSessionChangeListener(null);
		FacebookUtil.setUserCallBackListener(null);
	}

	@Override
	public void onSessionChange(Session session, SessionState state,
			Exception exception) {
		// Only the OPENED state fetches the profile. Other session states are ignored here.
		if(state==SessionState.OPENED){
			FacebookUtil.getFacebookProfile(this,null,this);
		}
	}
}
