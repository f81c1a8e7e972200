/*
 * Returns a fixed dialog width in pixels from a resource chosen by screen shape: the minor one
 * when the screen is narrower than tall, else the major one, square screens included. Dimensions
 * convert to pixels, fractions scale the screen width, and other value types give WRAP_CONTENT.
 */
package app.internal;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.talvotra.series.apiteste.R;

public abstract class DialogUtils {
    public static int getDialogFixedWidth(Context context) {
        int dimension;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        TypedValue typedValue = new TypedValue();
        Resources resources = context.getResources();
        int identifier = displayMetrics.widthPixels < displayMetrics.heightPixels ? R.dimen.mr_dialog_fixed_width_minor : R.dimen.mr_dialog_fixed_width_major;
        resources.getValue(identifier, typedValue, true);
        int type = typedValue.type;
        if (type == TypedValue.TYPE_DIMENSION) {
            dimension = (int) typedValue.getDimension(displayMetrics);
        } else if (type != TypedValue.TYPE_FRACTION) {
            dimension = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            int widthPixels = displayMetrics.widthPixels;
            // Both bases are the screen width, so a 50% value on a 1080-pixel-wide screen gives
            // 540.
            dimension = (int) typedValue.getFraction(widthPixels, widthPixels);
        }
        return dimension;
    }
}
