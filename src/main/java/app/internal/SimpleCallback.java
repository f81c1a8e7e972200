package app.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A backend call whose answer the caller does not use (case 1: the version check sent when the
 * retro tab opens, which only tells the backend this device is active).
 */
public final class SimpleCallback implements Function1<Object, Unit> {
    public final int kind;

    public SimpleCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object result) {
        return Unit.INSTANCE;
    }
}
