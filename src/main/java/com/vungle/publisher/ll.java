package com.vungle.publisher;

/**
 * Each get creates a new lj.a_2, passes it with the injector to b.a.d.a, and returns the result.
 */
public final class ll
  implements b.a.c_2
{
  private final b.b_2<lj.a_2> b_5;

  @Override
  public Object get()
  {
    return a();
  }

  public ll(b.b_2<lj.a_2> injector)
  {
    assert injector != null;
    this.b_5 = injector;
  }

  public lj.a_2 a()
  {
    return b.a.d.a(this.b_5, new lj.a_2());
  }

  public static b.a.c_2<lj.a_2> a(b.b_2<lj.a_2> injector)
  {
    return new ll(injector);
  }
}
