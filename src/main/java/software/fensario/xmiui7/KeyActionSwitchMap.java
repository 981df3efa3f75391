/*
 * Builds a table from each KeyAction's ordinal to a fixed case number from 1 to 14, so a switch
 * can branch on stable numbers whatever the enum's declaration order is. The array is sized to the
 * enum's current constant count, and any slot that is not assigned stays 0, which matches no case.
 * Each assignment sits in its own try, so a constant missing from KeyAction raises
 * NoSuchFieldError for that slot alone instead of failing class initialization.
 */
package software.fensario.xmiui7;

// Maps each KeyAction to its case index for switches over KeyAction
class KeyActionSwitchMap {
    /**
     * The table is indexed by ordinal(), not by case number: if SLEEP were the fourth constant
     * (ordinal 3), slot 3 would hold 4.
     */
    static final int[] $SwitchMap$software$fensario$xmiui7$KeyAction = new int[KeyAction.values().length];

    static {
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.PREVIOUS_APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.CLOSE_APP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.SLEEP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.RECENT_APPS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.MENU.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.HOME.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.BACK.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.POWER_MENU.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.SCREENSHOT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.EXPAND_NOTIFICATIONS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.MEMORY_CLEAN.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.SEARCH.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            // UNLOCK_KEYGUARD gets the highest case number, 14.
            $SwitchMap$software$fensario$xmiui7$KeyAction[KeyAction.UNLOCK_KEYGUARD.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
    }
}
