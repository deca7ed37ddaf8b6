package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.widget.wheelview.WheelView;

import java.util.LinkedList;
import java.util.List;

public class WheelRecycler {

	// 已回收项目
	private List<View> recycledItems;

	// 空白项目
	private List<View> emptyItems;

	// 滚轮
	private WheelView wheel;

	/**
	 * 构造函数
	 * 
	 * @param wheel
	 *            滚轮
	 */
	public WheelRecycler(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * 重新计算项目范围. 不在新范围内的项目会被回收并从布局中删除.
	 * 
	 * @param items
	 *            布局
	 * @param firstItem
	 *            滚轮首项目的内部位置
	 * @param range
	 *            项目范围
	 * @return 滚轮第一项的新位置
	 */
	public int recycleItems(LinearLayout items, int firstItem, WheelRange range) {
		// index follows the adapter position of each child, starting from firstItem.
		int index = firstItem;
		for (int i = 0; i < items.getChildCount();) {
			if (!range.contains(index)) {
				recycleView(items.getChildAt(i), index);
				items.removeViewAt(i);
				// Only removals while nothing has yet been kept shift the first position. For
				// example, firstItem 2, children at 2, 3 and 4, and range 3..5 return 3.
				if (i == 0) { // 第一次在开始时删除
					firstItem++;
				}
			} else {
				i++; // 当项目保留时进入下一个项目
			}
			index++;
		}
		return firstItem;
	}

	/**
	 * 获取回收项目
	 * 
	 * @return 项目视图如果找到或 null.
	 */
	public View getRecycledItem() {
		return pollCache(recycledItems);
	}

	/**
	 * 获取空白项目
	 * 
	 * @return 项目视图如果找到或 null.
	 */
	public View getEmptyItem() {
		return pollCache(emptyItems);
	}

	/**
	 * 清除所有已被回收的项目
	 */
	public void clearAll() {
		if (recycledItems != null) {
			recycledItems.clear();
		}
		if (emptyItems != null) {
			emptyItems.clear();
		}
	}

	/**
	 * 添加视图对象到缓存
	 * 
	 * @param view
	 *            视图
	 * @param cache
	 *            缓存
	 */
	private List<View> addToCache(View view, List<View> cache) {
		// Caches are created on first use, so the getters return null until a view is recycled.
		if (cache == null) {
			cache = new LinkedList<View>();
		}
		cache.add(view);
		return cache;
	}

	/**
	 * 回收当前项目
	 * 
	 * @param view
	 *            项目视图
	 * @param index
	 *            项目的索引
	 */
	private void recycleView(View view, int index) {
		int count = wheel.getViewAdapter().getItemsCount();

		// Out-of-range positions on a non-cyclic wheel go to a separate empty-view cache.
		if ((index < 0 || index >= count) && !wheel.isCyclic()) {
			// 添加空白项目
			emptyItems = addToCache(view, emptyItems);
		} else {
			while (index < 0) {
				index = count + index;
			}
			index %= count;
			recycledItems = addToCache(view, recycledItems);
		}
	}

	/**
	 * 从缓存中得到一个项目
	 * 
	 * @param cache
	 *            缓存
	 * @return 如果缓存中不为空，返回视图和删除，否则返回空
	 */
	private View pollCache(List<View> cache) {
		View view = null;
		if (cache != null && cache.size() > 0) {
			// Views are handed out first in, first out.
			view = cache.get(0);
			cache.remove(0);
		}
		return view;
	}
}
