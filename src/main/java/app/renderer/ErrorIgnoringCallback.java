/*
 * A shared one-argument Kotlin function that takes an error message, checks that it is non-null,
 * discards it and returns Unit; MediaRendererController.play passes it to the renderer.
 */
package app.renderer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ErrorIgnoringCallback extends Lambda implements Function1 {

    public static final ErrorIgnoringCallback instance = new ErrorIgnoringCallback();

    ErrorIgnoringCallback() {
        super(1);
    }

    public final void ignoreError(String error) {
        Intrinsics.checkNotNullParameter(error, "error");
    }

    @Override
    public Object invoke(Object value) {
        ignoreError((String) value);
        return Unit.INSTANCE;
    }

}
