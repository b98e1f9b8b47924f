/*
 * Holds two file helpers: copyFile streams one file into another and creates missing parent
 * directories, and upload sends one review request per item together with its images. upload
 * starts all requests at once, and their callbacks share a success counter and a failure flag. The
 * handler gets message 1 only when the counter reaches the list size with no failure, while the
 * first failure shows a toast, closes the activity's dialog and re-enables its btn_ok.
 */
package cn.elvotro.qsmm.utils;

import android.os.Handler;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.personcenter.activity.CommentActivity;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUrl;
import cn.elvotro.qsmm.http.HttpUtil;

import org.xutils.common.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtil {

    // 复制文件，目标目录不存在时先创建
    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // If creating the directories fails, opening the output stream below throws instead.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            // The nested try blocks close the output before the input and close each even when
            // copying throws; an existing dst is overwritten.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int len;
                // read returns -1 only at end of stream, and only the len bytes actually read are
                // written, so a final partial buffer is copied exactly.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 上传评价：每个商品一个请求（文字 + 图片），全部成功后 handler 收到消息 1
     */
    public static void upload(final Handler handler, final CommentActivity activity, List<Map<String, Object>> list, String isHide, String orderId) {
        // total is fixed from the list before any request; with an empty list nothing is sent and
        // the handler never gets a message.
        final int total = list.size();
        // One-element arrays let the anonymous callbacks, which can only capture effectively final
        // locals, update state they all share.
        final int[] successCount = {0};
        final boolean[] failed = {false};
        for (Map<String, Object> item : list) {
            Map<String, String> params = new HashMap<>();
            params.put("orderId", orderId);
            // String.valueOf turns a missing productId into the text null rather than throwing.
            params.put("productId", String.valueOf(item.get("productId")));
            if (item.get("detailId") != null) {
                params.put("detailId", item.get("detailId").toString());
            }
            params.put("evaluate", item.get("evaluate") == null ? "" : item.get("evaluate").toString());
            // A missing comment_level is sent as "0" and a missing evaluate as an empty string.
            params.put("commenLevel", item.get("comment_level") == null ? "0" : item.get("comment_level").toString());
            params.put("isHide", isHide);
            params.put("userName", SPUtil.getString("userName", "userName"));
            params.put("token", SPUtil.getString("token", ""));

            // LinkedHashMap keeps the images in list order, so the keys img0, img1 and so on match
            // their positions.
            Map<String, File> files = new LinkedHashMap<>();
            if (item.get("imgs") != null) {
                ArrayList<String> imgs = (ArrayList<String>) item.get("imgs");
                for (int i = 0; i < imgs.size(); i++) {
                    files.put("img" + i, new File(imgs.get(i)));
                }
            }

            HttpUtil.uploadNewFile(HttpUrl.ADDEVALUATE, params, files, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                    if ("C10000".equals(jsonResult.getCode())) {
                        successCount[0]++;
                        // Counting goes on after a failure, but the flag blocks the message: with
                        // 3 items where the second fails, the count ends at 2 and nothing is sent.
                        if (successCount[0] == total && !failed[0]) {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        fail(jsonResult.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    fail(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                // 只提示第一次失败
                private void fail(String msg) {
                    // Setting the flag here is also what stops a later success from sending
                    // message 1.
                    if (!failed[0]) {
                        failed[0] = true;
                        ToastUtil.toastShort(msg);
                        activity.closeDialog();
                        activity.findViewById(R.id.btn_ok).setEnabled(true);
                    }
                }
            });
        }
    }
}
