package cn.elvotro.qsmm;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by AddressJobsTest and WalletJobsTest. */
abstract class AccountJobsBase extends AppTestBase {

    static final String USER = "13800000000";

    /** Logs in through the login screen (the given one, or a fresh one). */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen `from` started last, built with the very intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, sent).setup().get();
    }

    /** Hands the finished child's result back to the parent that started it for a result. */
    static void handBack(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
    }

    static int count(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** The texts of row i as the list's adapter draws it. */
    static String row(ListView lv, int i) {
        return texts(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv));
    }

    static void tapRow(ListView lv, int i) {
        int p = i + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
    }

    /** A finger drag on a pull-to-refresh view: up at the end of the content, or down at its top. */
    void pull(PullToRefreshBase<?> ptr, boolean up) {
        View inner = ptr.getRefreshableView();
        // a drag is ignored while the last refresh runs; some screens end it only in onFinished, a message after the data's
        waitFor(() -> !ptr.isRefreshing());
        settle();
        if (inner instanceof ScrollView) {
            inner.scrollTo(0, up ? 100000 : 0);
        } else {
            ((ListView) inner).setSelection(up ? count((ListView) inner) - 1 : 0);
        }
        settle();
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        int h = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, up ? h : 10, 0));
        for (int d = 20; d < h; d += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, up ? h - d : 10 + d, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + h, MotionEvent.ACTION_UP, x, up ? 10 : h, 0));
    }
}
