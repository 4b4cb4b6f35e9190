/*
 * Picks a photo for the caller and returns the file. Camera and gallery taps go to
 * SelectPhotoManager, and onActivityResult forwards that manager's request codes back to it. When
 * a CropImage result arrives with RESULT_OK, the cropped file is registered with the media
 * scanner. Its path is then returned together with the imageType and photo_id the screen was
 * started with.
 */
package co.jp.bratedex.activity.main.profile;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.SelectPhotoManager;

import com.theartofdev.edmodo.cropper.CropImage;

public class ImageSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created with this activity, so the pickers it launches report back through this activity's
     * onActivityResult.
     */
    SelectPhotoManager m_photoManager = null;
    /**
     * The imageType and photo_id values come from the starting intent, defaulting to "" and 0 when
     * absent, and are echoed back unchanged in the result.
     */
    String _imageType = "";
    int _photo_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_select);

        _imageType = getIntent().getStringExtra("imageType");
        _photo_id = getIntent().getIntExtra("photo_id", 0);

        initView();
    }

    private void initView() {

        m_photoManager = new SelectPhotoManager(this);
        // Tapping the background finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        findViewById(R.id.rly_bg).setOnClickListener(this);
        findViewById(R.id.tv_gallery).setOnClickListener(this);
        findViewById(R.id.tv_facebook).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rly_bg:
                finish();
                break;
            case R.id.tv_camera:
                m_photoManager.doTakePicture();
                break;
            case R.id.tv_gallery:
                m_photoManager.doPickPhotoFromGallery();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes used by SelectPhotoManager
        if (requestCode == SelectPhotoManager.PICK_FROM_CAMERA
                || requestCode == SelectPhotoManager.PICK_FROM_GALLERY
                || requestCode == SelectPhotoManager.REQUEST_CAMERA_PERMISSION) {

            // The two if blocks are independent: codes outside this set are not forwarded to the
            // manager, and only the crop code reaches the block below.
            m_photoManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The crop result is read from the intent before resultCode is checked; it is used
            // only on success.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();

                // Make the cropped image known to the media store
                {
                    // The file is announced as image/jpeg with no completion callback, so the
                    // result is returned without waiting for the scan.
                    MediaScannerConnection.scanFile(this,
                            new String[]{resultUri.getPath()},
                            new String[]{"image/jpeg"}, null);
                }

                // The file path, not the Uri, is what the caller receives under "filename".
                String selectedFile = resultUri.getPath();

                Intent intent = new Intent();
                intent.putExtra("imageType", _imageType);
                intent.putExtra("photo_id", _photo_id);
                intent.putExtra("filename", selectedFile);
                // A crop that ends with any other result code, such as a cancel, sends nothing
                // back and leaves this screen open.
                setResult(RESULT_OK, intent);

                finish();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                // A crop error is told; the screen stays open and sets no result.
                Toast.makeText(this, "写真を切り抜けませんでした", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
