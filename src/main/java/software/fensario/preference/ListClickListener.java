/*
 * Handles a click on row index by passing that row's entry value to the preference's change
 * listener. Only if the listener accepts it is the dialog dismissed and the value stored.
 */
package software.fensario.preference;

import android.view.View;

class ListClickListener implements View.OnClickListener {
    final ImageListAdapter owner;
    final int index;

    ListClickListener(ImageListAdapter adapter, int index) {
        this.owner = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        if (owner.preference.callChangeListener(owner.preference.entryValues[index])) {
            owner.preference.getDialog().dismiss();
            owner.preference.setValue((String) owner.preference.entryValues[index]);
        }
    }
}
