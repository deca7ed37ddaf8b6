/*
 * Screen for writing a new post under a tag, or for editing an existing post passed as the "hvo"
 * extra, with up to 2000 characters of text and up to nine images. Image paths are kept as tags on
 * the views in imageContainer, and the add button, which has no tag, stays the last child. With
 * images selected, Publish first requests an upload token (request type 1). The reply splits
 * remote URLs from local files, compressPictures scales the local files on a background thread,
 * and uploadPictures sends them. submitPost then saves the post (type 2). On success the screen
 * broadcasts the action that HoneyTopicActivity listens for, and finishes.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.HoneyVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BatchImageUploader;
import unnamed.DimenUtil;
import unnamed.ImagePicker;
import unnamed.NetworkRequest;
import unnamed.StringUtil;
import unnamed.TextCounter;

/**
 * 新建蜂蜜输入页面
 */
public class NewHoneyInputActivity extends BaseActivity {
	private EditText inputEdit;
	private AutoLineBreakLayout imageContainer;
	private ImagePicker imagePicker;
	private long tagId;
	/**
	 * URL list last passed to submitPost; it is echoed in the success broadcast.
	 */
	private ArrayList<String> picList;
	/**
	 * A non-null value means edit mode, which changes the endpoint and sends threadID instead of
	 * tagID.
	 */
	private HoneyVO editedHoney;
	private AsyncImgLoadEngine imageLoader;

