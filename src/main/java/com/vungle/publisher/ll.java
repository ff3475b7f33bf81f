package com.vungle.publisher;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Each get creates a new lj.a_2, injects its members with the injector, and returns it.
 */
public final class ll
  implements Factory
{
  private final MembersInjector<lj.a_2> membersInjector;

  @Override
  public Object get()
  {
    return a();
  }

  public ll(MembersInjector<lj.a_2> injector)
  {
    assert injector != null;
    this.membersInjector = injector;
  }

  public lj.a_2 a()
  {
    return MembersInjectors.injectMembers(this.membersInjector, new lj.a_2());
  }

  public static Factory<lj.a_2> a(MembersInjector<lj.a_2> injector)
  {
    return new ll(injector);
  }
}
