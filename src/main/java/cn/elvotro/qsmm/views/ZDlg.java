/*
 * Builds a title-less Dialog from a subclass's layout and wires its ok view, and its cancel view
 * if the layout has one, to listeners set later through chainable setters. The click handlers read
 * the listener fields at click time, so listeners may be added before or after show(). dismiss
 * closes only a showing dialog, so handlers and callers can call it repeatedly.
 */
package cn.elvotro.qsmm.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.elvotro.qsmm.R;

/**
 * 对话框基类：标题、内容、确定、取消。
 * 回调返回true时对话框自己关闭，返回false时保持显示（由调用方关闭）；没有回调时按钮直接关闭对话框。
 */
public abstract class ZDlg {

    public interface ZDialogSubmitInterface {
        boolean submit();
    }

    public interface ZDialogCancelInterface {
        boolean cancel();
    }

    protected Dialog dialog;
    protected TextView titleView;
    protected TextView messageView;
    private ZDialogSubmitInterface submitListener;
    private ZDialogCancelInterface cancelListener;

    public ZDlg(Context context, int layoutId) {
        dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView; Android throws if the content is
        // set first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        // zdlg_ok must exist or the constructor throws; a missing title or message view makes the
        // matching setter throw.
        titleView = (TextView) dialog.findViewById(R.id.zdlg_title);
        messageView = (TextView) dialog.findViewById(R.id.zdlg_message);
        dialog.findViewById(R.id.zdlg_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener == null || submitListener.submit()) {
                    dismiss();
                }
            }
        });
        // ZAlert的布局没有取消按钮
        View cancelBtn = dialog.findViewById(R.id.zdlg_cancel);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener == null || cancelListener.cancel()) {
                        dismiss();
                    }
                }
            });
        }
    }

    public ZDlg setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ZDlg setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Replaces any earlier listener; passing null brings back close-on-click.
     */
    public ZDlg addSubmitListener(ZDialogSubmitInterface listener) {
        this.submitListener = listener;
        return this;
    }

    public ZDlg addCancelListener(ZDialogCancelInterface listener) {
        this.cancelListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
