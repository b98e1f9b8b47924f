/*
 * Lists logistics tracking steps, each showing its AcceptStation text and AcceptTime. The row at
 * position 0 shows the first_line connector, and every later row shows normal_line instead.
 * getView is overridden because the inherited two-argument convert receives no position.
 */
package cn.elvotro.qsmm.amodule.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class LogisticAdapter extends CommonAdapter<Map<String,Object>> {
    public LogisticAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
        super(context, data, layoutId);
    }

    public LogisticAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_logistic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the inherited mDatas and layoutId so either constructor's layout is honoured.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(holder, mDatas.get(position), position);
        return holder.getConvertView();
    }

    public void convert(ViewHolder holder, Map<String, Object> item, int position) {
        View firstLine=holder.getView(R.id.first_line);
        View normalLine=holder.getView(R.id.normal_line);
        // Both lines are set on every bind because rows are recycled: a view first used at
        // position 0 and reused at position 3 must have first_line hidden again.
        if(position==0){
            firstLine.setVisibility(View.VISIBLE);
            normalLine.setVisibility(View.GONE);
        }else{
            firstLine.setVisibility(View.GONE);
            normalLine.setVisibility(View.VISIBLE);
        }
        convert(holder, item);
    }
    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {
        //物流内容
        holder.setText(R.id.content,item.get("AcceptStation").toString());
        //时间
        holder.setText(R.id.time,item.get("AcceptTime").toString());
    }
}
