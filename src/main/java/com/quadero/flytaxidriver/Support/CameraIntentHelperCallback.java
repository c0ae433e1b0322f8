/*
 * Callback contract for the outcome of a camera photo intent: a found photo with its date, Uri and
 * rotation, each failure case, deletion and exception logging.
 */
package com.quadero.flytaxidriver.Support;

import android.net.Uri;

import java.util.Date;

/**
 * Interface for the camera intent result
 */
public interface CameraIntentHelperCallback {

	public void onPhotoUriFound(Date date, Uri uri, int rotation);

	public void onPhotoUriNotFound();

	public void onSdCardNotMounted();

	public void onCanceled();
	public void onCouldNotTakePhoto();

	public void deletePhotoWithUri(Uri uri);

	public void logException(Exception e);
}
