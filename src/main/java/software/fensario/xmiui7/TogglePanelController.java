/*
 * Builds a preview of the expanded toggle grid in the settings screen and rebuilds it whenever the
 * rows or columns slider moves. onContainerReady must run first: it reads the stored counts,
 * converts the base sizes from dp and creates the panel. onValueChanged then updates one count and
 * repopulates. Sizes are scaled against a 3 by 3 reference grid, so row height and padding follow
 * 3/rows and edge weight follows 3/columns. Toggle icons and names come from the com.miui.rom
 * package's resources, filled in the order of the fragment's toggleIds.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import miui.app.ToggleManager;

import software.fensario.preference.SliderCallback;
import software.fensario.preference.SliderPreference;

class TogglePanelController implements SliderCallback {
    LinearLayout panel;
    int rows;
    int columns;

    /**
     * Base sizes in px for a 3 by 3 grid, scaled down or up before each populate.
     */
    int spacing;
    int cellHeight;
    int bottomPadding;
    Resources resources;
    final ModSystemUISettingsFragment fragment;

    TogglePanelController(ModSystemUISettingsFragment fragment) {
        this.fragment = fragment;
    }

    private void populatePanel(final LinearLayout container, final int columns, final int rows, final int rowHeight, final int spaceWeight) {
        // Cleared first so each call rebuilds the grid from scratch.
        container.removeAllViews();
        if (columns >= 0) {
            Context context = container.getContext();
            int idx = 0;
            LayoutInflater inflater = LayoutInflater.from(context);
            Resources moduleRes = null;

            try {
                // ToggleManager's image and name ids are resolved in this package's resources, not
                // in the settings app's own.
                moduleRes = context.getPackageManager().getResourcesForApplication("com.miui.rom");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < rows; i++) {
                // Each row gets rowHeight; for example, a 285 px base at 4 rows gives 285 * 3 / 4
                // = 213 px.
                LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
                LinearLayout rowContainer = new LinearLayout(context);
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(rowContainer, tableLayoutParams);
                // Each row is framed by two Spaces weighted spaceWeight, with Spaces of weight 100
                // between cells, so leftover width splits between edges and gaps by these weights.
                LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(0, 0, spaceWeight);
                Space filler = new Space(context);
                rowContainer.addView(filler, cellLayoutParams);

                for (int current = 0; current < columns; current++) {
                    View cell = inflater.inflate(R.layout.status_bar_expanded_toggle, null);
                    // Cells past the last toggle id are still added to keep the grid shape, but
                    // their image and text are not filled.
                    if (idx < fragment.toggleIds.size()) {
                        ImageView imageView = (ImageView) cell.findViewById(R.id.toggle_image);
                        TextView textView = (TextView) cell.findViewById(R.id.toggle);
                        Drawable toggleImage = moduleRes.getDrawable(ToggleManager.getImageResource(((Integer) fragment.toggleIds.get(idx)).intValue(), false)).mutate();
                        toggleImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                        imageView.setImageDrawable(toggleImage);
                        textView.setText(moduleRes.getText(ToggleManager.getName(((Integer) fragment.toggleIds.get(idx)).intValue())));
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        idx++;
                    }

                    // Each cell is a fixed 180 px wide, not scaled by density.
                    rowContainer.addView(cell, new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.MATCH_PARENT));
                    // No gap follows the last cell, so a row of n cells has n-1 gap Spaces.
                    if (current != columns - 1) {
                        LinearLayout.LayoutParams cellSpacerParams = new LinearLayout.LayoutParams(0, 0, 100.0F);
                        rowContainer.addView(new Space(context), cellSpacerParams);
                    }
                }

                LinearLayout.LayoutParams rowSpaceParams = new LinearLayout.LayoutParams(0, 0, spaceWeight);
                rowContainer.addView(new Space(context), rowSpaceParams);
            }
        }
    }

    @Override
    public void onValueChanged(int value, SliderPreference changedPreference) {
        if (changedPreference == fragment.rowsSlider) {
            this.rows = value;
        } else if (changedPreference == fragment.columnsSlider) {
            this.columns = value;
        }
        // Integer division scales against 3: 5 columns with a 43 px spacing give a weight of 43 *
        // 3 / 5 = 25. Bottom padding follows the rows count the same way.
        populatePanel(panel, this.columns, this.rows, this.cellHeight * 3 / this.rows, this.spacing * 3 / this.columns);
        panel.setPadding(0, 0, 0, this.bottomPadding * 3 / this.rows);
    }

    @Override
    public void onContainerReady(LinearLayout container) {
        // Both defaults are 3, the reference grid the base sizes are scaled from.
        this.columns = ModSystemUISettingsFragment.sharedPreferences.getInt("pref_cat_systemui_toggles_panel_columns", 3);
        this.rows = ModSystemUISettingsFragment.sharedPreferences.getInt("pref_cat_systemui_toggles_panel_rows", 3);
        this.resources = fragment.getResources();
        this.cellHeight = ViewUtils.dpToPx(this.resources, 95.0F);
        this.bottomPadding = ViewUtils.dpToPx(this.resources, 25.0F);
        this.spacing = ViewUtils.dpToPx(this.resources, 14.33F);
        // The fragment serves as the view Context; the panel is a fixed 354 by 314 dp box holding
        // the scaled rows.
        this.panel = new LinearLayout(fragment);
        LinearLayout.LayoutParams tableLayout = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this.resources, 354.0F), ViewUtils.dpToPx(this.resources, 314.0F));
        this.panel.setOrientation(LinearLayout.VERTICAL);
        this.panel.setPadding(0, 0, 0, this.bottomPadding * 3 / this.rows);
        populatePanel(this.panel, this.columns, this.rows, this.cellHeight * 3 / this.rows, this.spacing * 3 / this.columns);
        container.addView(this.panel, tableLayout);
        // The container is shown only after the panel is attached.
        container.setVisibility(View.VISIBLE);
    }
}
