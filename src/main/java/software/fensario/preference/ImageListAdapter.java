package software.fensario.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import software.fensario.xmiui7.R;

/**
 * One row per entry of an IconListPreference: its text, icon and a radio button for the
 * selection. A click on a row picks that entry.
 */
class ImageListAdapter extends ArrayAdapter<CharSequence> {
    final IconListPreference preference;

    ImageListAdapter(Context context, IconListPreference preference) {
        super(context, R.layout.image_list_view_row, preference.entries);
        this.preference = preference;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.image_list_view_row, parent, false);
        new ImageListRow(this, row, position);
        row.setOnClickListener(new ListClickListener(this, position));
        return row;
    }
}
