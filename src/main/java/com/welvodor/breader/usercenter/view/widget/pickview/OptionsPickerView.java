/*
 * setPicker rebuilds the wheels from the given lists each time it is called, turning items into
 * display texts through setItems. A change listener links wheel2 to wheel1 and swaps wheel2's
 * texts whenever wheel1 moves. The caller's custom layout buttons call returnData, which hands the
 * wheel positions to the listener.
 */
package com.welvodor.breader.usercenter.view.widget.pickview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.welvodor.breader.usercenter.view.widget.pickview.listener.CustomListener;
import com.welvodor.breader.usercenter.view.widget.pickview.model.IPickerViewData;

import java.util.List;

/**
 * One or two linked wheels of options: the second wheel shows the sub-list of the item chosen on
 * the first. returnData reports the chosen indexes (0 for a missing wheel) and closes the picker.
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * Collects the context, the listener and an optional custom layout; the divider colour is
     * fixed in the constructor.
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private NumberPicker wheel1;
    private NumberPicker wheel2;

    private OptionsPickerView(Builder builder) {
        // Options pickers always use this divider colour, since the builder has no setter for it.
        super(builder.context, builder.layoutRes, builder.customListener, 0xFFDDDDDD);
        this.listener = builder.listener;
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<?> options1Items, final List<? extends List<?>> options2Items) {
        // Old wheels are removed, so a second call replaces them instead of adding more. wheel2 is
        // reset so that returnData reports 0 when only one list is given.
        wheels.removeAllViews();
        wheel2 = null;
        wheel1 = addWheel();
        setItems(wheel1, options1Items);
        if (options2Items != null) {
            wheel2 = addWheel();
            // wheel1 starts at 0, so this shows options2Items.get(0); if options2Items has fewer
            // entries than that, wheel2 is left with one blank entry.
            setItems(wheel2, wheel1.getValue() < options2Items.size() ? options2Items.get(wheel1.getValue()) : null);
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Every change reloads wheel2, and setItems puts it back to 0.
                    setItems(wheel2, newVal < options2Items.size() ? options2Items.get(newVal) : null);
                }
            });
        }
    }

    private static void setItems(NumberPicker wheel, List<?> items) {
        // A null or empty list still gets one blank entry so the range is valid; n = 0 gives texts
        // [""] with the range 0..0.
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        // Displayed values are cleared first, so the new range is never paired with the old,
        // possibly shorter, array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        // Starts on the first item; returnData reads getValue as the index into the list.
        wheel.setValue(0);
    }

    public void returnData(View v) {
        if (listener != null) {
            // Wheel positions equal list indexes because the minimum is 0; the third index is
            // always 0.
            listener.onOptionsSelect(wheel1 == null ? 0 : wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0, v);
        }
        dismiss();
    }
}
