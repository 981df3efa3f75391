/*
 * Shows the about screen: the app version after the about text, tappable link rows, and translator
 * and support rows that are hidden when their strings are empty. A view intent is also handled
 * here. When its URI matches one exact string, it opens a decoded address in a new task, and any
 * view intent then leaves this screen.
 */
package software.fensario.xmiui7;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import miui.app.Activity;

public class AboutFragment extends Activity {

	/**
	 * The theme is applied before super.onCreate so the window is built with it.
	 */
	public void onCreate(Bundle savedInstanceState) { 
		xMIUIApp.applyTheme(this);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			// Only ACTION_VIEW is acted on; with any other action, or none, the normal about
			// layout is shown.
			if (action.equals(Intent.ACTION_VIEW)) {
				Uri uri = intent.getData();

				String url = uri.toString();
				// Whole-URI, case-sensitive comparison; any other view URI skips the launch but
				// still goes back below.
				if (url.equals("software.fensario.xmiui7://alipay")) {
					try {
						Intent viewIntent = new Intent();
						// The target starts in its own task, and any failure to build or start it
						// is swallowed so the back step below still runs.
						viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						viewIntent.setData(Uri.parse(XorStringDecoder.decode(
								"MgMFERMuEABfVXwfAAAGMQ4ACBsjBkMSBjYTBgQKI1AfADszXENVSmNfXFFFcRAABhU3ClEJBiMR\nAV9VfB4eTxM7CAIEA30MAwxdNgQKVUNgW1gVQDwAChMPNB1ZEhk8BBM=\n", "NovaSoft")));
						startActivity(viewIntent);
					} catch (Throwable ignored) {
					}
				}
				onBackPressed();
				finish();
			}
		}

		setContentView(R.layout.about);

		PackageManager manager = this.getPackageManager();
		// Stays empty if the package lookup throws, so the label then reads the about text
		// followed by a single space.
		String version = "";

		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) { }

		((TextView) findViewById(R.id.about_tv)).setText(getString(R.string.about) + " " + version);
		((TextView) findViewById(R.id.about_developers)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.about_support)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.about_donate)).setMovementMethod(LinkMovementMethod.getInstance());

		// An empty translator string hides both the label and the value; otherwise the value's
		// links are made clickable.
		String translator = this.getResources().getString(R.string.translator);
		if (translator.isEmpty()) {
			findViewById(R.id.about_translator_label).setVisibility(View.GONE);
			findViewById(R.id.about_translator).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.about_translator)).setMovementMethod(LinkMovementMethod.getInstance());	
		}

		String aboutSupport = this.getResources().getString(R.string.about_support);
		if (aboutSupport.isEmpty()) {
			findViewById(R.id.about_support_label).setVisibility(View.GONE);
			findViewById(R.id.about_support).setVisibility(View.GONE);
		}
	}
    /**
     * Only the action bar home item is handled, acting like back; any other item returns false.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
            	onBackPressed();
            	result = true;
                break;
        }
        return result;
    }
}
