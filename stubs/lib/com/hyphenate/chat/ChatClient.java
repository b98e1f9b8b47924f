// Stand-in for the unserved Hyphenate (Easemob) helpdesk SDK: a plain stand-in, no chat service
// is rebuilt. It keeps the registered names in memory (the password is not checked, as there is
// no chat server here) and whether a user is logged in; callbacks are called at once, on the
// caller's thread.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashSet;
import java.util.Set;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();

    private final Set<String> users = new HashSet<String>();
    private boolean loggedIn;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedInBefore() {
        return loggedIn;
    }

    public void register(String user, String pwd, Callback callback) {
        if (users.add(user)) {
            callback.onSuccess();
        } else {
            callback.onError(203, "user already exist");
        }
    }

    public void login(String user, String pwd, Callback callback) {
        if (users.contains(user)) {
            loggedIn = true;
            callback.onSuccess();
        } else {
            callback.onError(204, "user not found");
        }
    }

    public void logout(boolean unbindToken, Callback callback) {
        loggedIn = false;
        callback.onSuccess();
    }
}
