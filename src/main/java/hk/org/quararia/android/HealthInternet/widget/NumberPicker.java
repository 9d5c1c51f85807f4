package hk.org.quararia.android.HealthInternet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The platform's picker, whose text field can be closed to typing.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false keeps the value's text from being typed into; scrolling still picks.
	 */
	public void setEditabled(boolean editable) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof EditText) {
				child.setFocusable(editable);
				child.setFocusableInTouchMode(editable);
			}
		}
	}
}
