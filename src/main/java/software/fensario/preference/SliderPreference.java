/*
 * Dialog preference that holds an integer between minValue and maxValue. The dialog's SeekBar runs
 * from 0 to maxValue - minValue, and SeekBarListener records the raw progress. On a positive close
 * the progress is shifted, clamped, snapped to step and, if the change listener accepts it, stored
 * through setSliderValue. An optional checkbox in the row is saved as a boolean under the key plus
 * "_enable" and must be checked for the dialog to open. The summary can come from entries indexed
 * by value - minValue.
 */
package software.fensario.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import software.fensario.xmiui7.R;
import software.fensario.xmiui7.ResourceAttrs;

public class SliderPreference extends DialogPreference {
    private boolean hasCheckBox;
    protected int value;
    private int maxValue = 100;
    int minValue = 0;
    int step = 1;
    protected int progress;
    protected CharSequence[] entries;
    SliderCallback sliderListener;
    TextView valueText;
    boolean checked;
    CheckBox checkBox;

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SliderPreference(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setDialogLayoutResource(R.layout.slider_preference_dialog);

        // Attribute positions follow ResourceAttrs.SliderPreference: 0 entries, 1 checkbox flag, 2
        // min, 3 max, 4 step. Any attribute that is absent falls back to the default passed to its
        // getter.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceAttrs.SliderPreference, defStyle, 0);

        // A failure while reading entries is ignored, and entries is left as it was.
        try {
            setEntries(a.getTextArray(0));
        } catch (Exception e) {
        }

        hasCheckBox = a.getBoolean(1, false);
        maxValue = a.getInt(3, 100);
        minValue = a.getInt(2, 0);
        step = a.getInt(4, 1);

        a.recycle();

        if (hasCheckBox)
            setWidgetLayoutResource(R.layout.slider_preference_checkbox);
    }

    /**
     * Gets the currently selected value.
     */
    public int getSliderValue() {
        return value;
    }

    /**
     * Sets the currently selected value.
     *
     * @param value
     *            The value to set as the selected value.
     */
    public void setSliderValue(int value) {
        // Values are clamped first, so 150 with maxValue 100 becomes 100. Persistence and
        // notifyChanged happen only when the clamped value differs from the current one.
        if (value > maxValue)
            value = maxValue;
        else if (value < minValue)
            value = minValue;
        if (value != this.value) {
            this.value = value;

            if (shouldPersist())
                persistInt(value);

            notifyChanged();
        }
    }

    /**
     * Sets the slider change listener.
     *
     * @param listener
     *            The listener implementing {@link SliderCallback}.
     */
    public void setSliderListener(SliderCallback listener) {
        this.sliderListener = listener;
    }

    /**
     * Sets the text entries for the possible numbers.
     *
     * @param arr A CharSequence array to set
     */
    public void setEntries(CharSequence[] arr) {
        entries = arr;
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (shouldPersist()) {
            // The checkbox flag lives under its own key, for example "volume_enable" beside the
            // int stored under "volume", so the two do not collide.
            String enableKey = getKey() + "_enable";
            return getSharedPreferences().getBoolean(enableKey, defaultReturnValue);
        }
        return defaultReturnValue;
    }

    @Override
    public CharSequence getSummary() {
        if (entries != null && entries.length > 0) {
            // Example: minValue 10, value 12 and 5 entries show entry 2, while value 30 shows the
            // last entry, 4.
            int pos = Math.min(value - minValue, entries.length - 1);
            return entries[pos];
        } else {
            return super.getSummary();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (hasCheckBox) {
            // Re-read on each bind so the row shows the stored flag.
            checked = getPersistedBoolean(false);
            checkBox = (CheckBox) view.findViewById(R.id.slider_preference_checkbox);
            checkBox.setChecked(checked);

            checkBox.setOnClickListener(new CheckBoxClickListener(this));
        }
    }

    @Override
    protected void onClick() {
        // With a checkbox, the dialog opens only while the checkbox is checked.
        if (hasCheckBox) {
            if (checked)
                super.onClick();
        } else {
            super.onClick();
        }
    }

    @Override
    protected View onCreateDialogView() {
        // progress is rebuilt from the stored value on each open, so a cancelled or rejected
        // change does not carry over.
        progress = value - minValue;
        View view = super.onCreateDialogView();
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.slider_preference_seekbar);
        seekBar.setMax(maxValue - minValue);
        // Progress is set before the listener is attached, so the starting position does not pass
        // through SeekBarListener.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        valueText = (TextView) view.findViewById(R.id.slider_preference_val);
        valueText.setText(String.valueOf(value));

        if (sliderListener != null) {
            sliderListener.onContainerReady((LinearLayout) view
                    .findViewById(R.id.slider_preference_container));
            sliderListener.onValueChanged(value, this);
        }
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Snapping applies only inside the range. Example: step 5 turns 23 into round(4.6) * 5 =
        // 25. Only a positive result that the change listener accepts stores it.
        int newValue = progress + minValue;

        if (newValue > maxValue)
            newValue = maxValue;
        else if (newValue < minValue)
            newValue = minValue;
        // Snap to the nearest multiple of step.
        else if (step != 1 && newValue % step != 0)
            newValue = Math.round((float) newValue / step) * step;
        if (positiveResult && callChangeListener(newValue)) {
            setSliderValue(newValue);
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current value is the fallback if nothing was persisted. Otherwise
        // the default that onGetDefaultValue read as an int goes through the same clamping.
        setSliderValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        if (shouldPersist()) {
            // No need to save value if we're not actually changing it.
            if (value != getPersistedBoolean(!value)) {
                String enableKey = getKey() + "_enable";
                getEditor().putBoolean(enableKey, value).commit();
            }
            // Returns true whenever persistence is on, even if nothing was written.
            return true;
        }
        return false;
    }

    @Override
    public void setSummary(int summaryResId) {
        try {
            // A string-array resource becomes the entries. If reading it as an array throws, the
            // resource is used as a plain summary instead.
            String[] sumEntries = getContext().getResources().getStringArray(summaryResId);
            setEntries(sumEntries);
        } catch (Exception e) {
            super.setSummary(summaryResId);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // Clearing entries lets getSummary return this text instead of an entry.
        entries = null;
    }
}
