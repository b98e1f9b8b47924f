/*
 * Full-width popup built from popup_select whose two choice views share the caller's listener,
 * while its cancel view dismisses it.
 */
package cn.elvotro.qsmm.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.elvotro.qsmm.R;

/**
 * 配送方式选择弹窗：快递 / 自提 / 取消
 */
public class SelectPopupWindow extends PopupWindow {

    public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = context.getLayoutInflater().inflate(R.layout.popup_select, null);
        // The caller's listener must dismiss the popup itself; only the cancel view closes it
        // here.
        view.findViewById(R.id.kuaidi).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.ziti).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Setting a background drawable, here fully transparent, is what lets the focus and
        // outside-touch settings above close the popup on outside taps and the back key.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
