// Stand-in for the unserved Hyphenate (Easemob) helpdesk SDK: how ChatClient answers a call.
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
