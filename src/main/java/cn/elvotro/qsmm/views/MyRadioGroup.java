/*
 * RadioGroup subclass with only the Context constructor, so it can be built in code but not
 * inflated from a layout.
 */
package cn.elvotro.qsmm.views;

import android.content.Context;
import android.widget.RadioGroup;

/**
 * RadioGroup，调用方只用到它的LayoutParams
 */
public class MyRadioGroup extends RadioGroup {

    public MyRadioGroup(Context context) {
        super(context);
    }
}
