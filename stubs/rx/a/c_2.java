package rx.a;

/**
 * Stand-in for the exception the rx fragment throws on overflow.
 */
public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
