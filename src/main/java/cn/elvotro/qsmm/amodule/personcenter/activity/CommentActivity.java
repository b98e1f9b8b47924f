/*
 * Lets the user write a review for each item of an order, attach up to 7 photos per item from the
 * camera or the album, and submit everything. The item maps come in as a serialized list in the
 * "data" bundle and are shown through CommentAdapter. Each map's "imgs" entry holds that item's
 * ArrayList of photo paths. selectPhoto records which item is active in currentPosition, and the
 * popup's camera or album result is then added to that item. On submit, the list goes to
 * FileUtil.upload with the handler, and the screen finishes after an "Order_Refresh" local
 * broadcast.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.personcenter.adapter.CommentAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.JsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.FileUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.ParamUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZCommDlg;
import cn.elvotro.qsmm.views.ZDlg;

import com.foamtrace.photopicker.ImageCaptureManager;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseToolBarActy implements View.OnClickListener {
    /**
     * One map per order item, shared by reference with CommentAdapter, so changing it and then
     * calling notifyDataSetChanged is how the screen redraws.
     */
    private List<Map<String, Object>> list;
    private CommentAdapter commentAdapter;
    private ListView listView;
    /**
     * Created lazily on first camera use and rebuilt after restore, so the pending photo path
     * survives if the activity is recreated while the camera is open.
     */
    private ImageCaptureManager captureManager;
    private ArrayList<String> imagePaths = null;
    // 从相册选择
    private static final int REQUEST_ALBUM_CODE = 2000;

    // 预览
    private static final int REQUEST_PREVIEW_CODE = 2001;

    LinearLayout ll_popup;
    PopupWindow pop;
    CheckBox checkBox;
    Button okBtn;
    String order_id;
    /**
     * Index into list of the item whose photo action opened the popup; -1 until selectPhoto is
     * called, and every result handler indexes list with it.
     */
    private int currentPosition = -1;
    /**
     * FileUtil.upload receives this handler; a message with what == 1 tells the order screens to
     * refresh through a local broadcast and closes this screen. Other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //退出并更新订单界面
                    Intent intent = new Intent();
                    intent.setAction("Order_Refresh");
                    LocalBroadcastManager.getInstance(CommentActivity.this).sendBroadcast(intent);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("发表评论");
        // initView must run first because it creates list and the adapter that initData fills.
        initView();
        initData();
        // The restore runs after initData so the saved list, including any photos already
        // attached, replaces the fresh copy from the intent.
        if (savedInstanceState != null) {
            // 拍照或选图期间界面被系统重建：恢复评价内容、当前商品和照片路径
            list.clear();
            list.addAll((List<Map<String, Object>>) savedInstanceState.getSerializable("list"));
            currentPosition = savedInstanceState.getInt("currentPosition", -1);
            captureManager = new ImageCaptureManager(this);
            captureManager.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable needs a Serializable, and list is always the ArrayList created in
        // initView, so the cast holds.
        outState.putSerializable("list", (ArrayList) list);
        outState.putInt("currentPosition", currentPosition);
        if (captureManager != null) {
            captureManager.onSaveInstanceState(outState);
        }
    }


    /**
     * Hides the keyboard first so the bottom popup is not covered by it, and records the item that
     * later camera or album results will be added to.
     */
    public void selectPhoto(int position) {
        hideKeyBoard(listView);
        currentPosition = position;
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void hideKeyBoard(View view) {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * position selects the item in list and itemPosition the photo within its "imgs" list; the
     * photo is only removed after the user confirms in the dialog.
     */
    public void delPhoto(final int position, final int itemPosition) {
        final ZCommDlg zd = new ZCommDlg(this);
        zd.setTitle("删除提示");
        zd.setMessage("是否删除该图片");
        zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
            @Override
            public boolean cancel() {
                zd.dismiss();
                return false;
            }
        });
        zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
            @Override
            public boolean submit() {
                zd.dismiss();
                ((ArrayList) list.get(position).get("imgs")).remove(itemPosition);
                commentAdapter.notifyDataSetChanged();
                return false;
            }
        });
        zd.show();
    }


    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        checkBox = (CheckBox) findViewById(R.id.ck);
        okBtn = (Button) findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        list = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview);
        imagePaths = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, list);
        listView.setAdapter(commentAdapter);
        order_id = getIntent().getStringExtra("order_id");
        initPopWindow();
    }

    /**
     * Builds a full-screen popup whose translucent backdrop (alpha 0x50 over black) dims the page.
     * Tapping the backdrop or cancel only dismisses it, while the camera and album entries launch
     * a picker for the item at currentPosition.
     */
    private void initPopWindow() {
        pop = new PopupWindow(this);

        View view = getLayoutInflater().inflate(R.layout.activity_popu, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.menu);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        pop.setBackgroundDrawable(dw);
        pop.setFocusable(true);
        // 设置点击窗口外边窗口消失
        pop.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        TextView takePhotoBtn = (TextView) view.findViewById(R.id.photo_take);
        TextView albumBtn = (TextView) view.findViewById(R.id.photo_album);
        TextView cancelBtn = (TextView) view.findViewById(R.id.photo_cancel);

        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // The cap is 7 photos per item: an item already holding 7 gets a toast instead of
                // the camera.
                if (list.get(currentPosition).containsKey("imgs") && ((ArrayList) list.get(currentPosition).get("imgs")).size() == 7) {
                    ToastUtil.toastShort("图片数量达到最大");
                    return;
                }
                try {
                    if (captureManager == null) {
                        captureManager = new ImageCaptureManager(CommentActivity.this);
                    }
                    Intent intent = captureManager.dispatchTakePictureIntent();
                    // Request code 1 is the camera branch handled in onActivityResult.
                    startActivityForResult(intent, 1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                PhotoPickerIntent intent = new PhotoPickerIntent(CommentActivity.this);
                intent.setShowCarema(false); // 是否显示拍照
                // The album picker may return at most the remaining slots: an item with 4 photos
                // gives max = 3, and an item with 7 gives 0, which stops here with a toast.
                int max = 7;
                if (list.get(currentPosition).containsKey("imgs")) {
                    max = 7 - ((ArrayList) list.get(currentPosition).get("imgs")).size();
                }
                if (max == 0) {
                    ToastUtil.toastShort("图片数量达到最大");
                    return;
                }
                intent.setMaxTotal(max); // 最多选择照片数量
                intent.setSelectModel(SelectModel.MULTI); // 多选模式
                CommentActivity.this.startActivityForResult(intent, REQUEST_ALBUM_CODE);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        List<Map<String, Object>> detailList = (List<Map<String, Object>>) bundle.getSerializable("list");
        list.clear();
        list.addAll(detailList);
        commentAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the item's photo list stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (imagePaths.size() == 7) {
                        ToastUtil.toastShort("图片最多上传7张");
                    }
                    // The new photo is only attached when the capture manager still knows its
                    // path. The first photo creates the "imgs" list and later ones are appended to
                    // it.
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();

                        if (list.get(currentPosition).containsKey("imgs")) {
                            ((ArrayList) list.get(currentPosition).get("imgs")).add(captureManager.getCurrentPhotoPath());
                        } else {
                            ArrayList tList = new ArrayList();
                            tList.add(captureManager.getCurrentPhotoPath());
                            list.get(currentPosition).put("imgs", tList);
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                    break;
                // The picker's "select_result" list is appended to the item's photos, or stored
                // directly as its "imgs" list when the item has none yet.
                case REQUEST_ALBUM_CODE:
                    if (list.get(currentPosition).containsKey("imgs")) {
                        ArrayList<String> pl = (ArrayList) list.get(currentPosition).get("imgs");
                        pl.addAll(data.getStringArrayListExtra("select_result"));
                    } else {
                        list.get(currentPosition).put("imgs", data.getStringArrayListExtra("select_result"));
                    }
                    commentAdapter.notifyDataSetChanged();
                    break;
                // Handled the same way as the album result: the returned "select_result" paths are
                // added to the current item.
                case REQUEST_PREVIEW_CODE:
                    if (list.get(currentPosition).containsKey("imgs")) {
                        ArrayList<String> pl = (ArrayList) list.get(currentPosition).get("imgs");
                        pl.addAll(data.getStringArrayListExtra("select_result"));
                    } else {
                        list.get(currentPosition).put("imgs", data.getStringArrayListExtra("select_result"));
                    }
                    commentAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                showDialog("正在评论,请稍后");
                // The button stays disabled while the upload runs, so repeated taps cannot submit
                // the review twice.
                okBtn.setEnabled(false);
                String ishind ;
                // A checked box sends "0" and an unchecked one sends "1" as the ishind value
                // passed to the upload.
                if (checkBox.isChecked()){
                    ishind = "0";
                }else{
                    ishind = "1";
                }
                FileUtil.upload(handler, this, list, ishind,order_id);
                break;
        }
    }


    /**
     * Sends the review parameters as service code "2011". errorCode 200 counts as success: it
     * refreshes the orders and finishes this screen. Any other code shows the server's message.
     */
    public void doUpload(Map<String, Object> params) {
        HttpUtil.get("http://app.shopservice.example/shop/servlet/Service", ParamUtil.getParam("2011", params), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                closeDialog();
                JsonResult jsonResult = JsonUtil.json2bean(result);
                if (jsonResult.getErrorCode() == 200) {
                    ToastUtil.toastShort("评价完成");
                    Intent intent = new Intent();
                    intent.setAction("Order_Refresh");
                    LocalBroadcastManager.getInstance(CommentActivity.this).sendBroadcast(intent);
                    finish();

                } else {
                    ToastUtil.toastShort(jsonResult.getErrorMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeDialog();
                ExceptionUtil.handleException(ex, "评论出现异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success or error, so the button is re-enabled and the
                // dialog closed in every outcome.
                closeDialog();
                okBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session analytics are paired: the resume and pause calls must both stay so visits are
        // counted correctly.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
