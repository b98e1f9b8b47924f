/*
 * Title-less loading dialog tied to one activity; showBar and hideBar are guarded, so repeated
 * calls do nothing and no window is shown for an activity that is finishing.
 */
package cn.elvotro.qsmm.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import cn.elvotro.qsmm.R;

/**
 * 加载进度框
 */
public class ZProgressbar {
    private Activity activity;
    private Dialog dialog;
    private TextView messageView;

    public ZProgressbar(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_zprogress);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        messageView = (TextView) dialog.findViewById(R.id.zprogress_message);
    }

    public void showBar() {
        // Showing a dialog for an activity that is already finishing can fail for lack of a valid
        // window, so that case is skipped.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideBar() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }
}
