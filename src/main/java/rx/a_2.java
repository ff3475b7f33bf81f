package rx;

/**
 * b is read from a, so both hold the throwing c_2 instance. c always returns true and d always
 * returns false.
 */
public final class a_2 {
    public static final d a = c_2.a;
    public static final d b = a_2.a;
    public static final d c = b_2.a;
    public static final d d = a_3.a;

    /** Always fails with an overflow exception. */
    static class c_2 implements d {
        /**
         * Private constructors keep each strategy a single shared, stateless instance.
         */
        static final c_2 a = new c_2();

        private c_2() {
        }

        @Override
        public boolean a() {
            try {
                throw new rx.a.c_2("Overflowed buffer");
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        // Throws the given exception without the compiler requiring a declaration for it.
        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /** Always returns false. */
    static class a_3 implements d {
        static final a_3 a = new a_3();

        private a_3() {
        }

        @Override
        public boolean a() {
            return false;
        }
    }

    /** Always returns true. */
    static class b_2 implements d {
        static final b_2 a = new b_2();

        private b_2() {
        }

        @Override
        public boolean a() {
            return true;
        }
    }

    public interface d {
        boolean a();
    }
}
