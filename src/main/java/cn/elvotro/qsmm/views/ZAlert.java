/*
 * ZDlg configured with the dialog_zalert layout; all behaviour comes from the base class.
 */
package cn.elvotro.qsmm.views;

import android.content.Context;

import cn.elvotro.qsmm.R;

/**
 * 提示对话框（只有确定）
 */
public class ZAlert extends ZDlg {

    public ZAlert(Context context) {
        super(context, R.layout.dialog_zalert);
    }
}
