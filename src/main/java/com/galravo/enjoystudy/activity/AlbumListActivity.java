/*
 * Lets the user pick up to a maximum number of images from the device's media store, grouped by
 * folder. onCreate reads the limit and any already-chosen paths, and loadPhotos builds the folder
 * map once. The screen then swaps between a folder list and a thumbnail grid by replacing the
 * content view. Selection state is kept in step in two places: each PhotoVO's bSelected flag and
 * the shared selectedPaths list. Pressing finish broadcasts selectedPaths and closes; leaving from
 * the folder list closes without a broadcast.
 */
package com.galravo.enjoystudy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.PhotoFolderVO;
import com.galravo.enjoystudy.vo.PhotoVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.PhotoFolderAdapter;
import unnamed.PhotoThumbAdapter;

/**
 * 相册：先列出手机里的图片文件夹，点开一个文件夹后多选图片。完成时把全部已选路径
 * （含进入前已选的）用 AlbumBroadcastReceiver 的广播发回 ImagePicker。
 * extras: select_max_count（最多选几张），select_paths（已选的路径）
 */
public class AlbumListActivity extends BaseActivity {
	/**
	 * Action of the broadcast sent on finish; a receiver must register for exactly this value.
	 */
	private static final String ACTION_ALBUM_SELECTED = "com.galravo.enjoystudy.base.activity.AlbumBroadcastReceiver";

	private int maxCount;
	private ArrayList<String> selectedPaths;
	/**
	 * Keyed by bucket display name, so two directories with the same name share one entry.
	 * Insertion order is kept, so folders appear in the order their newest image was met.
	 */
	private LinkedHashMap<String, PhotoFolderVO> folders = new LinkedHashMap<String, PhotoFolderVO>();
	/**
	 * Null while the folder list is shown and set while a grid is shown; back handling uses it to
	 * tell the two modes apart.
	 */
	private PhotoFolderVO currentFolder;
	private PhotoThumbAdapter thumbAdapter;
	private Button finishButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 1 when the extra is missing, which makes the picker single-choice.
		maxCount = getIntent().getIntExtra("select_max_count", 1);
		selectedPaths = getIntent().getStringArrayListExtra("select_paths");
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<String>();
		}
		loadPhotos();
		showFolders();
	}

	/**
	 * 按文件夹收集媒体库中的图片，新图在前
	 */
	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the map empty, so an empty folder list is shown.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			String folderName = cursor.getString(1);
			PhotoFolderVO folder = folders.get(folderName);
			if (folder == null) {
				folder = new PhotoFolderVO();
				folder.folder_name = folderName;
				folders.put(folderName, folder);
			}
			PhotoVO photo = new PhotoVO();
			photo.original_url = path;
			// Paths passed in as already selected start out ticked, and they count against
			// maxCount.
			photo.bSelected = selectedPaths.contains(path);
			folder.photoList.add(photo);
		}
		cursor.close();
	}

	private void showFolders() {
		currentFolder = null;
		// The layout is replaced on every switch, so the list view and adapter are rebuilt from
		// the folder map each time.
		setContentView(R.layout.activity_photo_folder_list);
		setNaviHeadTitle("相册");
		ListView listView = (ListView) findViewById(R.id.listView);
		final PhotoFolderAdapter folderAdapter = new PhotoFolderAdapter(this, folders, listView);
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos((PhotoFolderVO) folderAdapter.getItem(position));
			}
		});
	}

	private void showPhotos(PhotoFolderVO folder) {
		currentFolder = folder;
		setContentView(R.layout.activity_photo_grid);
		setNaviHeadTitle(folder.folder_name);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		thumbAdapter = new PhotoThumbAdapter(this, folder.photoList, gridView);
		gridView.setAdapter(thumbAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				togglePhoto((PhotoVO) thumbAdapter.getItem(position));
			}
		});
		finishButton = (Button) findViewById(R.id.finishBtn);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends every selected path, including ones picked in other folders and ones
				// passed in, not just those in the current folder.
				sendBroadcast(new Intent(ACTION_ALBUM_SELECTED).putStringArrayListExtra("select_paths", selectedPaths));
				finish();
			}
		});
		updateFinishButton();
	}

	private void togglePhoto(PhotoVO photo) {
		if (photo.bSelected) {
			photo.bSelected = false;
			selectedPaths.remove(photo.original_url);
		} else if (selectedPaths.size() >= maxCount) {
			showToast("最多只能选择" + maxCount + "张图片");
			return;
		} else {
			photo.bSelected = true;
			selectedPaths.add(photo.original_url);
		}
		thumbAdapter.notifyDataSetChanged();
		updateFinishButton();
	}

	/**
	 * finishButton comes from the grid layout, so this is only reached from the grid, after
	 * showPhotos has looked it up.
	 */
	private void updateFinishButton() {
		finishButton.setText("完成(" + selectedPaths.size() + "/" + maxCount + ")");
	}

	/**
	 * 在图片页返回文件夹列表，在文件夹列表关闭相册（不发回选择）
	 */
	@Override
	public void onLeftNaviBtnClick(View v) {
		if (currentFolder != null) {
			showFolders();
		} else {
			super.onLeftNaviBtnClick(v);
		}
	}

	@Override
	public void onBackPressed() {
		if (currentFolder != null) {
			showFolders();
		} else {
			super.onBackPressed();
		}
	}
}
