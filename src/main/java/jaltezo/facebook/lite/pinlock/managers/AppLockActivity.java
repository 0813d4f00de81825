package jaltezo.facebook.lite.pinlock.managers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.qualalia.android.pinlock.enums.KeyboardButtonEnum;
import com.qualalia.android.pinlock.interfaces.KeyboardButtonClickedListener;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;

/**
 * The PIN screen: a row of dots and a keypad. A full code is checked against the stored one
 * (AppPreferences.setLockSecurityCode); with none stored yet, the first full code becomes it. A
 * match calls onPinSuccess and closes the screen; a mismatch calls onPinFailure and clears the
 * code.
 */
public abstract class AppLockActivity extends Activity implements KeyboardButtonClickedListener {

    private String pinCode = "";
    /**
     * Starts at 1, so the first check reports attempt 1; it grows only on a mismatch and never
     * resets while the screen lives.
     */
    private int attempts = 1;
    private ViewGroup dots;

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);

    public abstract void showForgotDialog();

    /**
     * Subclasses may change the length; the dot row shows one dot per child view, whatever this
     * returns.
     */
    public int getPinLength() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        dots = findViewById(R.id.pin_code_dots);
        ViewGroup keyboard = findViewById(R.id.pin_code_keyboard);
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            // Each key's tag must be the name of a KeyboardButtonEnum constant, or valueOf throws
            // and the screen fails to open.
            final KeyboardButtonEnum button = KeyboardButtonEnum.valueOf((String) keyboard.getChildAt(i).getTag());
            keyboard.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKeyboardClick(button);
                }
            });
        }
        findViewById(R.id.pin_code_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotDialog();
            }
        });
        showDots();
    }

    @Override
    public void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum) {
        if (keyboardButtonEnum == KeyboardButtonEnum.BUTTON_CLEAR) {
            pinCode = "";
        } else if (pinCode.length() < getPinLength()) {
            pinCode += keyboardButtonEnum.getButtonValue();
        }
        showDots();
        // Clear resets the length to 0, so only a completed code reaches checkPinCode.
        if (pinCode.length() == getPinLength()) {
            checkPinCode();
        }
    }

    /** The plain keypad draws no ripple, so there is no animation end to wait for. */
    @Override
    public void onRippleAnimationEnd() {
    }

    private void checkPinCode() {
        String stored = AppPreferences.getLockSecurityCode();
        // With no code stored, the entered one is saved and counts as a match, so the first full
        // entry always succeeds.
        if (Utils.isEmpty(stored)) {
            AppPreferences.setLockSecurityCode(pinCode);
            stored = pinCode;
        }
        if (stored.equals(pinCode)) {
            onPinSuccess(attempts);
            finish();
        } else {
            // Reports the current count, then increments: 1 on the first mismatch, 2 on the
            // second.
            onPinFailure(attempts++);
            pinCode = "";
            showDots();
        }
    }

    private void showDots() {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Dot i lights once more than i digits are entered; for example, 3 digits light dots 0
            // to 2.
            dots.getChildAt(i).setActivated(i < pinCode.length());
        }
    }
}
