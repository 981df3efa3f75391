// Stand-in for the MIUI SDK's CircleProgressView (part of the MIUI ROM): a View that shows its
// progress drawable over its background.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressResource(int resId) {
		setForeground(getContext().getDrawable(resId));
	}
}
