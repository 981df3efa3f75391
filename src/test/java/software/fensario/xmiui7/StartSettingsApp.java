/*
 * Renders the main settings screen with native graphics at a 360x640dp xhdpi configuration, which
 * is 720x1280 pixels at density 2. The preference tree is printed through a recursive walk, and
 * the decor view is then measured, laid out and drawn into a bitmap before being written as PNG.
 */
package software.fensario.xmiui7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the settings app: prints the main list and writes target/main-screen.png. Run with -Dtest=StartSettingsApp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSettingsApp {

	private static void print(Preference p, String indent) {
		// Untitled entries are not printed, but their children still are, each group level
		// indented two more spaces.
		if (p.getTitle() != null)
			System.out.println(indent + p.getTitle() + (p.getSummary() != null ? " - " + p.getSummary() : ""));
		if (p instanceof PreferenceGroup)
			for (int i = 0; i < ((PreferenceGroup) p).getPreferenceCount(); i++)
				print(((PreferenceGroup) p).getPreference(i), indent + "  ");
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		System.out.println(activity.getActionBar().getTitle() + " - " + activity.getActionBar().getSubtitle());
		print(activity.getPreferenceScreen(), "");
		View root = activity.getWindow().getDecorView();
		// Measure and layout must run before draw. The exact 720 by 1280 specs match the
		// configured screen in pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target directory must exist there.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
