/*
 * Resolves image sources in HTML for HelpFragmen to drawable resources of the fragment's package.
 * It strips the .png suffix and looks up the remaining name as a drawable identifier.
 */
package software.fensario.xmiui7;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

class PngImageGetter implements Html.ImageGetter {

    final HelpFragmen fragment;

    PngImageGetter(HelpFragmen helpFragmen) {
        fragment = helpFragmen;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        // An empty source, or a name with no matching drawable (identifier 0), yields null.
        if (!TextUtils.isEmpty(source)) {
            String name = source.substring(0, source.indexOf(".png"));
            int resourceId = fragment.getResources().getIdentifier(name, "drawable", fragment.getPackageName());
            if (resourceId != 0) {
                drawable = fragment.getResources().getDrawable(resourceId);
                // The drawable needs bounds to take up space in the text, and the intrinsic size
                // keeps it unscaled.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }
        return drawable;
    }

}
