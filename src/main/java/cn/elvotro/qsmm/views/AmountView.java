/*
 * Compound view inflated from view_amount whose minus and plus children change a count that starts
 * at 1; one click handler updates the count and rewrites the text, and getAmount reports it.
 */
package cn.elvotro.qsmm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvotro.qsmm.R;

/**
 * 数量选择控件：－ 数量 ＋，最小为1
 */
public class AmountView extends LinearLayout implements View.OnClickListener {
    /**
     * Never drops below 1, because minus only decrements above 1; there is no upper bound.
     */
    private int amount = 1;
    private TextView countText;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        countText = (TextView) findViewById(R.id.amount_count);
        findViewById(R.id.amount_minus).setOnClickListener(this);
        findViewById(R.id.amount_plus).setOnClickListener(this);
        countText.setText(String.valueOf(amount));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.amount_minus) {
            if (amount > 1) {
                amount--;
            }
        } else if (id == R.id.amount_plus) {
            amount++;
        }
        // The text is rewritten after every click, even when minus at 1 leaves the count
        // unchanged.
        countText.setText(String.valueOf(amount));
    }

    public int getAmount() {
        return amount;
    }
}
