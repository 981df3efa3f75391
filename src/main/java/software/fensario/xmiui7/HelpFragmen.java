/*
 * Shows the help text, parsed from an HTML string resource with images supplied by PngImageGetter,
 * in a text view whose links can be tapped.
 */
package software.fensario.xmiui7;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import miui.app.Activity;

public class HelpFragmen extends Activity {

	public void onCreate(Bundle savedInstanceState) { 
		xMIUIApp.applyTheme(this);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		TextView help = (TextView) findViewById(R.id.help_tv);
		help.setMovementMethod(LinkMovementMethod.getInstance());
		help.setText(Html.fromHtml(getString(R.string.help_text), new PngImageGetter(this),null));
	}
    /**
     * The action bar home item acts as back and returns true; any other item returns false.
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
