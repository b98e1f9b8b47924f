// Stand-in for the unserved com.jude:rollviewpager library: a small working replacement.
// A banner: a ViewPager filling the view, a hint view (page dots) along its bottom; a tap on a
// page reports its position. No auto-scrolling.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends RelativeLayout {
    private ViewPager mViewPager;
    private View mHintView;
    private OnItemClickListener mOnItemClickListener;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // every page the adapter adds reports a tap on it (the visible page is the current item)
        mViewPager.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(mViewPager.getCurrentItem());
                        }
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
    }

    public void setAdapter(StaticPagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateHint();
            }
        });
        updateHint();
    }

    public void setHintView(View hint) {
        if (mHintView != null) {
            removeView(mHintView);
        }
        mHintView = hint;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(hint, lp);
        updateHint();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void updateHint() {
        // A hint view other than ColorPointHintView is laid out but never told the page count or
        // the current page here, unlike the library, which updates any hint view it is given.
        if (mHintView instanceof ColorPointHintView && mViewPager.getAdapter() != null) {
            ColorPointHintView dots = (ColorPointHintView) mHintView;
            dots.initView(mViewPager.getAdapter().getCount());
            dots.setCurrent(mViewPager.getCurrentItem());
        }
    }
}
