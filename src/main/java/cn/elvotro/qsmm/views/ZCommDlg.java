/*
 * ZDlg configured with the dialog_zcomm layout, whose cancel view gets the base class's cancel
 * handling.
 */
package cn.elvotro.qsmm.views;

import android.content.Context;

import cn.elvotro.qsmm.R;

/**
 * 确认对话框（确定 + 取消）
 */
public class ZCommDlg extends ZDlg {

    public ZCommDlg(Context context) {
        super(context, R.layout.dialog_zcomm);
    }
}
