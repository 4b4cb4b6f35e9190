// Stand-in for the image cropper's crop screen: cuts the source image at once to the asked aspect
// ratio (centre crop), writes it as a JPEG in the cache dir and returns its file Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub finishes inside onCreate with either RESULT_OK or the error code. It never
        // returns RESULT_CANCELED, unlike the library's crop screen, which sends it when the user
        // backs out.
        Intent data = new Intent();
        try {
            data.putExtra(CropImage.EXTRA_RESULT_URI, crop(getIntent()));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    private Uri crop(Intent request) throws IOException {
        Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
            throw new IOException("cannot decode " + source);

        int rotation = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
                }
            }
        }
        int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        if (rotation % 180 != 0) {
            int t = aspectX;
            aspectX = aspectY;
            aspectY = t;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (request.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
            if ((long) width * aspectY > (long) height * aspectX)
                width = (int) ((long) height * aspectX / aspectY);
            else
                height = (int) ((long) width * aspectY / aspectX);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                width, height, matrix, true);

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
