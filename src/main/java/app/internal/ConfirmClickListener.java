package app.internal;

import androidx.appcompat.app.AlertDialog;

import com.lanvefen.TvPlayerActivity;

import java.util.List;

import kotlin.jvm.functions.Function0;

/** 8: the full-screen player's PIN dialog confirm, the same check as the home's PinConfirmListener. */
public final class ConfirmClickListener extends PinConfirmListener {
    public ConfirmClickListener(List pins, TvPlayerActivity activity, AlertDialog dialog, Function0 onConfirmed, int kind) {
        super(pins, activity, dialog, onConfirmed, kind);
    }
}
