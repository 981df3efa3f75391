/*
 * Before the hooked toggles-panel layout method runs, this rewrites its count, element width and
 * element height arguments to fit a grid of togglesPanelRows by togglesPanelColumns, and shrinks
 * the panel's bottom padding to match. With a 3 by 3 grid the arguments pass through unchanged.
 */
package software.fensario.xmiui7;

import static software.fensario.xmiui7.ModSystemUI.togglesPanelColumns;
import static software.fensario.xmiui7.ModSystemUI.togglesPanelRows;

import android.widget.LinearLayout;

import de.robv.android.xposed.XC_MethodHook;

final class PaddingAdjustHook extends XC_MethodHook {

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        if (togglesPanelRows != 3 || togglesPanelColumns != 3) {

            LinearLayout mTogglesPanel = (LinearLayout) param.args[1];
            int element_count = (Integer) param.args[2];
            int element_width = (Integer) param.args[3];
            int element_height = (Integer) param.args[4];

            int paddingBottom = mTogglesPanel.getPaddingBottom();

            // Only the stock 3x3 layout is rescaled to the configured grid
            if (element_count == 3) {

                // For 4 rows, 4 columns, width 120, height 90 and padding 30, integer division
                // gives padding 90 / 4 = 22, width 360 / 4 = 90 and height (270 + 30 - 22) / 4 =
                // 69.
                int newPaddingBottom = element_count * paddingBottom / togglesPanelRows;

                param.args[2] = togglesPanelColumns;
                param.args[3] = element_count * element_width / togglesPanelColumns;
                param.args[4] = (element_count * element_height + paddingBottom - newPaddingBottom) / togglesPanelRows;

                mTogglesPanel.setPadding(0, 0, 0, newPaddingBottom);
            }
        }
    }

}
