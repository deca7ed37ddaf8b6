/*
 * Lets an activity get an image path from the camera, the system gallery or an in-app multi-select
 * album screen, and can pass it through a crop screen first. The three-argument constructor runs
 * init, which reads the dialog options, picks a storage directory, creates temp files and
 * registers an album broadcast receiver. That receiver sends its selections straight to the
 * handler's onPathsChosen. showPickDialog launches the chosen source, and the hosting activity
 * must forward its onActivityResult here. There, request codes 257 (camera), 259 (gallery) and 258
 * (crop) route the result to startCrop or deliverResult, and release unregisters the receiver.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.AlbumListActivity;
import com.galravo.enjoystudy.activity.CropViewActivity;
import com.galravo.enjoystudy.base.AlbumBroadcastReceiver;
import com.galravo.enjoystudy.base.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * It's a tool class for image picking.
 * 
 */
public class ImagePicker {

    /**
     * Created and registered in init; release is the only place it is unregistered.
     */
    private AlbumBroadcastReceiver albumReceiver;
    private ChooseResultHandler chooseResultHandler;
    BaseActivity activity;
    private String[] pickOptions;
    private boolean needCrop;
    /**
     * Target the camera writes into when storage is available; saveBitmap also writes the
     * thumbnail bitmap here.
     */
    private File photoFile;
    /**
     * Output path handed to the crop screen and read back on request code 258; it is replaced by a
     * new temp file on each dialog choice when cropping, and again in startCamera.
     */
    private File cropFile;
    private File imageDir;
    private File baseDir;
    /**
     * Sent to the album list screen as select_max_count, so with the default of 1 only a single
     * image can be picked there.
     */
    private int maxCount = 1;
    private ArrayList<String> selectedPaths;
    private boolean allowMultiSelect = false;

    /**
     * Return the selected path.
     */
    public interface ChooseResultHandler {

        void onPathChosen(String path);

        void onPathsChosen(ArrayList<String> selectedPaths);
    }

    /**
     * Skips init, so activity, options, directories, temp files and the receiver all stay unset;
     * only the three-argument constructor prepares the picker.
     */
    public ImagePicker() {

    }

