/*
 * Binds one row per purchased item on the comment screen and writes what the user enters straight
 * back into that item's map: typed text goes to "evaluate" and the chosen rating to
 * "comment_level". Because rows are reused, getView replaces convert and detaches the previous
 * row's text watcher before filling the row. Each row also gets a photo grid built from the item's
 * "imgs" list. Taps on the grid call back into CommentActivity with the row position so the
 * activity can add or remove photos.
 */
package cn.elvotro.qsmm.amodule.personcenter.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;
import cn.elvotro.qsmm.amodule.personcenter.activity.CommentActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends CommonAdapter<Map<String, Object>> {
    public CommentAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
        super(context, data, layoutId);
    }

    public CommentAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_comment);
    }

    /**
     * Left empty because getView below does all binding itself.
     */
    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, Object> item = mDatas.get(position);
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        final EditText commentText = (EditText) holder.getView(R.id.comment_text);
        // 复用的行先移除上一个商品的监听，再显示本商品的评论
        if (commentText.getTag() != null) {
            // The watcher is kept in the view tag; removing it before setText stops the previous
            // item's watcher from copying this item's text into the previous item's map.
            commentText.removeTextChangedListener((TextWatcher) commentText.getTag());
        }
        commentText.setText(item.containsKey("evaluate") ? item.get("evaluate").toString() : "");
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke overwrites "evaluate" with the whole field text, so the map
                // always holds the current comment.
                item.put("evaluate", commentText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        commentText.addTextChangedListener(watcher);
        commentText.setTag(watcher);
        RadioGroup rg = (RadioGroup) holder.getView(R.id.rg);
        final RadioButton rb1 = (RadioButton) holder.getView(R.id.rb1);
        final RadioButton rb3 = (RadioButton) holder.getView(R.id.rb3);
        final RadioButton rb2 = (RadioButton) holder.getView(R.id.rb2);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb1 stores "0", rb3 "1" and rb2 "2"; the button order differs from the stored
                // codes, so the check below maps back the same way.
                if (checkedId == rb1.getId()) {
                    item.put("comment_level", "0");
                }
                if (checkedId == rb3.getId()) {
                    item.put("comment_level", "1");
                }
                if (checkedId == rb2.getId()) {
                    item.put("comment_level", "2");
                }
            }
        });
        // 重绘时保留已选的评价等级（默认好评）
        String level = item.containsKey("comment_level") ? item.get("comment_level").toString() : "0";
        rg.check("2".equals(level) ? rb2.getId() : "1".equals(level) ? rb3.getId() : rb1.getId());

        ImageView imageView = (ImageView) holder.getView(R.id.image);
        Glide.with(mContext)
                .load(item.get("thumbnail").toString())
                .into(imageView);

        ArrayList<String> photoList;
        if (item.containsKey("imgs")) {
            photoList = (ArrayList) item.get("imgs");
        } else {
            // A new empty list is used when the item has no "imgs" entry; it is not stored back
            // into the item.
            photoList = new ArrayList<>();
        }
        GridView gridView = (GridView) holder.getView(R.id.no_gridview);
        GridAdapter gridAdapter = new GridAdapter(mContext, photoList);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // Grid cell 0 asks the activity to pick a photo for this row; any other cell
                // deletes photo index itemPosition - 1, so tapping cell 3 deletes photo 2.
                if (itemPosition == 0) {
                    if (mContext instanceof CommentActivity) {
                        ((CommentActivity) mContext).selectPhoto(position);
                    }
                } else {
                    ((CommentActivity) mContext).delPhoto(position, itemPosition - 1);
                }
            }
        });
        return holder.getConvertView();
    }
}
