// Stand-in for the unserved Hyphenate (Easemob) helpdesk UI kit: a plain stand-in chat screen
// (no chat service is rebuilt); it only says so and shows the service number it was opened for.
package com.hyphenate.helpdesk.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
    public static final String EXTRA_SERVICE_IM_NUMBER = "service_im_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("客服聊天（替身界面，未接入聊天服务）\n客服号：" + getIntent().getStringExtra(EXTRA_SERVICE_IM_NUMBER));
        setContentView(text);
    }
}
