/*
 * Callback through which CustomAdapter reports status badge taps by row position.
 */
package com.tz.iotseal;

// 自定义一个接口用于传递按钮点击事件
public interface ItemButtonClickListener {
    void onButtonClick(int position);
}
