// Stand-in for the unserved com.githang:viewpagerindicator library: what a pager adapter gives
// IconTabPageIndicator for each page (its icon; the title comes from getPageTitle).
package com.githang.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);
}
