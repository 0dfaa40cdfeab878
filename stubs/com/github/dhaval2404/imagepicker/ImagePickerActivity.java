// Stand-in for ImagePicker (not served): opens the system picker, then crops, scales and compresses the picked image into a cache file and returns its path.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {
    static final String EXTRA_CROP_SQUARE = "extra.crop_square";
    static final String EXTRA_MAX_SIZE_KB = "extra.max_size_kb";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_FILE_PATH = "extra.file_path";
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the system content picker opens here, unlike ImagePicker, which by default
            // first lets the user choose between the camera and the gallery.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                File file = process(data.getData());
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, file.getAbsolutePath()));
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, message));
            }
        }
        finish();
    }

    private File process(Uri uri) throws IOException {
        Intent options = getIntent();
        int maxWidth = options.getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = options.getIntExtra(EXTRA_MAX_HEIGHT, 0);
        int maxSizeKb = options.getIntExtra(EXTRA_MAX_SIZE_KB, 0);

        // Read the size first, so a large photo is decoded at a smaller power-of-two scale.
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, decode);
        }
        decode.inJustDecodeBounds = false;
        decode.inSampleSize = 1;
        while (maxWidth > 0 && maxHeight > 0
                && decode.outWidth / (decode.inSampleSize * 2) >= maxWidth
                && decode.outHeight / (decode.inSampleSize * 2) >= maxHeight) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) throw new IOException("The picked file is not an image");

        // The square is cut from the centre of the image with no screen shown. ImagePicker's
        // cropSquare instead opens a crop screen where the user places a square frame.
        if (options.getBooleanExtra(EXTRA_CROP_SQUARE, false)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            int width = Math.max(1, Math.min(maxWidth, Math.round(bitmap.getWidth() * scale)));
            int height = Math.max(1, Math.min(maxHeight, Math.round(bitmap.getHeight() * scale)));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        while (maxSizeKb > 0 && jpeg.size() > maxSizeKb * 1024L && quality > 10) {
            quality -= 10;
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }

        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return file;
    }
}
