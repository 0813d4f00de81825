package jaltezo.facebook.lite.fragment;

import androidx.appcompat.app.c_2;

/**
 * Dialog subclass with a protected constructor that passes a null context and a zero theme
 * straight to the superclass.
 */
public class RateDialog extends c_2
{
    protected RateDialog()
    {
        super(null, 0);
    }
}
