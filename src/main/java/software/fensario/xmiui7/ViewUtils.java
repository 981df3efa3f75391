package software.fensario.xmiui7;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * View related utilities functions
 * 
 */

public class ViewUtils {

    /**
     * Cached package context. It stays null while createPackageContext fails, so callers must
     * handle null.
     */
    private static Context moduleContext;
    
    private static int counter = 0;

	private static String[] cachedStrings = null;


	/**
	 * Converts dp to px scale according to screen density
	 * @param context current context
	 * @param dp value in dp
	 * @return px value
	 */

    public static int dpToPx(final Context context, final float dp) {
        // The result is truncated toward zero, e.g. 10.5 dp at density 1.5 gives 15.75, then 15
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    /**
	 * Converts dp to px scale according to screen density
	 * @param resources current resources object
	 * @param dp value in dp
	 * @return px value
	 */

    public static int dpToPx(Resources resources, final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

	/**
	 * Obtains the xMIUI package context for retrieving resources
	 * @param context Default context
	 * @return xMIUI context
	 */

	public static synchronized Context getModuleContext(Context context) {
		// Synchronized so concurrent first calls create one context. A failure is logged and
		// retried on the next call.
		if (moduleContext == null) {
			try {
				moduleContext = context.createPackageContext(xMIUI.packageName, Context.CONTEXT_IGNORE_SECURITY);
			} catch (Throwable e) {
				XposedBridge.log(e);
			}
		}
		return moduleContext;
	}

	/**
	 * Hooks certain method by name, ignoring any failure
	 * @param clazz Target class
	 * @param methodName target method
	 * @param parameterTypesAndCallback parameters list
	 */

	public static void hookMethodSafely(Class clazz, String methodName, Object... parameterTypesAndCallback) {
		// Any failure to find or hook the method is ignored, and the target stays unhooked.
		try {
			XposedHelpers.findAndHookMethod(clazz, methodName, parameterTypesAndCallback);
		} catch (Throwable e) {
		}
	}

	// Returns true if the bitmap drawable has any pixel whose color channels differ
	static boolean isColored(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels;
			try {
				// Allocates w*h ints at once. An allocation or read failure is logged and counts
				// as not colored.
				pixels = new int[w * h];
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			} catch (Throwable e) {
				XposedBridge.log(e);
				return false;
			}
			for (int pixel : pixels) {
                int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
				// A pixel counts as colored when red differs from green or blue. Alpha is ignored,
				// so transparent tinted pixels still count.
				if (r - g != 0 || r - b != 0) {
					return true;
				}
			}
			return false;
		}
		// Drawables that are not bitmaps are always reported as not colored.
		return false;
	}

}
