/*
 * Filters item clicks by time and forwards the ones it lets through, with view and position, to
 * onNoDoubleClick.
 */
package cn.elvotro.qsmm.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防止列表项重复点击（1秒内只响应一次）
 */
public abstract class NoDoubleOnItemClickListener implements AdapterView.OnItemClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Kept per listener instance; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Ignored clicks do not restart the window: after an accepted click at t, one at t+800 ms
        // is dropped and one at t+1001 ms goes through.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(view, position);
        }
    }

    public abstract void onNoDoubleClick(View v, int position);
}
