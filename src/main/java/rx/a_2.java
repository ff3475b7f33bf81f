package rx;

import rx.exceptions.MissingBackpressureException;

/**
 * b is read from a, so both hold the throwing Error instance. c always returns true and d always
 * returns false.
 */
public final class a_2 {
    public static final d a = Error.INSTANCE;
    public static final d b = a_2.a;
    public static final d c = DropOldest.INSTANCE;
    public static final d d = DropLatest.INSTANCE;

    /** Always fails with an overflow exception. */
    static class Error implements d {
        /**
         * Private constructors keep each strategy a single shared, stateless instance.
         */
        static final Error INSTANCE = new Error();

        private Error() {
        }

        @Override
        public boolean a() throws MissingBackpressureException {
            throw new MissingBackpressureException("Overflowed buffer");
        }
    }

    /** Always returns false. */
    static class DropLatest implements d {
        static final DropLatest INSTANCE = new DropLatest();

        private DropLatest() {
        }

        @Override
        public boolean a() {
            return false;
        }
    }

    /** Always returns true. */
    static class DropOldest implements d {
        static final DropOldest INSTANCE = new DropOldest();

        private DropOldest() {
        }

        @Override
        public boolean a() {
            return true;
        }
    }

    public interface d {
        boolean a() throws MissingBackpressureException;
    }
}
