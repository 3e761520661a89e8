// Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview.library): a scrolling number
// picker built on android.widget.NumberPicker. Its displayed strings come from android:entries in the
// layout; without them it shows the values themselves as two-digit numbers ("00", "01", ...).
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private String[] entries;

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
        if (id != 0) {
            entries = context.getResources().getStringArray(id);
        }
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    @Override
    public void setMaxValue(int maxValue) {
        // The strings must cover the range before the range grows past them.
        String[] shown = shownFor(getMinValue(), maxValue);
        super.setDisplayedValues(null);
        super.setMaxValue(maxValue);
        super.setDisplayedValues(shown);
    }

    @Override
    public void setMinValue(int minValue) {
        String[] shown = shownFor(minValue, Math.max(minValue, getMaxValue()));
        super.setDisplayedValues(null);
        super.setMinValue(minValue);
        super.setDisplayedValues(shown);
    }

    /** Displayed strings of the range, indexed from the minimum value. */
    private String[] shownFor(int min, int max) {
        int count = max - min + 1;
        String[] shown = new String[count];
        for (int i = 0; i < count; i++) {
            shown[i] = entries != null && i < entries.length ? entries[i] : String.format("%02d", min + i);
        }
        return shown;
    }
}
