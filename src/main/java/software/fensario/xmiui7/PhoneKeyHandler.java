package software.fensario.xmiui7;

import android.os.SystemClock;
import android.view.KeyEvent;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class PhoneKeyHandler extends XC_MethodHook {
    protected void beforeHookedMethod(final MethodHookParam methodHookParam) {
        android.view.KeyEvent keyEvent = (android.view.KeyEvent) methodHookParam.args[1];
        int keyCode = keyEvent.getKeyCode();

        if ((keyCode & 0x1000) == 4096) {
            keyCode &= -4097;
            XposedHelpers.setIntField(keyEvent, "mKeyCode", keyCode);
        }

        boolean isKeyDown = keyEvent.getAction() == 0;
        boolean isCanceled = keyEvent.isCanceled();
        int repeatCount = keyEvent.getRepeatCount();
        boolean isFromSystem = (keyEvent.getFlags() & 8) != 0;
        boolean isVirtualHardKey = (((Integer) methodHookParam.args[2]).intValue() & 0x1000000) != 0;

        HwKeyHook.keyguardOn = ((Boolean) XposedHelpers.callMethod(HwKeyHook.phoneWindowManager, "keyguardOn", new Object[0])).booleanValue();

        if (HwKeyHook.keyguardOn) {
            // Keyguard is on - handle wake-up and unlock
            if (HwKeyHook.backLongPressUnlock && isKeyDown && keyCode == 4 && isFromSystem) {
                XposedHelpers.callMethod(HwKeyHook.powerManager, "userActivity", new Object[] { Long.valueOf(SystemClock.uptimeMillis()), Boolean.valueOf(false) });
                if (!HwKeyHook.backKeyConsumed && keyEvent.getEventTime() - keyEvent.getDownTime() >= HwKeyHook.backLongPressUnlockDelay) {
                    XposedBridge.log("XNubiaUI: performing unlock keyguard");
                    HwKeyHook.performAction(KeyAction.UNLOCK_KEYGUARD);
                    HwKeyHook.backKeyConsumed = true;
                    methodHookParam.setResult(Integer.valueOf(-1));
                }
            }
        } else if (HwKeyHook.keysEnabled) {
            // Handle volume key chords
            if (HwKeyHook.callAnswerByVolumeKeys && (keyEvent.getFlags() & 0x400) == 0) {
                if (HwKeyHook.volumeUpHeld && !HwKeyHook.volumeDownHeld) {
                    long currentTime = SystemClock.uptimeMillis();
                    long volumeUpChordEnd = HwKeyHook.volumeUpTime + 150;
                    if (currentTime < volumeUpChordEnd) {
                        methodHookParam.setResult(volumeUpChordEnd - currentTime);
                        return;
                    }
                }
                if (HwKeyHook.volumeDownHeld && !HwKeyHook.volumeUpHeld) {
                    long currentTime = SystemClock.uptimeMillis();
                    long volumeDownChordEnd = HwKeyHook.volumeDownTime + 150;
                    if (currentTime < volumeDownChordEnd) {
                        methodHookParam.setResult(volumeDownChordEnd - currentTime);
                        return;
                    }
                }
                if (keyCode == 25 && HwKeyHook.trackSwitchTriggered) {
                    if (!isKeyDown) {
                        HwKeyHook.trackSwitchTriggered = false;
                    }
                    methodHookParam.setResult(Integer.valueOf(-1));
                    return;
                } else if (keyCode == 24 && HwKeyHook.trackSwitchActive) {
                    if (!isKeyDown) {
                        HwKeyHook.trackSwitchActive = false;
                    }
                    methodHookParam.setResult(Integer.valueOf(-1));
                    return;
                }
            }
            
            // Handle disabled hardware keys and Menu/Back key events
            if (HwKeyHook.disableHardwareKeys && !isVirtualHardKey && (keyCode == 3 || keyCode == 82 || keyCode == 4)) {
                methodHookParam.setResult(Integer.valueOf(-1));
            } else if (keyCode == 82 && isFromSystem) {
                // Handle Menu key
                if (isKeyDown) {
                    if (repeatCount == 0) {
                        HwKeyHook.keyEventHandled = true;
                        if (HwKeyHook.doubleTapPending) {
                            HwKeyHook.doubleTapPending = false;
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.mediaSkipRunnable);
                            HwKeyHook.menuKeyConsumed = true;
                            HwKeyHook.performAction(HwKeyHook.menuDoubleTapAction);
                        }
                    } else if ((keyEvent.getFlags() & 0x80) != 0) {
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
                        if (HwKeyHook.menuDoubleTapEnabled) {
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.mediaSkipRunnable);
                            HwKeyHook.doubleTapPending = true;
                            HwKeyHook.handler.postDelayed(HwKeyHook.mediaSkipRunnable, HwKeyHook.doubleTapTimeout);
                        } else {
                            HwKeyHook.performAction(HwKeyHook.menuSingleTapAction);
                        }
                    }
                }
                methodHookParam.setResult(Integer.valueOf(-1));
            } else if (keyCode == 4 && isFromSystem) {
                // Handle Back key
                if (isKeyDown) {
                    if (repeatCount == 0) {
                        HwKeyHook.backKeyPressed = true;
                        if (HwKeyHook.backDoubleTapPending) {
                            HwKeyHook.backDoubleTapPending = false;
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.resetTrackRunnable);
                            HwKeyHook.backKeyConsumed = true;
                            HwKeyHook.performAction(HwKeyHook.backDoubleTapAction);
                        }
                    } else if ((keyEvent.getFlags() & 0x80) != 0) {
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
                            HwKeyHook.handler.removeCallbacks(HwKeyHook.resetTrackRunnable);
                            HwKeyHook.backDoubleTapPending = true;
                            HwKeyHook.handler.postDelayed(HwKeyHook.resetTrackRunnable, HwKeyHook.doubleTapTimeout);
                        } else {
                            HwKeyHook.performAction(HwKeyHook.backSingleTapAction);
                        }
                    }
                }
                methodHookParam.setResult(Integer.valueOf(-1));
            }
        }
    }
}
