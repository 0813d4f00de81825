/*
 * Declares an AlertDialog subclass whose constructor passes a null context and theme 0.
 */
package jaltezo.facebook.lite.fragment;

import androidx.appcompat.app.AlertDialog;

public class RateDialog extends AlertDialog
{
    protected RateDialog()
    {
        super(null, 0);
    }
}
