/*
 * Stand-in for eu.janmuller.android.simplecropimage.CropImage (a crop screen library not served by a
 * package registry), written for this app from the extras its caller, PhotoPagerAdapter, passes.
 * It shows the largest centred part of the image at "image-path" that has the "aspectX":"aspectY"
 * shape as the caller's view shows it (turned by "top_rotate", zoomed in by "top_scale"). OK writes
 * that part, unturned, as a PNG beside the image and hands its path back as "image-path";
 * Cancel or Back hands back nothing.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final File source = new File(intent.getStringExtra("image-path"));
		Bitmap image = BitmapFactory.decodeFile(source.getPath());
		float rotation = intent.getFloatExtra("top_rotate", 0);
		// On an image shown turned by a quarter the shape is taken the other way round
		boolean turned = Math.abs(rotation) % 180 == 90;
		float ratio = (float) intent.getIntExtra(turned ? "aspectY" : "aspectX", 1)
				/ intent.getIntExtra(turned ? "aspectX" : "aspectY", 1);
		float zoom = Math.max(1f, intent.getFloatExtra("top_scale", 1));
		int width = Math.max(1, (int) (Math.min(image.getWidth(), image.getHeight() * ratio) / zoom));
		int height = Math.max(1, (int) (width / ratio));
		final Bitmap crop = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
				(image.getHeight() - height) / 2, width, height);

		Matrix matrix = new Matrix();
		matrix.setRotate(rotation);
		ImageView preview = new ImageView(this);
		preview.setImageBitmap(Bitmap.createBitmap(crop, 0, 0, width, height, matrix, true));
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(ok);
		layout.addView(cancel);
		setContentView(layout);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File out = File.createTempFile("crop", ".png", source.getParentFile());
					FileOutputStream stream = new FileOutputStream(out);
					crop.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
					setResult(RESULT_OK, new Intent().putExtra("image-path", out.getPath()));
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
