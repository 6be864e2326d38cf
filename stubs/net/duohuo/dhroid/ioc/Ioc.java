// Stand-in for DHroid's net.duohuo.dhroid.ioc.Ioc: a small registry binding implementation classes
// to the types they are asked for by (bind(Impl.class).to(Type.class)), and handing out objects.
package net.duohuo.dhroid.ioc;

import java.util.HashMap;
import java.util.Map;

public class Ioc {
    private static final Map<Class<?>, Instance> BINDINGS = new HashMap<Class<?>, Instance>();

    public static Instance bind(Class<?> type) {
        Instance instance = new Instance(type);
        register(type, instance);
        return instance;
    }

    /** The object bound to type; an unbound class gets a new object of itself. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        Instance instance;
        synchronized (BINDINGS) {
            instance = BINDINGS.get(type);
        }
        return (T) (instance != null ? instance : new Instance(type)).get();
    }

    static void register(Class<?> type, Instance instance) {
        synchronized (BINDINGS) {
            BINDINGS.put(type, instance);
        }
    }
}
