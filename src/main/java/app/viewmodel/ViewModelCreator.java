/*
 * Creates view models by reflection. createViewModel calls the class's public no-argument
 * constructor and casts the result, while create passes a Kotlin class and its extras to a given
 * factory as a Java class. Each failure, whether the constructor is missing, not public, the class
 * abstract or the constructor throwing, becomes a RuntimeException naming the class.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public final class ViewModelCreator {

    public static final ViewModelCreator INSTANCE = new ViewModelCreator();

    private ViewModelCreator() {
    }

    /**
     * Builds a model through the given factory, handing it the extras.
     */
    public static ViewModel create(ViewModelProvider.Factory factory, KClass modelClass, CreationExtras extras) {
        return factory.create(JvmClassMappingKt.getJavaClass(modelClass), extras);
    }

    public final ViewModel createViewModel(Class cls) {
        Intrinsics.checkNotNullParameter(cls, "modelClass");
        try {
            Constructor declaredConstructor = cls.getDeclaredConstructor(new Class[0]);
            // A non-public no-argument constructor is refused rather than made accessible.
            if (Modifier.isPublic(declaredConstructor.getModifiers())) {
                try {
                    Object newInstance = declaredConstructor.newInstance(new Object[0]);
                    Intrinsics.checkNotNull(newInstance);
                    // A class that is not a ViewModel fails this cast with ClassCastException.
                    return (ViewModel) newInstance;
                } catch (InstantiationException e) {
                    throw new RuntimeException("Cannot create an instance of " + cls, e);
                } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
                    throw new RuntimeException("Cannot create an instance of " + cls, e);
                }
            } else {
                throw new RuntimeException("Cannot create an instance of " + cls);
            }
        } catch (NoSuchMethodException e) {
            // Reached when the class has no no-argument constructor, e.g. one taking only a
            // repository.
            throw new RuntimeException("Cannot create an instance of " + cls, e);
        }
    }
}
