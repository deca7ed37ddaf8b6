package unnamed;

import com.galravo.enjoystudy.widget.wheelview.WheelView;

/**
 * Callback for a tap on a wheel item, given its index.
 */
public interface OnWheelClickedListener {
    /**
     * 项目点击回调函数.
     * @param wheel     滚轮
     * @param itemIndex 项目索引
     */
    void onClicked(WheelView wheel, int itemIndex);
}
