package app.chain;

import q4.e0_2;
import q4.x_2;

/**
 * Interceptor that lets the call prepare the chain and proceeds
 * with an updated copy of that chain.
 */
public final class ChainInterceptor implements x_2 {
  public static final ChainInterceptor INSTANCE = new ChainInterceptor();

  private ChainInterceptor() {
  }

  @Override
  public e0_2 a(x_2.a_2 chain) {
    w4.g_2 realChain = (w4.g_2) chain;
    return w4.g_2.d(realChain, 0, realChain.e().n(realChain), null, 0, 0, 0, 61, null).b(realChain.i());
  }
}
