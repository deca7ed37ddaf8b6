/*
 * Generic BaseAdapter over an ArrayList of items of type T, using holders of type T1 to reuse row
 * views. getView builds a new row by calling createHolder, createItemView and initHolder, then
 * stores the holder in the view's tag. A recycled row reuses the tagged holder, and bindHolder
 * fills the row on every call. The no-argument constructor leaves items, context and listView
 * unset, so they must be assigned before the adapter is used.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ViewHolderAdapter<T, T1> extends BaseAdapter {
    public ArrayList<T> items;
    protected ListView listView;
    protected Context context;

    /**
     * Subclasses return false to have each new row given a white background.
     */
    protected boolean usesDefaultBackground() {
        return true;
    }

    protected abstract T1 createHolder(T item);

    protected abstract View createItemView(Context context, T item);

    protected abstract void initHolder(T1 holder, View view, T item);

    protected abstract void bindHolder(T1 holder, T item, int position);

    public ViewHolderAdapter() {
    }

    public ViewHolderAdapter(Context context, ArrayList<T> list, ListView lv) {
        super();
        this.items = list;
        this.context = context;
        this.listView = lv;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T baseVO = (T) items.get(position);
        T1 holder;
        if (convertView == null) {
            holder = createHolder(baseVO);

            convertView = createItemView(context, baseVO);
            initHolder(holder, convertView, baseVO);
            // The background is set only when the row is first created, so recycled rows keep it.
            if (!usesDefaultBackground()) {
                convertView.setBackgroundColor(context.getResources().getColor(
                        android.R.color.white));
            }
            convertView.setTag(holder);
        } else {
            // Relies on every row having been created by this adapter, so its tag holds a T1.
            holder = (T1) convertView.getTag();
        }

        bindHolder(holder, baseVO, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

}
