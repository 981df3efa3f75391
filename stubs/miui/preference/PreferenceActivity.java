// Stand-in for the MIUI SDK's miui.preference.PreferenceActivity (part of the MIUI ROM): the plain Android one.
package miui.preference;

@SuppressWarnings("deprecation")
public class PreferenceActivity extends android.preference.PreferenceActivity {
}
