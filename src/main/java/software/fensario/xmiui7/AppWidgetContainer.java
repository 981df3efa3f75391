/*
 * Hosts one app widget inside a FrameLayout. The constructor builds an AppWidgetHost and looks up
 * the provider info for the given widget id. If info is found, it inflates the host view and adds
 * it; otherwise the container hides itself with GONE. Attaching to and detaching from the window
 * start and stop the host's listening for widget updates. Each switch to VISIBLE sends the
 * keyguard host category to the widget as an option. Callers can read getVisibility() right after
 * construction to learn whether a widget was attached.
 */
package software.fensario.xmiui7;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AppWidgetContainer extends FrameLayout {
	
	Context context;
	
	AppWidgetManager widgetManager;
	
	AppWidgetHost widgetHost;
	
	private int widgetId;
	
	private ComponentName componentName;
	
	View widgetView;
	
	public AppWidgetContainer(Context context, int appWidgetId, String componentName) {
		this(context, null, appWidgetId, componentName);
	}
	
	public AppWidgetContainer(Context context, AttributeSet attrs, int appWidgetId, String componentName) {
        super(context, attrs);
        this.context = context;
        this.widgetId = appWidgetId;
        
		// Parses a flattened "package/class" string; ComponentName.unflattenFromString returns
		// null when the string has no slash.
		this.componentName =  ComponentName.unflattenFromString(componentName);
		
		try {
			// Tries, through reflection, a four-argument AppWidgetHost constructor that also takes
			// a click-handler class and a Looper, passing null for the handler and the current
			// thread's looper. Any exception, such as the class or constructor being absent, falls
			// back to the public two-argument constructor with the same host id.
			widgetHost = AppWidgetHost.class.getConstructor(Context.class, int.class, Class.forName("android.widget.RemoteViews$OnClickHandler", false, ClassLoader.getSystemClassLoader()), Looper.class)
					.newInstance(context, 0x4B455947, null, Looper.myLooper());
		} catch (Exception e) {
			widgetHost = new AppWidgetHost(context, 0x4B455947);
		}

		this.widgetManager =  AppWidgetManager.getInstance(context);

		// Runs last in construction, so the visibility chosen by attachWidget is already set when
		// the caller gets the object back.
		attachWidget();
    }
	
	private AppWidgetHostView createWidgetView() {
		AppWidgetHostView widgetView;
		
		AppWidgetProviderInfo appWidgetProviderInfo = widgetManager.getAppWidgetInfo(widgetId);
        // When no provider info comes back for the id, null is returned and attachWidget hides the
        // container instead of adding a view.
        if (appWidgetProviderInfo != null) {
        	widgetView = widgetHost.createView(context, widgetId, appWidgetProviderInfo);
        	widgetView.setAppWidget(widgetId, appWidgetProviderInfo);
        	// apply some defaults:
        	widgetView.setMinimumHeight(appWidgetProviderInfo.minHeight);
        	widgetView.setMinimumWidth(appWidgetProviderInfo.minWidth);
        } else {
            Log.e("Xposed", "  appWidgetProviderInfo = " + appWidgetProviderInfo);
            widgetView = null;
        }
		
		return widgetView;
	}
	
	private void attachWidget() {
		
		widgetView = createWidgetView();
		
        if (widgetView != null) {
        	// Clears the host view's padding so the widget fills the container's bounds.
        	widgetView.setPadding(0, 0, 0, 0);
    		this.addView(widgetView);
    		// Going through the overridden setVisibility also pushes the keyguard-category option
    		// to the new widget.
    		setVisibility(View.VISIBLE);
    	} else setVisibility(View.GONE);
	}
	
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Any exception from startListening is printed and swallowed, so attaching to the window
		// still completes.
		try {
			widgetHost.startListening();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		widgetHost.stopListening();
	}
	
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Runs on every VISIBLE change, including the one made by attachWidget, so the provider
		// receives WIDGET_CATEGORY_KEYGUARD in its options.
		if (visibility == View.VISIBLE && widgetView != null && widgetView instanceof AppWidgetHostView) {
		    Bundle op = new Bundle();
		    op.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
			((AppWidgetHostView)widgetView).updateAppWidgetOptions(op);
		}
	}
}
