// Stand-in for the MIUI SDK's MiuiApplication (part of the MIUI ROM): the plain Android Application.
package com.miui.internal.app;

public class MiuiApplication extends android.app.Application {
}
