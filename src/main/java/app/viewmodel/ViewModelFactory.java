/*
 * Singleton factory that builds every requested model through ViewModelCreator's no-argument
 * constructor path.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {

    public static final ViewModelFactory INSTANCE = new ViewModelFactory();

    private ViewModelFactory() {
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        // extras must be non-null but play no part in creation.
        return ViewModelCreator.INSTANCE.createViewModel(modelClass);
    }
}