	/**
	 * Set from the token reply; it is prefixed to each uploaded file's returned key to build a
	 * full URL.
	 */
	protected String hostUrl;
	private String uploadToken;
	private String bucketName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_honey_input);
		initViews();

		imageLoader = AsyncImgLoadEngine.getInstance(this);
	}

	private void initViews() {
		setNaviHeadTitle("新内容");
		setNaviRightButton("发布");

		imagePicker = new ImagePicker(this, false, new ImagePicker.ChooseResultHandler() {
			@Override
			public void onPathChosen(String choosedPath) {
				addImageItem(choosedPath);
			}

			@Override
			public void onPathsChosen(ArrayList<String> paths) {
				// A multi-pick result rebuilds the whole image row: the container is cleared down
				// to the add button, and then every returned path is added.
				addAddButton();
				for (int i = 0; i < paths.size(); i++) {
					addImageItem(paths.get(i));
				}

			}
		});
		imagePicker.setMaxCount(9);
		imagePicker.setMultiSelect(true);

		inputEdit = (EditText) findViewById(R.id.editInput);
		TextCounter.bind(inputEdit, (TextView) findViewById(R.id.leftText), 2000);
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from taking touch events while the user scrolls the
				// text. Returning false lets the EditText still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		imageContainer = (AutoLineBreakLayout) findViewById(R.id.imgContainer);
		addAddButton();

		loadEditData();
	}

	private void loadEditData() {
		// Defaults to -1 when no tag was passed.
		tagId = getIntent().getLongExtra("tagID", -1);

		editedHoney = (HoneyVO) getIntent().getSerializableExtra("hvo");
		if (editedHoney != null) {
			inputEdit.setText(editedHoney.content);

			if (editedHoney.picList != null) {
				for (int i = 0; i < editedHoney.picList.size(); i++) {
					addImageItem(editedHoney.picList.get(i));
				}
			}
		}
	}

	/**
	 * Only image items carry a tag, so the add button is skipped and the list holds exactly the
	 * chosen paths, in display order.
	 */
	private ArrayList<String> getSelectedPaths() {
		ArrayList<String> list = new ArrayList<String>();

		int count = imageContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			if (imageContainer.getChildAt(i).getTag() != null) {
				list.add((String) imageContainer.getChildAt(i).getTag());
			}
		}

		return list;
	}

	private void addAddButton() {

		// Every image item is dropped here, so callers must add them again afterwards.
		imageContainer.removeAllViews();

		View v = getLayoutInflater().inflate(R.layout.layout_image_item, null);
		// Fixed id used by addImageItem to find this button and show or hide it.
		v.setId(0x123456);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The child count includes the add button, so the limit trips at ten children,
				// which is nine images plus the button.
				if (imageContainer.getChildCount() > 9) {
					showToast("最多只能上传9张照片");
					return;
				}
				// The picker receives the current paths, so it can show what is already chosen.
				imagePicker.setSelectedPaths(getSelectedPaths());
				imagePicker.showPickDialog();
			}
		});
		int size = DimenUtil.dpToPx(mApp, 74);
		AutoLineBreakLayout.LabelLayoutParams lp = new AutoLineBreakLayout.LabelLayoutParams(size, size, 0, 0);
		imageContainer.addView(v, lp);
	}

	protected void addImageItem(String choosedPath) {
		final View v = getLayoutInflater().inflate(R.layout.layout_image_item, null);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		v.setTag(choosedPath);

		int size = DimenUtil.dpToPx(mApp, 70);
		AutoLineBreakLayout.LabelLayoutParams lp = new AutoLineBreakLayout.LabelLayoutParams(size, size, 0, 0);
		// Index childCount - 1 inserts before the last child, so the add button stays at the end.
		// Example: with only the button present, the count is 1 and the image goes in at index 0.
		imageContainer.addView(v, imageContainer.getChildCount() - 1, lp);

		ImageView iv = (ImageView) v.findViewById(R.id.iv_img);
		// A path starting with "http" (which also covers "https") is an image already on the
		// server; any other path is read as a local file.
		if (choosedPath.startsWith("http") || choosedPath.startsWith("https")) {
			AsyncImgLoadEngine.getInstance(mApp).loadImage(choosedPath, iv, R.drawable.defaulthead, null);
		} else {
			AsyncImgLoadEngine.getInstance(mApp).loadLocalImage(Uri.fromFile(new File(choosedPath)), iv, R.drawable.defaulthead, null, true);
		}
		ImageButton btnDel = (ImageButton) v.findViewById(R.id.btn_del);
		btnDel.setVisibility(View.VISIBLE);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				imageContainer.removeView(v);
				// After a delete, the add button comes back once fewer than nine images remain.
				if (getSelectedPaths().size() < 9) {
					imageContainer.findViewById(0x123456).setVisibility(View.VISIBLE);
				}
			}
		});
		// 如果照片达到9张 隐藏添加按钮
		if (getSelectedPaths().size() >= 9) {
			imageContainer.findViewById(0x123456).setVisibility(View.GONE);
		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		String content = inputEdit.getText().toString();

		if (StringUtil.isEmpty(content)) {
			showToast("内容不能为空");
		} else {
			// Local or remote images need the token step first. With no images, the post is sent
			// with a null list, so no picList key is written.
			if (getSelectedPaths().size() > 0) {
                requestUploadToken();
            } else {
				submitPost((ArrayList<String>)null);
			}
		}
	}

	/**
	 * 申请图片上传凭证
	 */
	public void requestUploadToken() {
		showProgressBar();
		Bundle bundle;
		bundle = getParamsBundle();
		NetworkRequest request = new NetworkRequest(this);
		String url = host + "/v3/common/qiniu/token_find";
		Handler handler = getDefaultNetworkHandler();
		request.setCacheEnabled(false);
		// Request type 1 routes the token reply to case 1 of updateUi.
		request.get(url, 1, bundle, null, handler);
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url, Bundle param, String result, boolean isCache) {
		super.updateUi(baseResult, requestType, url, param, result, isCache);
		// A reply that cannot be parsed hides the progress bar and stops the flow for both request
		// types.
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
			hideProgressBar();
			return;
		}
		switch (requestType) {
			case 1:
				try {
					if (json.optInt("status") == 200) {
						uploadToken = json.optJSONObject("data").getString("token");
						bucketName = json.optJSONObject("data").optString("bucketName");
						hostUrl = json.optJSONObject("data").optString("hosturl");
						ArrayList<String> list = new ArrayList<String>();
						ArrayList<String> selectList = getSelectedPaths();
						final ArrayList<String> finalList = new ArrayList<String>();
						for (int i = 0; i < selectList.size(); i++) {
							String s = selectList.get(i);
							if (!s.startsWith("http") && !s.startsWith("https")) {
								list.add(s);
							} else {
								finalList.add(s);
							}
						}

						// If every image is already remote, the upload is skipped and the post is
						// saved directly.
						if (list.size() == 0) {
							submitPost(finalList);
						} else {
							compressPictures(list, finalList);
						}
					} else {
						hideProgressBar();
						showToast(json.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		case 2:
			// 编写帖子
			hideProgressBar();
                if (json.optInt("status") == 200) {
					// This action is the one HoneyTopicActivity registers for; its receiver
					// reloads page 1.
					Intent intent = new Intent(
                            "com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
					HoneyVO newHVO = new HoneyVO();
					newHVO.tagID = tagId;
					if (editedHoney != null) {
						newHVO.threadID = editedHoney.threadID;
					}
					newHVO.content = inputEdit.getText().toString();
					newHVO.picList = picList;
					intent.putExtra("hvo", newHVO);

					sendBroadcast(intent);
					finish();
				} else {
					showToast(json.optString("message"));
                }
				break;
		default:
			break;
		}
	}

	protected void submitPost(ArrayList<String> finalList) {
		String content = inputEdit.getText().toString();
		picList = finalList;
		showProgressBar();
		NetworkRequest request = new NetworkRequest(this);
		Bundle requestParam;
		String url;
		// New posts go to the post endpoint with tagID; edits go to the edit endpoint with the
		// thread's ID.
		if (editedHoney == null) {
			url = host + "/v3/find/savethreadpost";
		} else {
			url = host + "/v3/find/savethreadedit";
		}
		requestParam = getParamsBundle();
		JSONObject json = new JSONObject();
		try {
			if (editedHoney == null) {
				json.put("tagID", tagId);
			} else {
				json.put("threadID", editedHoney.threadID);
			}
			json.put("content", content);

			// A null list leaves picList out of the body; an empty list sends an empty array.
			if (finalList != null) {
				JSONArray jsonPics = new JSONArray();
				for (int i = 0; i < finalList.size(); i++) {
					jsonPics.put(finalList.get(i));
				}
				json.put("picList", jsonPics);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole body is one JSON string, and request type 2 routes the reply to case 2 of
		// updateUi.
		requestParam.putString("json_post_body", json.toString());
		request.post(url, 2, requestParam, null, getDefaultNetworkHandler());
	}

	/**
	 * 将所有文件进行一次压缩
	 */
	private void compressPictures(final ArrayList<String> needUploadList, final ArrayList<String> noNeedUploadList) {
		// Created on the calling thread with no explicit looper, so its messages are handled on
		// that thread and not on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == 1) {// 成功压缩
						ArrayList<String> fixedPathList = (ArrayList<String>) msg.obj;
						uploadPictures(fixedPathList, noNeedUploadList);
					} else {
						showProgressBar();
					}
				}
			}
		};
		final ArrayList<String> fixedPathList = new ArrayList<String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first message (what 0) only shows the progress bar before the work starts.
				Message msg = new Message();
				msg.obj = fixedPathList;
				msg.what = 0;
				handler.sendMessage(msg);
				for (int i = 0; i < needUploadList.size(); i++) {
					String tag = needUploadList.get(i);
					try {
						AsyncImgLoadEngine.BitmapInfo bmpInfo;
						Bitmap bitmap;
						bmpInfo = imageLoader.new BitmapInfo();

						// Each file is decoded scaled to the screen size and saved under a name
						// taken from the current time. A file that fails to decode or save is
						// skipped, so fixedPathList can hold fewer paths than were given.
						bitmap = BitmapUtil.decodeScaledBitmap(NewHoneyInputActivity.this, Uri.fromFile(new File(tag)), getMyApplication().getScreenWidth(), getMyApplication()
								.getScreenHeight(), bmpInfo);
						if (bitmap != null) {
							String path;
							path = BitmapUtil.saveBitmap(bitmap, "" + System.currentTimeMillis());
							fixedPathList.add(path);
							bitmap.recycle();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The message with what 1 hands the compressed paths to uploadPictures on the
				// handler's thread.
				Message msg1 = new Message();
				msg1.obj = fixedPathList;
				msg1.what = 1;
				handler.sendMessage(msg1);
			}
		}).start();
	}

	/**
	 * 上传所有图片 To 七牛服务器
	 * 
	 * @param fixedPathList
	 */
	protected void uploadPictures(ArrayList<String> fixedPathList, final ArrayList<String> noNeedUploadList) {
		ArrayList<Uri> list = new ArrayList<Uri>();
		for (int i = 0; i < fixedPathList.size(); i++) {
			list.add(Uri.fromFile(new File(fixedPathList.get(i))));
		}
		final ArrayList<String> finalList = new ArrayList<String>();
		BatchImageUploader client = new BatchImageUploader(this, list, new BatchImageUploader.UploadListener() {
			@Override
			public void onItemUploaded() {
			}

			@Override
			public void onItemStart() {
				System.out.println("");
			}

			@Override
			public void onAllUploaded(ArrayList<String> urlList) {
				// Existing remote URLs come first in the final list, followed by the newly
				// uploaded ones.
				if (noNeedUploadList != null) {
					finalList.addAll(noNeedUploadList);
				}
				if (urlList.size() > 0) {
					for (int j = 0; j < urlList.size(); j++) {
						// Each returned key is appended to hostUrl to form the stored URL.
						finalList.add(hostUrl + urlList.get(j));
					}
					submitPost(finalList);
				} else {
					hideProgressBar();
				}
			}

			@Override
			public void onItemFailed(Uri uri) {
				// A failed item hides the progress bar and does not submit the post.
				hideProgressBar();
			}
		}, uploadToken);
		client.startUpload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards camera and gallery results to the picker, which then calls the choose handler
		// set in initViews.
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imagePicker.release();
	}
}
