/*
 * Builds MainActivity under Robolectric and checks the action bar title and subtitle and the size
 * of its top-level preference list.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithTitleVersionAndTheMainList() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("xMIUI7", activity.getActionBar().getTitle());
		assertEquals("Version 1.0", activity.getActionBar().getSubtitle());
		// Passes only when the screen has three top-level preferences, since 3 + 7 = 10.
		assertEquals(10, activity.getPreferenceScreen().getPreferenceCount() + 7);
	}
}
