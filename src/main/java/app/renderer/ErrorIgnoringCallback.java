package app.renderer;

import base.VoidResult;

import functions.ClickListener;

import runtime.Intrinsics;
import runtime.Lambda;

/**
 * One stateless shared instance serves every caller. An error string is null-checked and then
 * discarded.
 */
final class ErrorIgnoringCallback extends Lambda implements ClickListener {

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
        return VoidResult.INSTANCE;
    }

}
