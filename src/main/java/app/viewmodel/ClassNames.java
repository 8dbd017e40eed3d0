package app.viewmodel;

import ub.KClass;

public abstract class ClassNames {
    /**
     * Returns null when no class is given.
     */
    public static final String nameOf(KClass modelClass) {
        if (modelClass != null) {
            return modelClass.g();
        }
        return null;
    }
}
