/*
 * Expects the Factory built by ll.a around injected::add to give a distinct object on every get
 * and to pass each one, in call order, to that list.
 */
package com.vungle.publisher;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import dagger.internal.Factory;

public class ProviderTest {

    @Test
    public void eachGetGivesANewInjectedInstance() {
        List<lj.a_2> injected = new ArrayList<>();
        Factory<lj.a_2> provider = ll.a(injected::add);
        lj.a_2 first = provider.get();
        lj.a_2 second = provider.get();
        assertNotSame(first, second);
        assertSame(first, injected.get(0));
        assertSame(second, injected.get(1));
    }
}
