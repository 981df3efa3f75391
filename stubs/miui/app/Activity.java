// Stand-in for the MIUI SDK's miui.app.Activity (part of the MIUI ROM): the plain Android Activity.
package miui.app;

public class Activity extends android.app.Activity {
}
