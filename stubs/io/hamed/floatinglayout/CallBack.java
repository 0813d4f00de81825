// Stands in for io.hamed.floatinglayout.CallBack of the floating-layout library, which no registry
// serves here: what FloatingLayout reports to its user.
package io.hamed.floatinglayout;

import android.view.View;

public interface CallBack {

    void onClickListener(int resourceId);

    void onCreateListener(View view);

    void onCloseListener();
}
