/*
 * Both sources end in a square crop. The camera writes its photo to a fixed file in the cache
 * directory, shared through a FileProvider uri, while the gallery returns the picked uri in the
 * result intent. onActivityResult sends either uri to the cropper and ignores cancelled results.
 */
package co.jp.bratedex.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

/**
 * Gets a photo from the camera or the gallery and hands it to the crop screen, whose result
 * reaches the activity under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. The activity passes its
 * results for request codes 1 to 3 to onActivityResult.
 */
public class SelectPhotoManager {

    public static final int PICK_FROM_CAMERA = 1;
    public static final int PICK_FROM_GALLERY = 2;
    public static final int REQUEST_CAMERA_PERMISSION = 3;

    private Activity m_activity;

    public SelectPhotoManager(Activity activity) {
        m_activity = activity;
    }

    /**
     * Each camera shot overwrites this single file.
     */
    private File getCameraFile() {
        return new File(m_activity.getCacheDir(), "camera.jpg");
    }

    private Uri getCameraUri() {
        // The authority must match a FileProvider declared for this package with the .provider
        // suffix, and the same uri is rebuilt in onActivityResult to find the photo.
        return FileProvider.getUriForFile(m_activity, m_activity.getPackageName() + ".provider", getCameraFile());
    }

    public void doTakePicture() {
        // The camera permission is declared, so the camera app can only be started once it is granted.
        if (ContextCompat.checkSelfPermission(m_activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            // This method only asks for the permission and returns, so the caller has to call
            // doTakePicture again after it is granted.
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri());
        // The grant flags let the camera app write to the cache file through the uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        m_activity.startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    public void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        m_activity.startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == PICK_FROM_CAMERA) {
            // The camera result's intent is not read here; the photo is taken from the file the
            // camera was told to write.
            startCrop(getCameraUri());
        } else if (requestCode == PICK_FROM_GALLERY && data != null && data.getData() != null) {
            startCrop(data.getData());
        }
    }

    private void startCrop(Uri uri) {
        CropImage.activity(uri)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .start(m_activity);
    }
}
