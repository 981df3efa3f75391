/*
 * Ease-out along a quarter circle, sqrt(1 - (t - 1)^2), which starts fast and ends flat; for
 * example, t = 0.5 gives about 0.866 and t = 1 gives 1.
 */
package software.fensario.xmiui7;

import android.util.FloatMath;
import android.view.animation.Interpolator;

class CircleEaseOutInterpolator implements Interpolator {
	public static final CircleEaseOutInterpolator INSTANCE;

	static  {
		INSTANCE = new CircleEaseOutInterpolator();
	}

	CircleEaseOutInterpolator() {
		super();
	}

	@Override
	public float getInterpolation(float input) {
		return FloatMath.sqrt(1f - (input - 1f) * (input - 1f));
	}
}
