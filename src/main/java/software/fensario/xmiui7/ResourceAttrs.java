/*
 * Holds styleable tables for three custom views and preferences. Each int array lists attribute
 * resource ids, and the int constants after it give the position of one attribute in that array.
 * Code passes an array to obtainStyledAttributes and reads the returned TypedArray by those
 * positions, so the order of ids and the constant values must stay in step.
 */
package software.fensario.xmiui7;

/**
 * 
 * Resource attribute identifiers container.
 * 
 */

public final class ResourceAttrs {

    /**
     * Twenty-six ids; the DocumentView_ constants below run from 0 to 25, one per entry.
     */
    public static final int[] DocumentView = {
      0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
      0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
      0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
      0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
      0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
      0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
      0x7f010018, 0x7f010019,
    };
    /**
     * For example, DocumentView_documentView_textSize = 13 selects the fourteenth id of the array
     * and the fourteenth slot of the TypedArray.
     */
    public static final int DocumentView_documentView_insetPadding = 0;
    public static final int DocumentView_documentView_insetPaddingLeft = 1;
    public static final int DocumentView_documentView_insetPaddingRight = 2;
    public static final int DocumentView_documentView_insetPaddingTop = 3;
    public static final int DocumentView_documentView_insetPaddingBottom = 4;
    public static final int DocumentView_documentView_offsetX = 5;
    public static final int DocumentView_documentView_offsetY = 6;
    public static final int DocumentView_documentView_wordSpacingMultiplier = 7;
    public static final int DocumentView_documentView_lineHeightMultiplier = 8;
    public static final int DocumentView_documentView_reverse = 9;
    public static final int DocumentView_documentView_maxLines = 10;
    public static final int DocumentView_documentView_hyphen = 11;
    public static final int DocumentView_documentView_textAlignment = 12;
    public static final int DocumentView_documentView_textSize = 13;
    public static final int DocumentView_documentView_textColor = 14;
    public static final int DocumentView_documentView_antialias = 15;
    public static final int DocumentView_documentView_text = 16;
    public static final int DocumentView_documentView_textSubPixel = 17;
    public static final int DocumentView_documentView_textTypefacePath = 18;
    public static final int DocumentView_documentView_textStyle = 19;
    public static final int DocumentView_documentView_textFormat = 20;
    public static final int DocumentView_documentView_cacheConfig = 21;
    public static final int DocumentView_documentView_progressBar = 22;
    public static final int DocumentView_documentView_fadeInAnimationStepDelay = 23;
    public static final int DocumentView_documentView_fadeInDuration = 24;
    public static final int DocumentView_documentView_disallowInterceptTouch = 25;

    /**
     * Two ids, read by IconPreference_icon (0) and IconPreference_entryIcons (1).
     */
    public static final int[] IconPreference = {
      0x7f01001a, 0x7f01001b,
    };
    public static final int IconPreference_icon = 0;
    public static final int IconPreference_entryIcons = 1;

    /**
     * Five ids; adding or removing one here means shifting the SliderPreference_ indexes below to
     * match.
     */
    public static final int[] SliderPreference = {
      0x010101e9, 0x7f01001c, 0x7f01001d, 0x7f01001e,
      0x7f01001f,
    };
    /**
     * A typed array from this table is read as, for example, getInt(SliderPreference_max,
     * fallback) for slot 3.
     */
    public static final int SliderPreference_android_summary = 0;
    public static final int SliderPreference_isCheckable = 1;
    public static final int SliderPreference_min = 2;
    public static final int SliderPreference_max = 3;
    public static final int SliderPreference_interval = 4;
}
