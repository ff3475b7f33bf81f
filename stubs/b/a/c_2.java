package b.a;

/**
 * Stand-in for the injection library's provider.
 */
public interface c_2<T> {
    T get();
}
