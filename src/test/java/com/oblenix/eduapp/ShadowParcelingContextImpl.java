package com.oblenix.eduapp;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * startService as the platform does it: the service gets a parcelled copy of the intent, so lists the caller clears
 * after starting it (as the chat and the composer do with their attachments) reach the service as they were.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowParcelingContextImpl extends ShadowContextImpl {
	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		Parcel p = Parcel.obtain();
		try {
			service.writeToParcel(p, 0);
			p.setDataPosition(0);
			return super.startService(Intent.CREATOR.createFromParcel(p));
		} finally {
			p.recycle();
		}
	}
}
