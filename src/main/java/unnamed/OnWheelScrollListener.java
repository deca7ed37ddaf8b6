package unnamed;

import com.galravo.enjoystudy.widget.wheelview.WheelView;

/**
 * Notified when a wheel's scrolling begins and when it ends.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时回调函数.
     * @param wheel     滚轮
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束回调函数.
     * @param wheel     滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
