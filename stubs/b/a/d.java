package b.a;

import b.b_2;

/**
 * Stand-in for the injection library's helper that injects members into a new instance.
 */
public final class d {
    public static <T> T a(b_2<T> injector, T instance) {
        injector.injectMembers(instance);
        return instance;
    }
}
