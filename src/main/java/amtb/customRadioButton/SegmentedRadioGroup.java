/*
 * Arranges RadioButton children in a row and styles each one after inflation. Each child gets the
 * segment background, no radio circle and centred text, so the checked one shows only through the
 * background's states.
 */
package amtb.customRadioButton;

import amtb.han.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 橫向並排的 RadioButton 分段按鈕，選中的一段以不同的背景顯示。
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a RadioButton; any other view throws ClassCastException.
            RadioButton button = (RadioButton) getChildAt(i);
            button.setBackgroundResource(R.drawable.segment_button);
            button.setButtonDrawable(android.R.color.transparent);
            button.setGravity(Gravity.CENTER);
        }
    }
}
