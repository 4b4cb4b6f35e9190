/*
 * Runs the screen for creating a community: it pre-fills the name from the "keyword" extra, loads
 * the category list, and collects a photo, a name and a category before submitting. The photo
 * comes from SelectPhotoManager (camera or gallery), then goes through CropImage. The cropped
 * file's path reaches onActivityResult, which stores it in m_strUserPhoto and sets photoSelected.
 * The create button is refused until photoSelected is true, the name is non-empty and category_id
 * is non-zero. On a successful create the screen returns RESULT_OK to its caller and closes.
 */
package co.jp.bratedex.activity.main.community;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.dialog.SelectRadioDialog;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.SelectPhotoManager;
import co.jp.bratedex.model.CategoryModel;
import co.jp.bratedex.network.HttpRequestHelper;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityCreateActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivPhoto;
    EditText edtName;
    TextView tvCategory;

    /**
     * Set from the "keyword" extra and copied into the name field.
     */
    String m_keyword = "";
    /**
     * Filled once by get_category_list; the category dialog lists entries in this order, so its
     * one-based choice indexes back into this list.
     */
    ArrayList<CategoryModel> m_arrCategory = new ArrayList<>();
    boolean photoSelected = false;
    /**
     * Zero means no category chosen yet; otherwise it is the one-based position in m_arrCategory
     * that the category dialog returned.
     */
    int category_id = 0;
    /**
     * Absolute file path of the cropped photo, sent as the community image. It stays null until a
     * crop succeeds.
     */
    String m_strUserPhoto = null;
    SelectPhotoManager m_photoManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_create);
        m_keyword = getIntent().getStringExtra("keyword");
        initView();
    }

    private void initView() {
        // Created with this activity so it can start the camera and gallery intents whose results
        // come back through onActivityResult.
        m_photoManager = new SelectPhotoManager(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_create).setOnClickListener(this);
        ivPhoto = findViewById(R.id.iv_photo);
        edtName = findViewById(R.id.edt_name);
        tvCategory = findViewById(R.id.tv_category);
        ivPhoto.setOnClickListener(this);
        tvCategory.setOnClickListener(this);
        edtName.setText(m_keyword);

        get_category_list();
    }


    /**
     * Fetches categories through the shared HttpRequestHelper. init must come before the request
     * call so the listener receiving this reply is the one registered here.
     */
    private void get_category_list() {
        showProgress(null);
        HttpRequestHelper httpHP = HttpRequestHelper.getInstance();
        httpHP.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    // A retcode of 0 means success; any other value shows the server's retmsg as a
                    // toast.
                    if (retcode == 0) {
                        JSONObject retdata = response.getJSONObject("retdata");
                        JSONArray array = retdata.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            m_arrCategory.add(CategoryModel.decodeFromJSON(array.getJSONObject(i)));
                        }
                    } else {
                        Toast.makeText(CommunityCreateActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int code) {
                return true;
            }
        });
        httpHP.get_category_list();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back: finish(); break;
            case R.id.iv_photo:
                // Both choices hand off to SelectPhotoManager; the chosen image comes back later
                // through onActivityResult, not here.
                showListAlert(null, new CharSequence[]{"写真を撮る", "ギャラリーから選ぶ"}, new OnItemAlertClick() {
                    @Override
                    public void onClick(int index) {
                        if (index == 0) { // capture
                            m_photoManager.doTakePicture();
                        } else if (index == 1) { // select
                            m_photoManager.doPickPhotoFromGallery();
                        }
                    }
                });
                break;
            case R.id.tv_category:
                ArrayList<String> arrName = new ArrayList<>();
                // Names are added in m_arrCategory order so a position in the dialog maps straight
                // back to a category. If the list has not loaded yet, the dialog opens empty.
                for (int i = 0; i < m_arrCategory.size(); i++) arrName.add(m_arrCategory.get(i).f_community_category_name);
                new SelectRadioDialog(this, arrName, category_id, new SelectRadioDialog.OnSelectRadio() {
                    @Override
                    public void select(int num) {
                        // The code treats num as one-based: num 1 selects m_arrCategory index 0,
                        // which is why category_id 0 can mean nothing is selected.
                        category_id = num;
                        tvCategory.setText(m_arrCategory.get(category_id - 1).f_community_category_name);
                    }
                }).show();
                break;
            case R.id.tv_create:
                // All three inputs are required; a missing photo, empty name or category_id of 0
                // stops here with a toast, and no request is sent.
                if (!photoSelected || edtName.getText().toString().isEmpty() || category_id == 0) {
                    Toast.makeText(this, "項目を全て埋めてください", Toast.LENGTH_LONG).show();
                    return;
                }

                create_community();
                break;
        }
    }

    /**
     * Sends the name, the one-based category_id and the cropped photo path. This is reached only
     * after the checks in onClick pass, so m_strUserPhoto is non-null.
     */
    private void create_community() {
        showProgress(null);
        HttpRequestHelper httpHP = HttpRequestHelper.getInstance();
        httpHP.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode == 0) {
                        // Tells the caller that a community was created, then closes this screen.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(CommunityCreateActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int code) {
                return true;
            }
        });
        httpHP.create_community(edtName.getText().toString(), category_id, m_strUserPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request codes used by SelectPhotoManager
        if (requestCode == SelectPhotoManager.PICK_FROM_CAMERA
                || requestCode == SelectPhotoManager.PICK_FROM_GALLERY
                || requestCode == SelectPhotoManager.REQUEST_CAMERA_PERMISSION)
        {
            m_photoManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // Registers the cropped file with the media store as a JPEG so it shows up in
                // other apps' image listings.
                MediaScannerConnection.scanFile(this,
                        new String[]{resultUri.getPath()},
                        new String[]{"image/jpeg"}
                        , null);
                m_strUserPhoto = resultUri.getPath();
                photoSelected = true;
                // Converts the file path into a content URI through the app's FileProvider, whose
                // authority is the package name plus ".provider", and gives that URI to the image
                // loader.
                String showingImgPath = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(m_strUserPhoto)).toString();
                m_imageLoader.displayImage(showingImgPath, ivPhoto, Constant.display_option);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "写真を切り抜けませんでした", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
