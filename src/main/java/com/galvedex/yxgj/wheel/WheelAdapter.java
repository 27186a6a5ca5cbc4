package com.galvedex.yxgj.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * 获取元素
     * @param index the item index
     * @return the wheel item text
     */
    public String getItem(int index);

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 所允许的最大长度
     * @return the maximum length
     */
    public int getMaximumLength();
}
