/*
 * Extends ListPreference so its choice dialog is filled by an ImageListAdapter over this
 * preference instead of the stock single-choice list. The constructor copies the entries and
 * values the superclass parsed, and turns the entryIcons attribute, an array resource, into
 * resource ids. setEntries and setEntryValues keep those copies matching the superclass, because
 * the adapter reads the fields. Each time the dialog is built, selectedIndex is set to the
 * position of the stored value.
 */
package software.fensario.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;

import software.fensario.xmiui7.ResourceAttrs;

/**
 * List preference whose dialog shows an icon beside each entry. Icons come from the entryIcons
 * attribute (resource ids) or from setEntryIcons.
 */
public class IconListPreference extends ListPreference {
    CharSequence[] entries;
    CharSequence[] entryValues;
    int[] imageResources;
    Bitmap[] bitmaps;
    Drawable[] drawables;
    Resources resources;
    int selectedIndex;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        entries = super.getEntries();
        entryValues = super.getEntryValues();
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceAttrs.IconPreference);
        int iconsId = a.getResourceId(ResourceAttrs.IconPreference_entryIcons, 0);
        a.recycle();
        if (iconsId != 0) {
            TypedArray icons = resources.obtainTypedArray(iconsId);
            imageResources = new int[icons.length()];
            for (int i = 0; i < imageResources.length; i++)
                imageResources[i] = icons.getResourceId(i, 0);
            icons.recycle();
        }
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        this.entries = entries;
    }

    @Override
    public void setEntryValues(CharSequence[] entryValues) {
        super.setEntryValues(entryValues);
        this.entryValues = entryValues;
    }

    public void setEntryIcons(Drawable[] drawables) {
        this.drawables = drawables;
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // findIndexOfValue gives -1 when the current value is null or matches no entry value.
        selectedIndex = findIndexOfValue(getValue());
        // No click listener is given to the dialog; each row sets its own ListClickListener.
        builder.setAdapter(new ImageListAdapter(getContext(), this), null);
        // A null label leaves the dialog without a positive button.
        builder.setPositiveButton(null, null);
    }
}
