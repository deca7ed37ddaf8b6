/*
 * Shows a grid of photo thumbnails from a list of PhotoVO, with a selection mark on each photo
 * whose bSelected is set. The hosting BaseActivity's bLoadingLvImage flag, read at bind time,
 * decides whether a cell starts a file load or only reads the engine's cache. Each photo ImageView
 * is tagged with its path, so a finished load is applied only to a grid cell still tagged with
 * that path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.PhotoVO;

import java.io.File;
import java.util.ArrayList;

public class PhotoThumbAdapter extends BaseAdapter {
    private BaseActivity activity;
    private ArrayList<PhotoVO> photos;
    private GridView gridView;
    private AsyncImgLoadEngine imageEngine;

    public PhotoThumbAdapter(Context ctx, ArrayList<PhotoVO> list, GridView lv) {
        // The context must be a BaseActivity, because it supplies both the inflater and the
        // loading flag.
        this.activity = (BaseActivity)ctx;
        this.photos = list;
        this.gridView = lv;
        imageEngine = new AsyncImgLoadEngine(activity);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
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
                    R.layout.item_photo_thumb_view, null); // 加载Layout布局
            holder = new ViewHolder();
            holder.selectView = (ImageView) convertView.findViewById(R.id.selectview);
            holder.photoView = (ImageView) convertView.findViewById(R.id.photoview);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        PhotoVO pvo = (PhotoVO)getItem(position);

        holder.photoView.setTag(pvo.original_url);
        // While the flag is true, a load is requested. A non-null return is set at once, and a
        // null return leaves the cell's current image in place until onLoaded finds the cell by
        // its tag.
        if (activity.bLoadingLvImage) {
            Bitmap bitmap = imageEngine.displayUri(Uri.fromFile(new File(pvo.original_url)), holder.photoView, new AsyncImgLoadEngine.UriLoadCallback() {
                @Override
                public void onLoaded(Bitmap imageBitmap, String imageUrl, Uri uri) {
                    ImageView iv = gridView.findViewWithTag(uri.getPath());

                    if (iv != null) {
                        iv.setImageBitmap(imageBitmap);
                    }
                }

                @Override
                public void onFailed(Bitmap imageBitmap, String imageUrl, Uri uri) {
                }
            }, 1f, true, null);
            if(bitmap != null) {
                holder.photoView.setImageBitmap(bitmap);
            }
        } else {
            // While the flag is false, no load starts: only a cached bitmap is used, or else the
            // default image.
            Bitmap bitmap = imageEngine.getCachedBitmap(pvo.original_url);
            if(bitmap != null) {
                holder.photoView.setImageBitmap(bitmap);
            }else {
                holder.photoView.setImageResource(R.drawable.default_image);
            }
        }

        // Both branches set visibility, so a recycled cell never keeps another photo's selection
        // mark.
        if(pvo.bSelected) {
            holder.selectView.setVisibility(View.VISIBLE);
        }else {
            holder.selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView photoView;
        public ImageView selectView;
    }
}
