package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/** Stand-in for SoundCloud's android-crop Crop, which no registry serves: just the members BeeBox calls. */
public class Crop {
	private final Intent mIntent = new Intent();

	private Crop(Uri source, Uri destination) {
		mIntent.setData(source);
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	/** CropImageActivity always crops the centre square. */
	public Crop asSquare() {
		// No aspect extras are put in the intent, unlike the library, which stores a 1:1 aspect
		// ratio for its cropping screen.
		return this;
	}

	public void start(Activity activity, int requestCode) {
		mIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(mIntent, requestCode);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
