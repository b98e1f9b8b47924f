// Stand-in for the unserved com.jude:rollviewpager library: the listener RollPagerView tells
// which page was tapped.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
