/*
 * Binds one saved delivery address per row and wires up its delete, edit and set-default controls;
 * an isDefault value of "0" marks the default address. Delete refuses the default row. For any
 * other row it asks for confirmation, posts the row's id, and on C10000 sends Address_Refresh and
 * Confirm_Order_Refresh local broadcasts; it does not remove the row from this adapter. Ticking
 * the default box rewrites isDefault across listData, redraws at once, and then tells the server.
 * The three-argument constructor sets type to "select", which adds a red marker to the default
 * address.
 */
package cn.elvotro.qsmm.amodule.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;
import cn.elvotro.qsmm.amodule.shop.activity.AddressEditorActivity;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZAlert;
import cn.elvotro.qsmm.views.ZCommDlg;
import cn.elvotro.qsmm.views.ZDlg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class AddressAdapter extends CommonAdapter<Map<String,Object>> {
    /**
     * The same list handed to the superclass; the default-checkbox handler changes the maps inside
     * it directly.
     */
    List<Map<String,Object>> listData;
    String key = "";
    String type = "";
    public AddressAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_address);
        listData = data;

        key= SPUtil.getString("Key","");
    }

    /**
     * 自定义布局，用于选择地址
     */
    public AddressAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
        super(context, data, layoutId);
        listData = data;
        key= SPUtil.getString("Key","");
        type="select";
    }

    @Override
    public void convert(ViewHolder holder, final Map<String, Object> item) {
        //名字
        TextView tv = holder.getView(R.id.name);
        // Every field read here is required: a missing consignee, phone, places, addressDetail or
        // isDefault entry makes toString throw.
        tv.setText(item.get("consignee").toString());
        //电话
        tv = holder.getView(R.id.phone);
        tv.setText(item.get("phone").toString());
        //地址
        tv = holder.getView(R.id.address);
        // Only in select mode does the default row get a red "[默认地址]" (default address) prefix,
        // rendered through Html.fromHtml. places and addressDetail are joined with no separator.
        if("select".equals(type)&&"0".equals(item.get("isDefault").toString())) {
            tv.setText(Html.fromHtml("<font color='red'>[默认地址]</font>" + item.get("places").toString() + item.get("addressDetail").toString()));
        }else {
            tv.setText(item.get("places").toString() + item.get("addressDetail").toString());
        }
        //删除
        TextView btn = holder.getView(R.id.btn_delete);
        //编辑
        TextView btnEdit = holder.getView(R.id.btn_edit);

        // The null checks let layouts without delete, edit or default controls reuse this binding.
        if( btn!=null){
            // The click handler reads this tag rather than the item, so the isDefault value at
            // bind time decides whether deletion is allowed.
            btn.setTag(item.get("isDefault").toString());
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                        //删除此记录
                    if(!"0".equals(view.getTag().toString())) {
                        // Non-default rows only; the id is captured here for the confirmation
                        // dialog's submit handler.
                        final String id = item.get("id").toString();
                        final ZCommDlg zd = new ZCommDlg(mContext);
                        zd.setTitle("删除提示");
                        zd.setMessage("确定删除该记录?");
                        zd.show();
                        zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                            @Override
                            public boolean cancel() {
                                //取消
                                zd.dismiss();
                                return false;
                            }
                        });
                        zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                            @Override
                            public boolean submit() {
                                //删除该数据

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", id);
                                // The dialog is dismissed straight after the request is sent,
                                // without waiting for the reply. On C10000 only the two broadcasts
                                // go out, and this adapter's rows are left unchanged.
                                HttpUtil.post("http://api.example/MotherInHand/app/appuser/delAddress", map, new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                                        if ("C10000".equals(jsonResult.getCode())) {
                                            //成功删除
                                            Intent intent = new Intent();
                                            intent.setAction("Address_Refresh");
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                            Intent intent1 = new Intent();
                                            intent1.setAction("Confirm_Order_Refresh");
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                                        } else {
                                            ToastUtil.toastShort(jsonResult.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        ExceptionUtil.handleException(ex, "删除失败");
                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException cex) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                                zd.dismiss();
                                return false;
                            }
                        });
                    }else {
                        //默认地址
                        ZAlert zAlert = new ZAlert(mContext);
                        // The default row shows an alert instead of the delete confirmation.
                        zAlert.setMessage("默认地址不可删除");
                        zAlert.setTitle("删除提示");
                        zAlert.show();
                    }
                }
            });
        }

        if(btnEdit!=null){
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //编辑
                    //编辑此地址
                    Intent intent = new Intent();
                    // The whole row goes to the editor as the "map" extra, together with the title
                    // 编辑地址 (edit address); the cast requires the item to be a HashMap.
                    intent.putExtra("map",(HashMap<String, Object>) item);
                    intent.putExtra("title","编辑地址");
                    ActyUtil.startActivity(mContext, AddressEditorActivity.class,intent);
                }
            });
        }
        CheckBox cb = holder.getView(R.id.cb_default);
        if (cb != null) {
            // The box is ticked exactly when the row is the default one.
            if ("0".equals(item.get("isDefault").toString())) {
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //设置为默认地址
                    for (Map address : listData) {
                        // Local update first: every row is set to "1", then the clicked row to
                        // "0", leaving a single default. For example, rows A("0") and B("1")
                        // become A("1") and B("0") when B is clicked.
                        address.put("isDefault", "1");
                    }
                    item.put("isDefault", "0");
                    notifyDataSetChanged();
                    //同时设置网络数据
                    Map<String, String> params = new HashMap<>();
                    params.put("id", item.get("id").toString());

                    // The server is told after the local change. A non-C10000 reply only shows a
                    // toast and does not roll back the local flags.
                    HttpUtil.post("http://api.example/MotherInHand/app/appuser/defaultAddress", params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                            if (!"C10000".equals(jsonResult.getCode())) {
                                ToastUtil.toastShort(jsonResult.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ExceptionUtil.handleException(ex, "设置失败");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            });
        }
    }
}
