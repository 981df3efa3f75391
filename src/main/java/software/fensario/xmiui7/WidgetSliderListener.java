/*
 * Drives a live widget preview on the settings screen for the slider preferences. onContainerReady
 * reads the stored size, gravity, widget id and component, builds an AppWidgetContainer with an
 * outlined background and adds it to the given LinearLayout. onValueChanged then resizes that
 * preview as the width or height slider moves. onContainerReady must run first, because
 * onValueChanged uses the resources and container it sets.
 */
package software.fensario.xmiui7;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import software.fensario.preference.SliderCallback;
import software.fensario.preference.SliderPreference;

class WidgetSliderListener implements SliderCallback {
	int widthDp;
	int heightDp;
	int gravity;
	
	final ModKeyguardSettingsFragment fragment;
	
	Resources resources;

    FrameLayout widgetContainer;
    
    WidgetSliderListener(ModKeyguardSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onValueChanged(int progress, final SliderPreference preference) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) widgetContainer.getLayoutParams();
    	
    	if (preference == fragment.widthPreference) {
    		// Progress is taken as dp and converted with the resources cached in onContainerReady;
    		// a preference other than the width or height slider leaves the size unchanged.
    		params.width = ViewUtils.dpToPx(resources, progress);
    	} else if (preference == fragment.heightPreference) {
    		params.height = ViewUtils.dpToPx(resources, progress);
    	}
    	
    	widgetContainer.setLayoutParams(params);
	}

	@Override
	public void onContainerReady(LinearLayout container) {

    	widthDp  = ModKeyguardSettingsFragment.preferences.getInt("pref_cat_keyguard_widget_width", 320);

        heightDp = ModKeyguardSettingsFragment.preferences.getInt("pref_cat_keyguard_widget_height", 170);

        // Gravity is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        gravity = Integer.parseInt(ModKeyguardSettingsFragment.preferences.getString("pref_cat_keyguard_widget_gravity", "1"));
        
        int widgetId = ModKeyguardSettingsFragment.preferences.getInt("pref_cat_keyguard_widget_id", -1);

        String widgetComponent = ModKeyguardSettingsFragment.preferences.getString("pref_cat_keyguard_show_widget", "");
        
        resources = fragment.getResources();

        widgetContainer = new AppWidgetContainer(fragment, widgetId, widgetComponent);
        
		GradientDrawable drawable = new GradientDrawable();
		// A filled, stroked background shows the preview's bounds while the sliders change its
		// size.
		drawable.setColor(0x20FF0000);
		drawable.setStroke(2, 0x20000000);
        widgetContainer.setBackground(drawable);
		
		container.addView(widgetContainer);

    	// The cast holds because addView without params gives the child default
    	// LinearLayout.LayoutParams from its LinearLayout parent.
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) widgetContainer.getLayoutParams();
    	
    	// Gravity is set on the parent layout, not on the child; values other than 0, 1 and 2 keep
    	// the parent's current gravity.
    	if (gravity == 0) {
    		container.setGravity(Gravity.LEFT);
    	} else if (gravity == 1) {
    		container.setGravity(Gravity.CENTER_HORIZONTAL);
    	} else if (gravity == 2) {
    		container.setGravity(Gravity.RIGHT);
    	}

        params.width = ViewUtils.dpToPx(resources, widthDp);
        params.height = ViewUtils.dpToPx(resources, heightDp);
    	widgetContainer.setLayoutParams(params);
    	
    	// The preview area is fixed at 340 dp tall, whatever widget height is chosen.
    	container.getLayoutParams().height = ViewUtils.dpToPx(resources, 340.0F);
    	
    	container.setVisibility(View.VISIBLE);
	}
}
