/*
 * Lists photo folders from a HashMap keyed by string, showing each folder's name with its photo
 * count and a thumbnail of its first photo. Positions map to entries by the map's iteration order,
 * which getItem and getView both walk, so they agree only while the map is unchanged between
 * calls. Thumbnails come from an AsyncImgLoadEngine created for this adapter. Each thumb ImageView
 * is tagged with its photo path so that a late load can find the view that still shows that photo.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.PhotoFolderVO;
import com.galravo.enjoystudy.vo.PhotoVO;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhotoFolderAdapter extends BaseAdapter {
    private Activity activity;
    private HashMap<String, PhotoFolderVO> folders;
    private ListView listView;
    private AsyncImgLoadEngine imageEngine;

    public PhotoFolderAdapter(Context ctx, HashMap<String, PhotoFolderVO> list, ListView lv) {
        // The context must be an Activity: the cast throws otherwise, and the layout inflater
        // comes from it.
        this.activity = (Activity)ctx;
        this.folders = list;
        this.listView = lv;
        imageEngine = new AsyncImgLoadEngine(activity);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        // Copies all values into a new array on every call just to index it, so each lookup costs
        // O(n).
        return folders.values().toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.item_photo_folder_list, null); // 加载Layout布局
            holder = new ViewHolder();
            holder.folderNameView = convertView.findViewById(R.id.folderName);
            holder.thumbView = convertView.findViewById(R.id.thumb);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Walks the entries up to position. A position past the end leaves pfvo null, and the row
        // is then returned without being bound.
        PhotoFolderVO pfvo = null;
        Iterator<Map.Entry<String, PhotoFolderVO>> it = folders.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry<String, PhotoFolderVO> entry = it.next();
            if(i == position) {
                pfvo = entry.getValue();
                break;
            }
            i++;
        }

        if(pfvo != null) {
            // For example, a folder named Camera with 12 photos reads "Camera (12)".
            holder.folderNameView.setText(String.format("%s (%d)", pfvo.folder_name, pfvo.photoList.size()));
            if(pfvo.photoList.size() > 0) {
                PhotoVO firstPvo = pfvo.photoList.get(0);
                if(firstPvo != null) {
                    // The tag is set before the load starts so that onLoaded can find this view by
                    // the same path. Once the view is recycled and given another tag, the old
                    // result finds no view and is dropped.
                    holder.thumbView.setTag(firstPvo.original_url);
                    Bitmap bitmap = imageEngine.displayUri(Uri.fromFile(new File(firstPvo.original_url)), holder.thumbView, new AsyncImgLoadEngine.UriLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap imageBitmap, String imageUrl, Uri uri) {
                            ImageView iv = listView.findViewWithTag(uri.getPath());
                            if (iv != null) {
                                iv.setImageBitmap(imageBitmap);
                            }
                        }

                        @Override
                        public void onFailed(Bitmap imageBitmap, String imageUrl, Uri uri) {
                        }
                    }, 1f, true, null);
                    // A non-null return is shown at once. Otherwise the default image is shown
                    // until a loaded bitmap reaches the view through onLoaded.
                    if(bitmap != null) {
                        holder.thumbView.setImageBitmap(bitmap);
                    }else {
                        holder.thumbView.setImageResource(R.drawable.default_image);
                    }
                }
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView thumbView;
        public TextView folderNameView;
    }
}
