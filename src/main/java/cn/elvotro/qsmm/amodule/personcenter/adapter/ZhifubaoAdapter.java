/*
 * List adapter for the payout account rows, showing each map's "alipayAccount" text and a checkbox
 * for its "isDefault" flag. It keeps the list reference it is given, so changes made by the owning
 * screen show after notifyDataSetChanged.
 */
package cn.elvotro.qsmm.amodule.personcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class ZhifubaoAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<Map<String, Object>> mDatas;
    protected int layoutId;

    public ZhifubaoAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;
        this.layoutId = layoutId;
    }

    public ZhifubaoAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;
        this.layoutId = R.layout.item_zhifubao;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, because the rows carry no numeric id of their own
        // here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        holder.setText(R.id.account, mDatas.get(position).get("alipayAccount").toString());
        CheckBox cb = (CheckBox) holder.getView(R.id.cb);
        // Only a value equal to the String "0" marks the default account. The checkbox is set both
        // ways because a reused row may still show the previous row's state.
        if("0".equals(mDatas.get(position).get("isDefault"))){
            cb.setChecked(true);
        }else{
            cb.setChecked(false);
        }
        return holder.getConvertView();
    }
}
