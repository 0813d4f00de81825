/*
 * PIN lock screen built on AppLockActivity, with empty failure, success and forgot callbacks, so
 * those events do nothing here; the PIN length comes from the base class.
 */
package jaltezo.facebook.lite.activity;

import jaltezo.facebook.lite.pinlock.managers.AppLockActivity;

public class PinCodeActivity extends AppLockActivity {

    @Override
    public void onPinFailure(int attempts) {

    }

    @Override
    public void onPinSuccess(int attempts) {

    }

    @Override
    public void showForgotDialog() {

    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }
}
