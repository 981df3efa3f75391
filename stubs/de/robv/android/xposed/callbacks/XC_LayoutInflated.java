// Stand-in for the Xposed framework's XC_LayoutInflated: called with each inflated layout it was hooked on.
package de.robv.android.xposed.callbacks;

import android.view.View;

public abstract class XC_LayoutInflated {
	public abstract void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable;

	public static class LayoutInflatedParam {
		public View view;
	}
}
