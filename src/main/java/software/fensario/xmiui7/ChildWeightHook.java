/*
 * Swaps the toggle panel column count passed as the hooked method's third argument, then adjusts
 * the built cells. The before step keeps the original count in savedValue and substitutes the
 * setting. The after step runs only when that original count was 3. It rescales each cell's
 * weight, and also the width of RelativeLayout cells, by savedValue over the new count.
 */
package software.fensario.xmiui7;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.robv.android.xposed.XC_MethodHook;

final class ChildWeightHook extends XC_MethodHook {
    /**
     * Original column count from the most recent call; it is set only when the setting is not 3.
     */
    int savedValue;
    
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(ModSystemUI.togglesPanelColumns!=3) {
            if(savedValue==3) {
                LinearLayout parent = (LinearLayout)param.args[1];
                for(int i=0;i<parent.getChildCount();i++) {
                    ViewGroup group = (ViewGroup)parent.getChildAt(i);
                    for(int j=0;j<group.getChildCount();j++) {
                        View cell = group.getChildAt(j);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)cell.getLayoutParams();
                        if(cell instanceof RelativeLayout) {
                            // With 3 original columns and 4 configured, a width of 120 becomes 90;
                            // integer division truncates.
                            params.width = params.width * savedValue / ModSystemUI.togglesPanelColumns;
                        }
                        params.weight = params.weight * savedValue / ModSystemUI.togglesPanelColumns;
                        cell.setLayoutParams(params);
                    }
                }
            }
        }
    }

    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(ModSystemUI.togglesPanelColumns!=3) {
            savedValue = (Integer)param.args[2];
            param.args[2] = ModSystemUI.togglesPanelColumns;
        }
    }
}
