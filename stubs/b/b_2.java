package b;

/**
 * Stand-in for the injection library's members injector.
 */
public interface b_2<T> {
    void injectMembers(T instance);
}
