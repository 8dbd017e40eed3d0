package app.viewmodel;

import kotlin.reflect.KClass;

public abstract class ClassNames {
    /**
     * Returns null when no class is given.
     */
    public static final String nameOf(KClass modelClass) {
        if (modelClass != null) {
            return modelClass.getQualifiedName();
        }
        return null;
    }

    /**
     * Key under which a model of this class is kept in a ViewModelStore when no key is given.
     */
    public static final String defaultKey(KClass modelClass) {
        return "androidx.lifecycle.ViewModelProvider.DefaultKey:" + nameOf(modelClass);
    }
}
