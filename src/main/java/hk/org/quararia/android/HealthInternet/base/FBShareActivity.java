/*
 * Base activity that shares a message or a photo to Facebook through the legacy SDK. Each share
 * call stores its payload and a pending action. It then either presents a native share dialog,
 * tracked by UiLifecycleHelper, or sends an asynchronous Graph request on the active session.
 * Without publish permission, a message share requests permission, and the session status callback
 * replays the pending share once the session reports an opened state. Lifecycle callbacks are
 * forwarded to the helper, and only the pending action name survives recreation through saved
 * state.
 */
package hk.org.quararia.android.HealthInternet.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.interfac.ShareFacebookListener;
import hk.org.quararia.android.HealthInternet.util.FacebookUtil;

import java.util.Arrays;

public class FBShareActivity extends Activity implements ShareFacebookListener {
	private static final String TAG = FBShareActivity.class.getName();
	/**
	 * Bundle key for the pending action's enum name.
	 */
	private static final String ACTION_KEY = "action";

	// transient status
	private FacebookUtil.PendingAction preAction = FacebookUtil.PendingAction.NONE;
	private String[] shareMessage = null;
	private Bitmap sharePhoto = null;

	private UiLifecycleHelper uiHelper;

	/**
	 * Computed once in onCreate; these choose between the dialog path and the Graph request path.
	 */
	private boolean canMessageDialog;
	private boolean canPhotoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, statusCallBack);
		uiHelper.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(ACTION_KEY);
			// The name comes from preAction.name() in onSaveInstanceState, so valueOf finds it.
			// The payload fields are not restored, so the replay's non-null checks fail after
			// recreation.
			preAction = FacebookUtil.PendingAction.valueOf(name);
		}

		canMessageDialog = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

		canPhotoDialog = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.PHOTOS);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		outState.putString(ACTION_KEY, preAction.name());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing callBack routes results of presented share dialogs to it; the active session
		// also gets the result so a login or permission flow can complete.
		uiHelper.onActivityResult(requestCode, resultCode, data, callBack);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private Session.StatusCallback statusCallBack = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception e) {
			// While a share is pending, a cancelled or denied login or permission ends here
			// without replay, and preAction stays set.
			if (preAction != FacebookUtil.PendingAction.NONE && (e instanceof FacebookOperationCanceledException || e instanceof FacebookAuthorizationException)) {
				return;
			}
			if (state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED) {
				if (preAction != FacebookUtil.PendingAction.NONE) {
					// Replay requires the stored payload as well as the action. A photo payload is
					// cleared after dispatch, but a message payload is kept.
					if (preAction == FacebookUtil.PendingAction.IMAGE && sharePhoto != null) {
						sharePhoto(sharePhoto);
					} else if (preAction == FacebookUtil.PendingAction.MESSAGE && shareMessage != null) {
						shareMessage(shareMessage);
					}
				}
			}
		}
	};

	private FacebookDialog.Callback callBack = new FacebookDialog.Callback() {

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.e(TAG, String.format("Error: %s", error.toString()));
			Toast.makeText(FBShareActivity.this, getString(R.string.share_facebook_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.i(TAG, "Success");
		}
	};
	/**
	 * share message on facebook wall
	 * 
	 * @param message
	 *            the length is 1-3
	 */
	@Override
	public void shareMessage(String...message) {
		this.shareMessage = message;
		preAction = FacebookUtil.PendingAction.MESSAGE;
		// Without publish permission, only the payload and action are stored and permission is
		// requested. The replay from statusCallBack then re-enters here and checks permission
		// again.
		if (FacebookUtil.hasPublishPermission() && shareMessage != null) {
			if (canMessageDialog) {
				FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this);
				// The cases fall through. Length 3 sets link, description and name; length 2 sets
				// description and name; length 1 sets only the name. Any other length presents a
				// dialog with none of them set.
				switch (shareMessage.length) {
				case 3:
					builder = builder.setLink(shareMessage[2]);
				case 2:
					builder = builder.setDescription(shareMessage[1]);
				case 1:
					builder = builder.setName(shareMessage[0]);
					break;
				default:
					// not do what
					break;
				}
				FacebookDialog dialog = builder.build();
				uiHelper.trackPendingDialogCall(dialog.present());
			} else {
				String tmp = "";
				// The status update uses only the first element. For length 0 or more than 3, it
				// posts the empty string.
				switch (message.length) {
				case 3:
				case 2:
				case 1:
					tmp = message[0];
					break;
				default:
					// not do what
					break;
				}
				Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), tmp, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// Only success shows a toast; an error response produces no message.
						if (response.getError() == null) {
							Toast.makeText(FBShareActivity.this, getString(R.string.share_facebook_success), Toast.LENGTH_SHORT).show();
						}
					}
				});
				request.executeAsync();
			}
			// The message payload is left in place; only the action is cleared.
			preAction = FacebookUtil.PendingAction.NONE;
		} else {
			FacebookUtil.getPublishPermission(this);
		}
	}
	
	@Override
	public void sharePhoto(Bitmap photo) {
		this.sharePhoto = photo;
		preAction = FacebookUtil.PendingAction.IMAGE;
		// A null photo skips everything, leaving preAction as IMAGE with nothing to replay. Photo
		// sharing does not check publish permission first.
		if (sharePhoto != null) {
			if (canPhotoDialog) {
				FacebookDialog dialog = new FacebookDialog.PhotoShareDialogBuilder(this).addPhotos(Arrays.asList(sharePhoto)).build();
				uiHelper.trackPendingDialogCall(dialog.present());
			} else {
				Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), sharePhoto, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							Log.e(TAG, response.getError().getErrorMessage());
							Toast.makeText(FBShareActivity.this, response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FBShareActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
						}
					}
				});
				request.executeAsync();
			}
			// Cleared so an opened-session callback cannot share the same photo again.
			sharePhoto = null;
			preAction = FacebookUtil.PendingAction.NONE;
		}
	}

}
