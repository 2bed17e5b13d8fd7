package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for android-crop's CropImageActivity, which no registry serves: no cropping screen, it cuts the centre
 * square of the source picture, writes it as JPEG to the output Uri and returns RESULT_OK with that Uri.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
					(source.getHeight() - side) / 2, side, side);
			OutputStream out = new FileOutputStream(output.getPath()); // BeeBox's outputs are file Uris
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (Exception e) {
			// unreadable or missing picture: no result, the caller asks to choose again
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
