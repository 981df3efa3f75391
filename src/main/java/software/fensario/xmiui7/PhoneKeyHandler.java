/*
 * Before the hooked method runs, strips the 0x1000 mark added by KeyFlagHook and then decides
 * whether to handle the key itself. With the keyguard on it only implements long-press Back to
 * unlock; otherwise, when keys are enabled, it delays or swallows volume keys around chords,
 * blocks disabled hardware keys and turns Menu and Back into single-tap, double-tap and long-press
 * actions. Handled events end with setResult, which skips the original method and returns the
 * given value. Tap state lives in HwKeyHook's static fields, so consecutive events share it.
 */
package software.fensario.xmiui7;

import android.os.SystemClock;
import android.view.KeyEvent;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class PhoneKeyHandler extends XC_MethodHook {
    protected void beforeHookedMethod(final MethodHookParam methodHookParam) {
        KeyEvent keyEvent = (KeyEvent) methodHookParam.args[1];
        int keyCode = keyEvent.getKeyCode();

        // The mark is removed from every event, even when keys are disabled, so the original
        // method never sees the altered code; 4100 & ~0x1000 = 4 restores Back.
        if ((keyCode & 0x1000) == 0x1000) {
            keyCode &= ~0x1000;
            XposedHelpers.setIntField(keyEvent, "mKeyCode", keyCode);
        }

        boolean isKeyDown = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
        boolean isCanceled = keyEvent.isCanceled();
        int repeatCount = keyEvent.getRepeatCount();
        boolean isFromSystem = (keyEvent.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) != 0;
        boolean isInjected = ((Integer) methodHookParam.args[2] & 0x1000000) != 0;

        // Keyguard state is re-read on each event from the stored window manager, so it follows
        // lock and unlock as they happen.
        HwKeyHook.keyguardOn = (Boolean) XposedHelpers.callMethod(HwKeyHook.phoneWindowManager, "keyguardOn");

        if (HwKeyHook.keyguardOn) {
            // Keyguard is on - handle wake-up and unlock
            if (HwKeyHook.backLongPressUnlock && isKeyDown && keyCode == KeyEvent.KEYCODE_BACK && isFromSystem) {
                // Every Back down event, repeats included, reports user activity. Repeats carry
                // later event times, so the held time grows: with a delay of 500 ms, a repeat 520
                // ms after the down unlocks, and backKeyConsumed stops later repeats from
                // unlocking again.
                XposedHelpers.callMethod(HwKeyHook.powerManager, "userActivity", SystemClock.uptimeMillis(), false);
                if (!HwKeyHook.backKeyConsumed && keyEvent.getEventTime() - keyEvent.getDownTime() >= HwKeyHook.backLongPressUnlockDelay) {
                    XposedBridge.log("XNubiaUI: performing unlock keyguard");
                    HwKeyHook.performAction(KeyAction.UNLOCK_KEYGUARD);
                    HwKeyHook.backKeyConsumed = true;
                    methodHookParam.setResult(-1);
                }
            }
        } else if (HwKeyHook.keysEnabled) {
            // Handle volume key chords
            if (HwKeyHook.callAnswerByVolumeKeys && (keyEvent.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                // While one volume key is held alone, the hook returns the milliseconds left in a
                // 150 ms chord window instead of running the method; volume down at 1000 and an
                // event at 1100 give 1150 - 1100 = 50.
                if (HwKeyHook.volumeDownHeld && !HwKeyHook.volumeUpHeld) {
                    long currentTime = SystemClock.uptimeMillis();
                    long volumeDownChordEnd = HwKeyHook.volumeDownTime + 150;
                    if (currentTime < volumeDownChordEnd) {
                        methodHookParam.setResult(volumeDownChordEnd - currentTime);
                        return;
                    }
                }
                if (HwKeyHook.volumeUpHeld && !HwKeyHook.volumeDownHeld) {
                    long currentTime = SystemClock.uptimeMillis();
                    long volumeUpChordEnd = HwKeyHook.volumeUpTime + 150;
                    if (currentTime < volumeUpChordEnd) {
                        methodHookParam.setResult(volumeUpChordEnd - currentTime);
                        return;
                    }
                }
                // A consumed volume key keeps being swallowed until its up event, which also
                // clears the flag.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && HwKeyHook.volumeDownConsumed) {
                    if (!isKeyDown) {
                        HwKeyHook.volumeDownConsumed = false;
                    }
                    methodHookParam.setResult(-1);
                    return;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && HwKeyHook.volumeUpConsumed) {
                    if (!isKeyDown) {
                        HwKeyHook.volumeUpConsumed = false;
                    }
                    methodHookParam.setResult(-1);
                    return;
                }
            }
            
            // Handle disabled hardware keys and Menu/Back key events
            if (HwKeyHook.disableHardwareKeys && !isInjected && (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
                // The condition matches the one KeyFlagHook uses, so disabled keys are swallowed
                // unless the third argument has bit 0x1000000 set.
                methodHookParam.setResult(-1);
            } else if (keyCode == KeyEvent.KEYCODE_MENU && isFromSystem) {
                // Handle Menu key
                if (isKeyDown) {
                    if (repeatCount == 0) {
                        HwKeyHook.keyEventHandled = true;
                        // A second down within the double-tap timeout finds the pending flag,
                        // cancels the delayed single tap and runs the double-tap action;
                        // menuKeyConsumed makes the following up event do nothing more.
                        if (HwKeyHook.doubleTapPending) {
                            HwKeyHook.doubleTapPending = false;
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.menuSingleTapRunnable);
                            HwKeyHook.menuKeyConsumed = true;
                            HwKeyHook.performAction(HwKeyHook.menuDoubleTapAction);
                        }
                    } else if ((keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                        HwKeyHook.doubleTapPending = false;
                        HwKeyHook.menuKeyConsumed = true;
                        HwKeyHook.performAction(HwKeyHook.menuLongPressAction);
                    }
                } else {
                    HwKeyHook.keyEventHandled = false;
                    if (HwKeyHook.menuKeyConsumed) {
                        HwKeyHook.menuKeyConsumed = false;
                    } else if (isCanceled) {
                    } else {
                        // The single-tap action is deferred by doubleTapTimeout; removing before
                        // posting keeps at most one pending runnable.
                        if (HwKeyHook.menuDoubleTapEnabled) {
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.menuSingleTapRunnable);
                            HwKeyHook.doubleTapPending = true;
                            HwKeyHook.handler.postDelayed(HwKeyHook.menuSingleTapRunnable, HwKeyHook.doubleTapTimeout);
                        } else {
                            HwKeyHook.performAction(HwKeyHook.menuSingleTapAction);
                        }
                    }
                }
                // System Menu events are consumed here whichever branch ran.
                methodHookParam.setResult(-1);
            } else if (keyCode == KeyEvent.KEYCODE_BACK && isFromSystem) {
                // Handle Back key
                if (isKeyDown) {
                    // Back follows the same single, double and long press scheme as Menu, with its
                    // own flags, runnable and actions but the shared doubleTapTimeout.
                    if (repeatCount == 0) {
                        HwKeyHook.backKeyPressed = true;
                        if (HwKeyHook.backDoubleTapPending) {
                            HwKeyHook.backDoubleTapPending = false;
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.backSingleTapRunnable);
                            HwKeyHook.backKeyConsumed = true;
                            HwKeyHook.performAction(HwKeyHook.backDoubleTapAction);
                        }
                    } else if ((keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                        HwKeyHook.backDoubleTapPending = false;
                        HwKeyHook.backKeyConsumed = true;
                        HwKeyHook.performAction(HwKeyHook.backLongPressAction);
                    }
                } else {
                    HwKeyHook.backKeyPressed = false;
                    if (HwKeyHook.backKeyConsumed) {
                        HwKeyHook.backKeyConsumed = false;
                    } else if (isCanceled) {
                    } else {
                        if (HwKeyHook.backDoubleTapEnabled) {
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.backSingleTapRunnable);
                            HwKeyHook.backDoubleTapPending = true;
                            HwKeyHook.handler.postDelayed(HwKeyHook.backSingleTapRunnable, HwKeyHook.doubleTapTimeout);
                        } else {
                            HwKeyHook.performAction(HwKeyHook.backSingleTapAction);
                        }
                    }
                }
                methodHookParam.setResult(-1);
            }
        }
    }
}
