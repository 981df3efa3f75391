package software.fensario.xmiui7;

import android.content.Context;
import android.widget.TextSwitcher;

/**
 * The text half of the ticker: two single-line TextViews that ModSystemUI adds, switched line by
 * line by NotificationTicker and TickerUpdater.
 */
class TickerTextSwitcher extends TextSwitcher {
    TickerTextSwitcher(Context context) {
        super(context);
    }
}
