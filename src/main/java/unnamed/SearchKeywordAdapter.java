/*
 * Lists search keyword strings, one TextView per row. The keyword list starts null and is supplied
 * later through setKeywords. getCount and getItem treat null as an empty list. getView stores the
 * TextView itself as the row tag instead of a holder object.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 搜索关键字适配器
 */
public class SearchKeywordAdapter extends BaseAdapter {

    private ArrayList<String> keywords;
    private Context context;

    public SearchKeywordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view can be attached before any keywords
        // arrive.
        return keywords != null ? keywords.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return keywords != null ? keywords.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tv;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_search, null);
            tv = (TextView) convertView.findViewById(R.id.tvKeyWord);
            // The TextView itself is the tag, which works because each row has only one view to
            // bind.
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }

        // This is reached only when getCount is above zero, so keywords is non-null here.
        tv.setText(keywords.get(position));

        return convertView;
    }

    /**
     * Stores the list by reference and does not refresh. Callers must call notifyDataSetChanged
     * afterwards for the list to redraw.
     */
    public void setKeywords(ArrayList<String> data) {
        this.keywords = data;
    }
}
