package unnamed;

import com.galravo.enjoystudy.widget.wheelview.WheelView;

/**
 * 滚轮改变监听接口.
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮改变回调函数.
     * @param wheel     滚轮
     * @param oldValue  旧的滚轮值
     * @param newValue  新的滚轮值
     */
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
