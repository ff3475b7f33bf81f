/*
 * Expects a() on a_2.a and a_2.b to throw MissingBackpressureException with the message
 * "Overflowed buffer", a_2.c.a() to give true and a_2.d.a() to give false.
 */
package rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import rx.exceptions.MissingBackpressureException;

public class StrategiesTest {

    @Test
    public void twoStrategiesOverflowOneAllowsOneRefuses() throws MissingBackpressureException {
        for (a_2.d strategy : new a_2.d[] {a_2.a, a_2.b}) {
            try {
                strategy.a();
                // If a() returns, fail() throws an AssertionError, which catch (Throwable) also
                // catches and the instanceof check then rejects.
                fail();
            } catch (Throwable e) {
                assertTrue(e instanceof MissingBackpressureException);
                assertEquals("Overflowed buffer", e.getMessage());
            }
        }
        assertTrue(a_2.c.a());
        assertFalse(a_2.d.a());
    }
}
