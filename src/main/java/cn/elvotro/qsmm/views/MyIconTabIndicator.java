/*
 * Subclasses IconTabPageIndicator without adding behavior; its one constructor takes only a
 * Context.
 */
package cn.elvotro.qsmm.views;

import android.content.Context;

import com.githang.viewpagerindicator.IconTabPageIndicator;

public class MyIconTabIndicator extends IconTabPageIndicator {
	public MyIconTabIndicator(Context context) {
		// All setup is left to the parent constructor.
		super(context);
	}
}
