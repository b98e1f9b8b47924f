/*
 * Dialog showing VIP level info that back presses and outside taps cannot close; the only exit is
 * the close view, which only notifies the listener set by setClicklistener and leaves dismissing
 * to the caller.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.elvotro.qsmm.R;

/**
 * VIP 等级说明对话框，只能通过关闭按钮的回调关闭
 */
public class VipGradle extends Dialog {
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void colseDialog();
    }

    public VipGradle(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip_gradle);
        setCancelable(false);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.colseDialog();
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
