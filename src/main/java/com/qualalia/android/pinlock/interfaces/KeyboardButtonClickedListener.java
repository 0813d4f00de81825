/*
 * Callback for a PIN keypad that reports the pressed key and the end of its ripple animation.
 */
package com.qualalia.android.pinlock.interfaces;

import com.qualalia.android.pinlock.enums.KeyboardButtonEnum;

public interface KeyboardButtonClickedListener {
    void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum);
    void onRippleAnimationEnd();
}
