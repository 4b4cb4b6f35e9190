// Stand-in for the image cropper's CropImage: starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_FIX_ASPECT = "crop_fix_aspect";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_ERROR = "crop_error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null)
            return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Uri m_source;
        private int m_aspectX = 1;
        private int m_aspectY = 1;
        private boolean m_fixAspect = false;

        private ActivityBuilder(Uri source) {
            m_source = source;
        }

        /**
         * Only the ratio is stored in this stub, unlike the library's ActivityBuilder, whose
         * setAspectRatio also turns fixAspectRatio on. Without setFixAspectRatio(true),
         * CropImageActivity here keeps the whole image.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            m_aspectX = aspectRatioX;
            m_aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            m_fixAspect = fixAspectRatio;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, m_source);
            intent.putExtra(EXTRA_ASPECT_X, m_aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, m_aspectY);
            intent.putExtra(EXTRA_FIX_ASPECT, m_fixAspect);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri m_uri;
        private final Exception m_error;

        ActivityResult(Uri uri, Exception error) {
            m_uri = uri;
            m_error = error;
        }

        public Uri getUri() {
            return m_uri;
        }

        public Exception getError() {
            return m_error;
        }
    }
}
