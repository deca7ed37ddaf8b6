/*
 * Shows the student's profile from the MineVO passed in the launching intent and lets the user
 * change each field. Name, grade, region, address and school are edited in other activities
 * started for a result, and the returned text is shown and broadcast with
 * intent.action.update_userdata. Avatar and gender are saved from this screen. For the avatar, the
 * chosen photo path is kept, an upload token is requested, the photo is uploaded, and the
 * resulting URL is posted to the server. Gender is posted directly. Every network reply arrives in
 * updateUi, keyed by request type (2 token, 1 avatar, 100 gender), and reads fields that earlier
 * steps set.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.MineVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BatchImageUploader;
import unnamed.ImagePicker;
import unnamed.NetworkRequest;
import unnamed.StorageDirs;
import unnamed.StringUtil;
import unnamed.TemplateLogger;

public class DataSettingActivity extends BaseActivity {
    private TextView sexText;
    private RoundAngleImageView avatarView;
    public AsyncImgLoadEngine imageLoader;
    private TextView nameText;
    private TextView gradeText;
    private TextView regionText;
    private TextView locationText;
    private TextView schoolText;
    /**
     * Looked up in onCreate with the same view id as avatarView; after a successful avatar save,
     * the new image is loaded into this reference.
     */
    private ImageView iconView;
    private MineVO mineInfo;
    /**
     * Set to "1" or "2" by the gender dialog just before saveStudentField(100). updateUi reads it
     * again to broadcast the value and pick the label, so it must keep that value while the
     * request is in flight.
     */
    private String genderValue;

    private String bucketName;
    /**
     * Built as hosturl plus the first uploaded path once the upload finishes. It is sent as the
     * headpic value and loaded into iconView when the save succeeds.
     */
    private String uploadedHeadUrl;
    /**
     * Path handed back by the picker. The token reply uploads the file at this path, so it must be
     * set before requestUploadToken runs.
     */
    private String localPhotoPath;
    private ImagePicker imagePicker;
    /**
     * Where the system crop screen is asked to write its output. It is static, so the value is
     * shared by every instance of this activity.
     */
    private static String cropOutputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_setting);
        // initViews must run before bindData, because bindData reads mineInfo and the views that
        // initViews sets.
        initViews();
        bindData();
        initEvents();

        iconView = (ImageView) findViewById(R.id.iv_icon);

        // The single-path callback starts the avatar chain. onActivityResult forwards every result
        // to this picker so it can complete its own picks.
        imagePicker = new ImagePicker(this, true, new ImagePicker.ChooseResultHandler() {
            @Override
            public void onPathsChosen(ArrayList<String> paths) {

            }

            @Override
            public void onPathChosen(String path) {
                try {
                    localPhotoPath = path;
                    // The token reply, request type 2, is what uploads localPhotoPath.
                    requestUploadToken();
                } catch (OutOfMemoryError e) {

                }
            }
        });
    }

    //请求七牛token
    public void requestUploadToken() {
        // The reply comes back as request type 2. updateUi takes the token, bucketName and hosturl
        // from its data object and starts the upload; no dialog is shown for this request.
        Bundle params = getParamsBundle();
        String url = host + "/v3/common/qiniu/token";
        NetworkRequest networkRequest = new NetworkRequest(this);
        Handler handler = getDefaultNetworkHandler();
        networkRequest.setShowDialog(false);
        networkRequest.get(url, 2, params, null, handler);
    }


    private void initViews() {
        // The launching intent must carry a MineVO under "Mine", because bindData dereferences it
        // without a null check.
        mineInfo = (MineVO) getIntent().getSerializableExtra("Mine");
        imageLoader = AsyncImgLoadEngine.getInstance(this);

        setNaviHeadTitle("资料设置");

        sexText = (TextView) findViewById(R.id.tv_sex);
        avatarView = (RoundAngleImageView) findViewById(R.id.iv_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        regionText = (TextView) findViewById(R.id.tv_region);
        locationText = (TextView) findViewById(R.id.tv_location);
        schoolText = (TextView) findViewById(R.id.tv_school);
    }


    private void bindData() {
        imageLoader.loadImage(mineInfo.headPic, avatarView, R.drawable.default_avatar, null);
        nameText.setText(mineInfo.studentName);
        gradeText.setText(mineInfo.gradeName);
        // Gender code 1 shows 男 and 2 shows 女; any other value leaves the label as the layout
        // defines it.
        if (mineInfo.gender == 1) {
            sexText.setText("男");
        } else if (mineInfo.gender == 2) {
            sexText.setText("女");
        }
        regionText.setText(mineInfo.city);
        locationText.setText(mineInfo.address);
        schoolText.setText(mineInfo.school);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A path under select_photo is checked with isSuitableAvatar. An image that fails the
        // check is decoded and shown directly, while one that passes is sent to the system crop
        // screen. With no path, nothing changes.
        String selectPhontUrl = intent.getStringExtra("select_photo");
        if (!StringUtil.isEmpty(selectPhontUrl)) {
            if (!isSuitableAvatar(BitmapFactory.decodeFile(selectPhontUrl))) {
                //图片不合适，直接显示
                avatarView.setImageBitmap(BitmapFactory.decodeFile(selectPhontUrl));
            } else {
                //开启系统裁剪
                startCrop(Uri.fromFile(new File(selectPhontUrl)));
            }
        }
    }

    private void initEvents() {

    }

    // 头像
    public void onSettingHeaderClick(View v) {
        // The chosen image comes back through onPathChosen, which is set up in onCreate.
        imagePicker.showPickDialog();
    }

    // 性别
    public void onUpdateGenderClick(View v) {
        // Opens a bottom-anchored dialog as wide as the screen. Each gender choice dismisses it,
        // stores "1" or "2" in genderValue, and posts the value as request type 100.
        final Dialog sexDialog = new Dialog(this, R.style.CustomDialogWhiteBg);
        sexDialog.setContentView(R.layout.dialog_sex);
        sexDialog.findViewById(R.id.tv_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sexDialog.dismiss();
                genderValue = "1";
                saveStudentField(100);
            }
        });
        sexDialog.findViewById(R.id.tv_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sexDialog.dismiss();
                genderValue = "2";
                saveStudentField(100);
            }
        });
        sexDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sexDialog.dismiss();
            }
        });
        Window window = sexDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = mScreenWidth;
        window.setAttributes(lp);
        sexDialog.show();
    }

    // 姓名
    public void onSettingNameClick(View v) {
        Intent intent = new Intent(this, UpdateNameActivity.class);
        intent.putExtra("username", nameText.getText().toString());
        // Uses request code 5, which onActivityResult maps to the name label and broadcast
        // send_type 2.
        startActivityForResult(intent, 5);
    }

    // 年级
    public void onSettingGradeClick(View v) {
        // Uses request code 1, mapped to the grade label and send_type 3. The current region is
        // passed along with the grade.
        Intent intent = new Intent(this, SettingSelectGradeAndCityActivity.class);
        intent.putExtra("selectType", "grade");
        intent.putExtra("selectContent", gradeText.getText().toString().trim());
        intent.putExtra("city", regionText.getText().toString().trim());
        startActivityForResult(intent, 1);
    }

    // 地区
    public void onSettingRegionClick(View v) {
        // Uses request code 2, mapped to the region label and send_type 4.
        Intent intent = new Intent(this, SettingSelectGradeAndCityActivity.class);
        intent.putExtra("selectType", "city");
        intent.putExtra("selectContent", regionText.getText().toString().trim());
        startActivityForResult(intent, 2);
    }

    // 地址
    public void onSettingLocationClick(View v) {
        // Opens the same screen as the school editor, which tells the two apart by inputType.
        // Request code 3 maps to the location label and send_type 5.
        Intent intent = new Intent(this, SettingLocationAndSchoolActivity.class);
        intent.putExtra("inputType", "location");
        intent.putExtra("content", locationText.getText().toString().trim());
        startActivityForResult(intent, 3);
    }

    // 学校
    public void onSettingSchoolClick(View v) {
        // Uses request code 4, mapped to the school label and send_type 6.
        Intent intent = new Intent(this, SettingLocationAndSchoolActivity.class);
        intent.putExtra("inputType", "school");
        intent.putExtra("content", schoolText.getText().toString().trim());
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker sees every result first, whatever the request code, so it can finish the
        // picks it started.
        imagePicker.onActivityResult(requestCode, resultCode, data);

        // Only the result code 10000 with data counts as an edit, and the new text comes back
        // under contentText. Each request code updates one label and broadcasts it. For example,
        // request code 1 sets gradeText and sends send_type 3 with the same text.
        if (resultCode == 10000 && data != null) {
            String content = data.getStringExtra("contentText");
            switch (requestCode) {
                case 1:
                    // 年级
                    gradeText.setText(content);
                    sendBroadcast(new Intent("intent.action.update_userdata")
                            .putExtra("content", content).putExtra("send_type", 3));
                    break;
                case 2:
                    // 地区
                    regionText.setText(content);
                    sendBroadcast(new Intent("intent.action.update_userdata")
                            .putExtra("content", content).putExtra("send_type", 4));
                    break;
                case 3:
                    // 地址
                    locationText.setText(content);
                    sendBroadcast(new Intent("intent.action.update_userdata")
                            .putExtra("content", content).putExtra("send_type", 5));
                    break;
                case 4:
                    // 学校
                    schoolText.setText(content);
                    sendBroadcast(new Intent("intent.action.update_userdata")
                            .putExtra("content", content).putExtra("send_type", 6));
                    break;
                case 5:
                    // 姓名
                    nameText.setText(content);
                    sendBroadcast(new Intent("intent.action.update_userdata")
                            .putExtra("content", content).putExtra("send_type", 2));
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 图片是否合适
     */
    public boolean isSuitableAvatar(Bitmap bmp) {
        // Requires a decoded bitmap with at least one side of 50 px or more, and each side divided
        // by the other, in integer division, at most 7. For 350x50, 350/50 = 7 passes; for 400x50,
        // 400/50 = 8 fails; 399x50 also gives 7 and passes because the remainder is dropped.
        return (bmp != null && (bmp.getWidth() >= 50 || bmp.getHeight() >= 50) &&
                (bmp.getWidth() / bmp.getHeight() <= 7) && (bmp.getHeight() / bmp.getWidth() <= 7));
    }

    private void startCrop(Uri uri) {
        // Calls the system crop action with a 1:1 aspect ratio and 100x100 output. The result is
        // written to cropOutputPath and also asked for in the result data, with face detection
        // off, under request code 11.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        long timestamp = System.currentTimeMillis();
        // The file name is the current time in milliseconds, so a timestamp of 1000 gives
        // externalDir followed by /xzone/1000.jpg.
        cropOutputPath = StorageDirs.externalDir + "/xzone/" + timestamp + ".jpg";
        uri = Uri.fromFile(new File(cropOutputPath));
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        // 系统裁剪界面出来了
        startActivityForResult(intent, 11);
    }

    /**
     * Posts one profile field to savestudentinfo. Type 1 sends headpic with uploadedHeadUrl, and
     * type 100 sends gender with genderValue. The same number is the request type that updateUi
     * switches on; any other type sends nothing.
     */
    protected void saveStudentField(int getNetWorkContentType) {
        String url = "";
        NetworkRequest networkRequest = new NetworkRequest(this);
        Bundle params = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (getNetWorkContentType) {
            case 1: //修改头像
                url = host + "/v3/student/user/savestudentinfo";
                params.putString("json_prefixsaveType", "headpic");
                params.putString("json_prefixsaveValue", uploadedHeadUrl);
                networkRequest.setShowDialog(false);
                networkRequest.post(url, getNetWorkContentType, params, null, handler);
                break;
            case 100: //修改性别
                url = host + "/v3/student/user/savestudentinfo";
                params.putString("json_prefixsaveType", "gender");
                params.putString("json_prefixsaveValue", genderValue);
                networkRequest.setShowDialog(false);
                networkRequest.post(url, getNetWorkContentType, params, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(final BaseResult baseResult, final int getNetWorkContentType,
                            String url, Bundle bundle, final String jsonResult, boolean loadingFromCache) {
        // Every reply is parsed as JSON. If parsing fails, the error is printed and none of the
        // cases below run.
        super.updateUi(baseResult, getNetWorkContentType, url, bundle, jsonResult, loadingFromCache);

        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            switch (getNetWorkContentType) {
                case 100: //修改性别
                    hideProgressBar();
                    // Status 200 means the gender was saved, so it is broadcast as send_type 7 and
                    // the label is set from genderValue. Any other status shows the server's
                    // message.
                    if (jsonObject.optInt("status") == 200) {
                        sendBroadcast(new Intent("intent.action.update_userdata")
                                .putExtra("content", genderValue).putExtra("send_type", 7));
                        sexText.setText(genderValue.equals("1") ? "男" : "女");
                    } else {
                        showToast(jsonObject.optString("message"));
                    }
                    break;
                case 1: //修改头像
                    hideProgressBar();
                    if (jsonObject.optInt("status") == 200) {
                        // On success, the new URL is loaded into iconView and broadcast as
                        // send_type 1.
                        AsyncImgLoadEngine.getInstance(this).loadImage(uploadedHeadUrl, iconView, R.drawable.default_avatar, null);
                        sendBroadcast(new Intent("intent.action.update_userdata")
                                .putExtra("content", uploadedHeadUrl).putExtra("send_type", 1));
                    } else {
                        showToast(jsonObject.optString("message"));
                    }
                    break;
                case 2: //获取到七牛token
                    try {
                        if (jsonObject.optInt("status") == 200) {
                            // getString throws if token is missing, and the inner catch prints
                            // that. bucketName and hosturl are read with optString, which does not
                            // throw for missing keys.
                            String loaderToken = jsonObject.optJSONObject("data").getString("token");
                            bucketName = jsonObject.optJSONObject("data").optString("bucketName");
                            final String hosturl=jsonObject.optJSONObject("data").optString("hosturl");
                            // The upload list holds a single item, the local photo.
                            ArrayList<Uri> uploadList = new ArrayList<Uri>();
                            uploadList.add(Uri.fromFile(new File(localPhotoPath)));
                            BatchImageUploader mBatchImageUploader = new BatchImageUploader(this, uploadList, new BatchImageUploader
                                    .UploadListener() {
                                @Override
                                public void onItemStart() {
                                    System.out.println("");
                                }
                                @Override
                                public void onItemUploaded() {
                                }
                                @Override
                                public void onAllUploaded(ArrayList<String> pathList) {
                                    if (pathList.size() > 0) {

                                        // The first returned path is appended to hosturl to give
                                        // the stored URL. It is also written to the app's user
                                        // info before the save request is sent. An empty list does
                                        // nothing.
                                        uploadedHeadUrl = hosturl + pathList.get(0);
                                        TemplateLogger.info("onUploadFinshed", uploadedHeadUrl);
                                        MyApplication.getInstance().getUserInfo().headIcon = uploadedHeadUrl;
                                        saveStudentField(1);
                                    }
                                }

                                @Override
                                public void onItemFailed(Uri uri) {
                                    // A failed item only hides the progress bar; no save request
                                    // is sent.
                                    hideProgressBar();
                                }
                            }, loaderToken);
                            // This bar stays up until the save reply (type 1) or a failed item
                            // hides it.
                            showProgressBar("正在上传，请稍候...", 2);
                            mBatchImageUploader.startUpload();
                        } else {
                            showToast(jsonObject.optString("message"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