    /**
     * activity must be assigned before init runs, because init reads resources and directories
     * from it.
     */
    public ImagePicker(BaseActivity baseActivity, boolean isNeedCrop, ChooseResultHandler iHandleChooseResult) {
        this.activity = baseActivity;
        this.chooseResultHandler = iHandleChooseResult;
        this.needCrop = isNeedCrop;
        init();
    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    /**
     * The Boolean is unboxed here, so passing null throws NullPointerException.
     */
    public void setMultiSelect(Boolean b) {
        allowMultiSelect = b;
    }

    /**
     * !!!please make sure the list's size not exceed maxCount
     * @param list
     */
    public void setSelectedPaths(List<String> list) {
        // The list must really be an ArrayList or the cast throws ClassCastException; it is stored
        // by reference and sent to the album screen as select_paths.
        selectedPaths = (ArrayList<String>) list;
    }

    private void init() {

        // The click listener treats index 0 as the camera and index 1 as the gallery, so the array
        // order must match.
        pickOptions = activity.getResources().getStringArray(R.array.photoSelectList);
        selectedPaths = new ArrayList<String>();
        if (AppInfoUtil.isSdcardAvailable()) {
            // 判断是否有外部存储装置sdcard
            baseDir = activity.getExternalFilesDir(null);
        } else {
            // Falls back to internal app storage when no external storage is mounted.
            baseDir = activity.getFilesDir();
        }
        imageDir = new File(baseDir + "/img");
        if (!imageDir.exists())
            imageDir.mkdirs();

        try {
            // If either creation throws, the field stays null or keeps its old value; startCamera
            // checks photoFile for null before using it.
            photoFile = File.createTempFile("phone", ".jpg", imageDir);
            cropFile = File.createTempFile("crop", ".jpg", imageDir);

        } catch (IOException e) {
            e.printStackTrace();

        }

        albumReceiver = new AlbumBroadcastReceiver(activity);
        albumReceiver.register();
        // Multi-select results arrive through this broadcast listener, not through
        // onActivityResult, and go to onPathsChosen without any crop step.
        albumReceiver.setListener(new AlbumBroadcastReceiver.AlbumSelectedListener() {

            @Override
            public void onPathsSelected(ArrayList<String> paths) {
                if (chooseResultHandler != null)
                    chooseResultHandler.onPathsChosen(paths);
            }
        });
    }

    public void release() {
        if (albumReceiver != null) {
            albumReceiver.unregister();
        }
    }

    // show a pick window.
    public void showPickDialog() {
        // The dialog is shown with an empty title, and each option row calls onClickListener.
        DialogUtils.showListDialog(activity, pickOptions, "", onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The dialog is stored under tag_first and the option index under the view's default
            // tag.
            Dialog dlg = (Dialog) v.getTag(R.id.tag_first);
            dlg.dismiss();
            int idx = (Integer) v.getTag();
            switch (idx) {
            case 0:// 相机
                if (needCrop) {

                    try {
                        // A timestamp prefix gives each pick its own crop output file.
                        cropFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", imageDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // When storage is available, startCamera replaces cropFile again with a "crop"
                // temp file.
                startCamera();
                break;
            case 1:// 图库
                if (needCrop) {
                    try {
                        cropFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", imageDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // With multi-select on, the result comes back via the broadcast receiver;
                // otherwise it comes back as request 259.
                if (allowMultiSelect)
                    startAlbumList();
                else
                    startSystemPicker();

                break;
            }

        }
    };

    // 启动本地的拾取图片的应用
    public void startAlbumList() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumListActivity.class);
        intent.putExtra("select_max_count", maxCount);
        intent.putExtra("select_paths", selectedPaths);
        // Started with startActivity, not for a result, so no request code reaches
        // onActivityResult from this screen.
        activity.startActivity(intent);
    }

    // 启动本地的拾取图片的应用
    public void startSystemPicker() {
        Intent mIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false, the gallery returns a URI in getData rather than a bitmap in the
        // extras.
        mIntent.putExtra("return-data", false);// data的Extras为空
        activity.startActivityForResult(mIntent, 259);
    }

    // 启动系统相机拍照
    private void startCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相
        // With storage, the camera writes the full image to photoFile through EXTRA_OUTPUT.
        // Without it, no output is set and onActivityResult reads a bitmap from the "data" extra
        // instead.
        if (AppInfoUtil.isSdcardAvailable()) {
            try {
                photoFile = File.createTempFile("phone", ".jpg", imageDir);
                cropFile = File.createTempFile("crop", ".jpg", imageDir);
            } catch (IOException e) {
                e.printStackTrace();

            }
            if (photoFile == null) {
                activity.showToast("无法使用相机拍张功能");
                return;
            }
            TemplateLogger.error("", photoFile.getAbsolutePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)); // 指定图片输出地址
        }

        try {
            activity.startActivityForResult(intent, 257);
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToast("无法使用相机拍张功能");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return without any callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 257:// 当选择拍照时调用

            if (needCrop) {
                if (AppInfoUtil.isSdcardAvailable()) {

                    startCrop(photoFile.getPath(), cropFile.getPath());

                }

                else {
                    // Without storage there is no photoFile output, so the bitmap extra is first
                    // saved to disk to get a path for cropping.
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    startCrop(saveBitmap(bm), cropFile.getPath());
                }
            } else if (AppInfoUtil.isSdcardAvailable()) {
                deliverResult(photoFile.getPath());
            } else {
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                deliverResult(saveBitmap(bm));
            }

            break;

        case 259: // 直接从相册获取

            String pathChoosed = null;
            System.out.println("data   " + data);
            // A URI in getData is preferred; otherwise the action string is parsed as a URI and
            // its path is used.
            if (data.getData() != null)
                pathChoosed = getPathFromUri(data.getData());
            else if (data.getAction() != null) {
                pathChoosed = Uri.parse(data.getAction()).getPath();
            }

            // pathChoosed can be null here, for example with an unknown URI scheme; startCrop then
            // does nothing and deliverResult throws.
            if (needCrop)
                startCrop(pathChoosed, cropFile.getPath());
            else {
                deliverResult(pathChoosed);
            }

            break;

        case 258:// 剪切完成
            // The crop screen has written to cropFile, so its absolute path is the result.
            deliverResult(cropFile.getAbsolutePath());
            break;

        default:
            break;
        }

    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into photoFile and returns its absolute path,
     * or null when bm is null or the write fails.
     */
    public String saveBitmap(Bitmap bm) {

        // 将拍照返回的图片保存在photoFile

        String pathChoosed = null;
        if (bm != null) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(photoFile);
                bos = new BufferedOutputStream(fos);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                fos.close();

                pathChoosed = photoFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bos != null)
                        bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pathChoosed;
    }

    private void deliverResult(String pathChoosed) {
        // A null handler or path is reported as NullPointerException instead of being passed on to
        // the handler.
        if (chooseResultHandler == null || pathChoosed == null) {
            throw new NullPointerException("handleChooseResult || pathChoosed is null");
        }
        chooseResultHandler.onPathChosen(pathChoosed);
    }

    private String getPathFromUri(Uri selectedImageUri) {

        String path = null; // The path name to return.
        // content URIs are resolved by querying the DATA column and reading the first row; a null
        // cursor or an empty result yields null.
        if ("content".equals(selectedImageUri.getScheme())) {
            // content:// 方式，使用ContentProvider进行查询。
            Cursor cursor = activity.getContentResolver().query(selectedImageUri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor == null) {
                return path;
            }
            try {

                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);

                }
            } catch (Exception e) {
                TemplateLogger.error("getAlbumChoosedImgPath", e.getMessage());
                return null;
            } finally {
                cursor.close();
            }
        } else if ("file".equals(selectedImageUri.getScheme())) {
            // file URIs already hold the path; any other scheme returns null.
            path = selectedImageUri.getPath();
        }
        return path;
    }

    protected void startCrop(String pathChoosedFile, String pathOutputFile) {
        // Does nothing when either path is null; otherwise the crop screen reports back with
        // request code 258.
        if (null != pathChoosedFile && null != pathOutputFile) {
            activity.startActivityForResult(new Intent(activity, CropViewActivity.class).putExtra("pathImg", pathChoosedFile)
                    .putExtra("saveCropImgPath", pathOutputFile), 258);
        }
    }

}
