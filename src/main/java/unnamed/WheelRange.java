package unnamed;

public class WheelRange {
    /**
     * 起始位置索引
     */
    private int start;

    /**
     * 有效项目数量
     */
    private int count;

    /**
     * 构造函数
     */
    public WheelRange() {
        this(0, 0);
    }

    /**
     * 构造函数
     *
     * @param start      开始项目索引
     * @param count      项目数量
     */
    public WheelRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    /**
     * 获取开始项目的索引
     */
    public int getStart() {
        return start;
    }

    /**
     * 获取结束项目的索引
     */
    public int getEnd() {
        // For example, start 3 and count 5 give end 7. A count of 0 gives start - 1, so contains
        // is always false.
        return getStart() + getCount() - 1;
    }

    /**
     * 获取交互项目的数量
     */
    public int getCount() {
        return count;
    }

    /**
     * 检查项目的范围是否包含项目.
     * @param itemIndex             项目索引
     * @return                      True 如果在范围内
     */
    public boolean contains(int itemIndex) {
        // Both ends are inclusive.
        return itemIndex >= getStart() && itemIndex <= getEnd();
    }
}
