/*
 * Lists every video that MediaStore reports on external storage by file name in a grid. The tapped
 * video's file path is returned as "path" and its duration as "dur" with RESULT_OK.
 */
package com.galravo.enjoystudy.chat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 从本机视频中选一个，返回其路径path和时长dur（毫秒）
 */
public class ImageGridActivity extends BaseActivity {
	/**
	 * Filled in cursor order, in step with names, so one grid position indexes all three lists.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<Integer> durations = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_fragment);
		setNaviHeadTitle("选择视频");
		ArrayList<String> names = new ArrayList<String>();
		// Asks only for the file path (DATA) and the duration. A null cursor leaves the grid
		// empty.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null,
				MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA and column 1 is DURATION, following the projection order above.
				paths.add(cursor.getString(0));
				durations.add(cursor.getInt(1));
				// Only the last path segment is shown. Two videos with the same file name in
				// different folders appear as identical rows.
				names.add(new File(cursor.getString(0)).getName());
			}
			cursor.close();
		}
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into paths and durations because the adapter's names
				// list was built in the same order.
				setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)).putExtra("dur",
						durations.get(position)));
				finish();
			}
		});
	}
}
