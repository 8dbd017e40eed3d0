/*
 * Holds two static guards that throw if a Context or a type string is null; they do nothing else
 * and return nothing.
 */
package app.edit;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ArgumentChecker {
    public static final ArgumentChecker instance = new ArgumentChecker();

    private ArgumentChecker() {
    }

    public static final void checkContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public static final void checkType(String type) {
        Intrinsics.checkNotNullParameter(type, "type");
    }

}
