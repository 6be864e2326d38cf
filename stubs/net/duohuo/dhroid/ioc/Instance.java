// Stand-in for DHroid's net.duohuo.dhroid.ioc.Instance: one Ioc binding of an implementation class,
// made reachable under further types with to() and shared with scope(SCOPE_SINGLETON).
package net.duohuo.dhroid.ioc;

import android.content.Context;

import net.duohuo.dhroid.Dhroid;

public class Instance {
    public enum InstanceScope {
        SCOPE_SINGLETON
    }

    private final Class<?> type;
    private InstanceScope scope;
    private Object single;

    Instance(Class<?> type) {
        this.type = type;
    }

    /** Makes this binding the answer of Ioc.get(as). */
    public Instance to(Class<?> as) {
        Ioc.register(as, this);
        return this;
    }

    public Instance scope(InstanceScope scope) {
        this.scope = scope;
        return this;
    }

    /** A new object of the bound class, or the one shared object for SCOPE_SINGLETON. */
    synchronized Object get() {
        if (scope == InstanceScope.SCOPE_SINGLETON && single != null) {
            return single;
        }
        Object object = create();
        if (scope == InstanceScope.SCOPE_SINGLETON) {
            single = object;
        }
        return object;
    }

    private Object create() {
        try {
            if (Dhroid.app != null) {
                try {
                    return type.getConstructor(Context.class).newInstance(Dhroid.app);
                } catch (NoSuchMethodException ignored) {
                    // no Context constructor: use the no-argument one
                }
            }
            return type.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
