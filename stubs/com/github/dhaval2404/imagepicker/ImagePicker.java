// Stand-in for ImagePicker (not served): with(activity).cropSquare().compress(kb).maxResultSize(w, h).start() opens ImagePickerActivity, which returns the processed file in "extra.file_path".
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public final class ImagePicker {
    /** Result code of ImagePickerActivity when the image could not be made; the text is in getError. */
    public static final int RESULT_ERROR = 64;
    static final int REQUEST_CODE = 2404;

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static String getError(Intent data) {
        String error = data != null ? data.getStringExtra(ImagePickerActivity.EXTRA_ERROR) : null;
        return error != null ? error : "Unknown Error!";
    }

    public static final class Builder {
        private final Activity activity;
        private boolean cropSquare;
        private int maxSizeKb, maxWidth, maxHeight;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cropSquare() {
            cropSquare = true;
            return this;
        }

        /** The saved JPEG is made at most this many kB (as far as quality 10 allows). */
        public Builder compress(int maxSize) {
            maxSizeKb = maxSize;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(ImagePickerActivity.EXTRA_CROP_SQUARE, cropSquare)
                    .putExtra(ImagePickerActivity.EXTRA_MAX_SIZE_KB, maxSizeKb)
                    .putExtra(ImagePickerActivity.EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(ImagePickerActivity.EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
