/*
 * Builds the demo and play screens straight from explicit intents, first asserting the manifest
 * resolves each one. The demo test walks DemoActivity's toolbar: a click shows an empty toast, and
 * a long press shows a progress dialog while a page is fetched through `server`. The fetched page
 * then appears in an alert whose OK opens a confirm dialog; that dialog's OK keeps it open and its
 * cancel closes it with a toast.
 */
package cn.elvotro.qsmm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.elvotro.qsmm.amodule.main.activity.PlayActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DemoActivityTest extends AppTestBase {

    /** No class starts these screens: each is opened by its explicit Intent, which the manifest must resolve. */
    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // `resolveActivity` gives null when the manifest has no entry for the class, which fails
        // with the class named.
        assertNotNull(cls + " not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    @Test
    public void demoRightIconToastsAndLongPressShowsFetchedPageThenConfirm() {
        DemoActivity demo = open(DemoActivity.class);
        assertTrue(screen(demo).contains("Demo"));
        View right = demo.findViewById(R.id.base_toolbar_right);
        assertEquals(View.VISIBLE, right.getVisibility());

        // The toast text is empty, so the count, not the text, shows that a toast appeared.
        int toasts = ShadowToast.shownToastCount();
        right.performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());

        right.performLongClick();
        // Right after the long press, the latest dialog is the progress bar.
        final Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        assertTrue(texts(bar.getWindow().getDecorView()).contains("正在请求……"));
        // the alert comes in onSuccess, the bar goes in onFinished: xUtils posts them as two messages
        waitFor(() -> ShadowDialog.getLatestDialog() != bar && !bar.isShowing());
        assertFalse("progress bar hidden when the reply is in", bar.isShowing());

        // The newest request the server recorded is the page fetch.
        JSONObject req = server.requests().getJSONObject(server.requests().size() - 1);
        assertEquals("GET", req.getString("method"));
        assertEquals("www.baidu.com", req.getString("host"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains("<html>"));
        assertTrue(texts(alert.getWindow().getDecorView()).contains("www.baidu.com"));

        // OK closes the alert and opens a separate confirm dialog.
        alert.findViewById(R.id.zdlg_ok).performClick();
        assertFalse(alert.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != alert && confirm.isShowing());
        confirm.findViewById(R.id.zdlg_ok).performClick();
        assertTrue("its OK keeps it open (submit returns false)", confirm.isShowing());
        toasts = ShadowToast.shownToastCount();
        // Cancel closes the confirm dialog and shows exactly one toast.
        confirm.findViewById(R.id.zdlg_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void playScreenOpens() {
        // The play screen must finish setup still running and attached to its window.
        PlayActivity play = open(PlayActivity.class);
        assertFalse(play.isFinishing());
        assertTrue(play.getWindow().getDecorView().isAttachedToWindow());
    }
}
