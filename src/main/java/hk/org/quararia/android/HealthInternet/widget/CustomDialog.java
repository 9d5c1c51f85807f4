/*
 * Builds a dialog from a fixed layout whose title, button bar and body are filled from a Builder's
 * settings. Callers chain the Builder's setters, then create() passes the Builder to the
 * constructor. The constructor sets the layout and copies the settings into views once, so later
 * Builder changes do not reach a dialog that already exists. Each show() first recomputes the
 * dialog width from the screen size.
 */
package hk.org.quararia.android.HealthInternet.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {
	/**
	 * Kept after construction because resetWidth reads its context for screen metrics on every
	 * show().
	 */
	private Builder mBuilder;

	public CustomDialog(Builder builder) {
		// A theme of zero or less, which is what the one-argument Builder gives, falls back to the
		// default dialog style.
		this(builder, builder.mTheme > 0 ? builder.mTheme : R.style.Comm_Custon_Dialog);
	}

	public CustomDialog(Builder builder, int theme) {
		super(builder.mContext, theme);

		mBuilder = builder;
		// The layout must be set before init(), because init() looks up the layout's stubs and
		// views.
		this.setContentView(R.layout.custom_dialog_layout);

		init();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	/**
	 * 设置对话框参数
	 */
	private void init() {
		// One flag controls both touches outside the dialog and the back key; the Builder defaults
		// it to true.
		setCanceledOnTouchOutside(mBuilder.mCancelable);
		setCancelable(mBuilder.mCancelable);

		setOnDismissListener(mBuilder.mDismissListener);
		setOnCancelListener(mBuilder.mCancelListener);

		// The title stub is inflated only when a title is set, so a dialog without a title leaves
		// that stub uninflated.
		if (null != mBuilder.mTitle) {
			ViewStub titleLl = (ViewStub) this.findViewById(R.id.comm_dialog_title_vs);
			View tmpV = titleLl.inflate();
			((TextView) tmpV.findViewById(R.id.comm_dialog_title_tv)).setText(mBuilder.mTitle);
		}

		// The button bar is inflated if any button has text or a listener; inside it, each button
		// is made visible only when its own text or listener is set.
		if (mBuilder.negativeTxt != null || mBuilder.negativeListener != null
				|| mBuilder.neutralTxt != null || mBuilder.neutralListener != null
				|| mBuilder.positiveListener != null || mBuilder.positiveTxt != null) {
			ViewStub tmpV = (ViewStub) this.findViewById(R.id.comm_dialog_bottom_vs);
			View v = tmpV.inflate();
			if (mBuilder.negativeTxt != null || mBuilder.negativeListener != null) {
				Button btn = (Button) v.findViewById(R.id.comm_dialog_negative_btn);
				btn.setVisibility(View.VISIBLE);
				// A listener set with no text still yields a visible button, with blank text.
				btn.setText(mBuilder.negativeTxt == null ? "" : mBuilder.negativeTxt);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener runs before dismiss(), so it still sees the dialog showing.
						// Every button dismisses the dialog, even when it has no listener.
						if (null != mBuilder.negativeListener) {
							mBuilder.negativeListener.onClick(CustomDialog.this, Dialog.BUTTON_NEGATIVE);
						}
						CustomDialog.this.dismiss();
					}
				});
			}
			if (mBuilder.neutralTxt != null || mBuilder.neutralListener != null) {
				Button btn = (Button) v.findViewById(R.id.comm_dialog_neutral_btn);
				btn.setVisibility(View.VISIBLE);
				btn.setText(mBuilder.neutralTxt == null ? "" : mBuilder.neutralTxt);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != mBuilder.neutralListener) {
							mBuilder.neutralListener.onClick(CustomDialog.this, Dialog.BUTTON_NEUTRAL);
						}
						CustomDialog.this.dismiss();
					}
				});
			}
			if (mBuilder.positiveTxt != null || mBuilder.positiveListener != null) {
				Button btn = (Button) v.findViewById(R.id.comm_dialog_positive_btn);
				btn.setVisibility(View.VISIBLE);
				btn.setText(mBuilder.positiveTxt == null ? "" : mBuilder.positiveTxt);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != mBuilder.positiveListener) {
							mBuilder.positiveListener.onClick(CustomDialog.this, Dialog.BUTTON_POSITIVE);
						}
						CustomDialog.this.dismiss();
					}
				});
			}
		}

		ViewGroup content = (ViewGroup) this.findViewById(R.id.comm_dialog_content_ll);
		// The message goes into the text view that the layout already holds in the content area.
		if (null != mBuilder.mMsg) {
			((TextView) content.findViewById(R.id.comm_dialog_content_messages)).setText(mBuilder.mMsg);
		}
		// A custom view replaces every child of the content area, including the message view, so a
		// message set alongside it is not shown.
		if (null != mBuilder.mContent) {
			content.removeAllViews();
			content.addView(mBuilder.mContent);
		}
	}

	@Override
	public void show() {
		// The width is recomputed on every show, before the window appears.
		this.resetWidth();
		super.show();
	}

	/**
	 * 调整对话框宽度
	 */
	private void resetWidth() {
		View view = findViewById(R.id.custom_dialog_parent);
		// Measures the content at its natural size, with no limits, so the clamp below starts from
		// the size the content wants.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int oldheight = view.getMeasuredHeight();
		int oldwidth = view.getMeasuredWidth();

		int minHeight = (int) (0.3 * mBuilder.mContext.getResources().getDisplayMetrics().heightPixels);
		int maxHeight = (int) (0.8 * mBuilder.mContext.getResources().getDisplayMetrics().heightPixels);
		int height = Math.max(oldheight, minHeight);
		height = Math.min(height, maxHeight);
		float rat = 0.8f;
		// In landscape, a lower share of the screen width is used as the minimum.
		if (mBuilder.mContext.getResources().getDisplayMetrics().widthPixels > mBuilder.mContext
				.getResources().getDisplayMetrics().heightPixels) {
			rat = 0.4f;
		}
		int minWidth = (int) (rat * mBuilder.mContext.getResources().getDisplayMetrics().widthPixels);
		int maxWidth = (int) (0.9 * mBuilder.mContext.getResources().getDisplayMetrics().widthPixels);
		// Example: on a 1080x1920 portrait screen the width is clamped to 864..972, so a natural
		// width of 600 becomes 864. On a 1920x1080 landscape screen the range is 768..1728.
		int width = Math.max(oldwidth, minWidth);
		width = Math.min(width, maxWidth);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}

	/**
	 * 自定义对话框参数构建类
	 */
	public static class Builder {
		private Context mContext;
		private View mContent;
		private String mTitle;
		private String mMsg;
		private int mTheme;
		private String negativeTxt;
		private String neutralTxt;
		private String positiveTxt;
		private OnClickListener negativeListener;
		private OnClickListener neutralListener;
		private OnClickListener positiveListener;
		private OnDismissListener mDismissListener;
		private OnCancelListener mCancelListener;

		/**
		 * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
			mTheme = 0;
		}

		public Builder(Context context, int theme) {
			mContext = context;
			mTheme = theme;
		}

		public Builder setTitle(int titleId){
			// The resource-id overloads resolve the string at once through the Builder's context,
			// then delegate to the String setter.
			return setTitle(mContext.getString(titleId));
		}

		public Builder setMessage(int messageId){
			return setMessage(mContext.getString(messageId));
		}

		public Builder setTitle(String title){
			mTitle = title;
			return this;
		}

		public Builder setMessage(String msg){
			mMsg = msg;
			return this;
		}

		public Builder setNegativeButton(int textId, OnClickListener listener){
			return setNegativeButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, OnClickListener listener){
			// Calling this again replaces both the text and the listener. If both are null, this
			// button is no longer made visible.
			negativeTxt = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, OnClickListener listener){
			return setNeutralButton(mContext.getString(textId), listener);
		}

		public Builder setNeutralButton(String text, OnClickListener listener){
			neutralTxt = text;
			neutralListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, OnClickListener listener){
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, OnClickListener listener){
			positiveTxt = text;
			positiveListener = listener;
			return this;
		}

		public Builder setOnDismissListener(OnDismissListener listener){
			mDismissListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener listener){
			mCancelListener = listener;
			return this;
		}

		public Builder setContentView(View v){
			mContent = v;
			return this;
		}

		public Builder setCancelable(boolean c){
			this.mCancelable = c;
			return this;
		}

		public Dialog create() {
			// Each call makes a new dialog from the Builder's current settings.
			return new CustomDialog(this);
		}
	}
}
