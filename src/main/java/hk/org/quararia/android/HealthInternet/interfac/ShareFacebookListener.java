/*
 * Callback contract for sharing text messages or a bitmap.
 */
package hk.org.quararia.android.HealthInternet.interfac;

import android.graphics.Bitmap;

public interface ShareFacebookListener {
	public void shareMessage(String ...messages);
	public void sharePhoto(Bitmap bmp);
}
