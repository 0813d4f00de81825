// Stands in for io.hamed.floatinglayout.FloatingLayout of the floating-layout library, which no
// registry serves here. Small working replacement: create() inflates the layout and adds it as an
// overlay window (needs the "draw over other apps" permission), close() removes it; both are
// reported to the CallBack.
package io.hamed.floatinglayout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class FloatingLayout {

    private final Context context;
    private final int layoutRes;
    private final CallBack callBack;
    private View view;

    public FloatingLayout(Context context, int layoutRes, CallBack callBack) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.callBack = callBack;
    }

    public void create() {
        if (view != null) return;
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        windowManager().addView(view, params);
        callBack.onCreateListener(view);
    }

    public void close() {
        if (view == null) return;
        windowManager().removeView(view);
        view = null;
        callBack.onCloseListener();
    }

    public boolean isShow() {
        return view != null;
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
