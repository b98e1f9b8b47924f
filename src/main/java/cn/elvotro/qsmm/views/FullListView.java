/*
 * ListView that ignores the parent's height limit and measures tall enough for every row, so it
 * never needs to scroll inside a scrolling parent.
 */
package cn.elvotro.qsmm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView或列表行里的ListView：按全部内容的高度测量，不自己滚动
 */
public class FullListView extends ListView {

    public FullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size MeasureSpec can hold, since the mode takes the top two
        // bits, lets the list grow to its full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
