package app.common.service.registry;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's registered component classes, by class name.
 */
public class ComponentRegistry {
    private static final Set<String> components = new LinkedHashSet<>();

    public static void register(String className) {
        components.add(className);
    }
}
