/*
 * Fills one row of an image list dialog from the adapter's preference arrays, all read at the row
 * index. It sets the label text, a radio button that shows whether this row is selected, and an
 * optional image.
 */
package software.fensario.preference;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import software.fensario.xmiui7.R;

class ImageListRow {
    final ImageListAdapter owner;
    private TextView textView;
    private RadioButton radioButton;

    ImageListRow(ImageListAdapter adapter, View row, int index) {
        owner = adapter;
        textView = (TextView) row.findViewById(R.id.image_list_view_row_text_view);
        textView.setText(adapter.preference.entries[index]);

        radioButton = (RadioButton) row.findViewById(R.id.image_list_view_row_radio_button);
        radioButton.setId(index);
        // The radio button is not clickable, so it only shows the selection state.
        radioButton.setClickable(false);
        radioButton.setChecked(adapter.preference.selectedIndex == index);

        ImageView imageView = (ImageView) row.findViewById(R.id.image_list_view_row_image_view);

        // Image sources are tried in this order: a resource id above 0, then a bitmap, then a
        // drawable. A row with none hides its image view.
        if (adapter.preference.imageResources != null && adapter.preference.imageResources[index] > 0) {
            imageView.setImageResource(adapter.preference.imageResources[index]);
        } else if (adapter.preference.bitmaps != null && adapter.preference.bitmaps[index] != null) {
            imageView.setImageDrawable(new BitmapDrawable(adapter.preference.resources, adapter.preference.bitmaps[index]));
        } else if (adapter.preference.drawables != null && adapter.preference.drawables[index] != null) {
            imageView.setImageDrawable(adapter.preference.drawables[index]);
        } else
            imageView.setVisibility(View.GONE);
    }
}
