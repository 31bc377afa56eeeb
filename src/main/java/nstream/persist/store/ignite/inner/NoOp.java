/*
 * Shared singleton operation that leaves both the key set and the cache unchanged.
 */
package nstream.persist.store.ignite.inner;

import javax.cache.Cache;

final class NoOp implements Operation {

  static final NoOp NO_OP = new NoOp();

  private NoOp() {}

  @Override
  public KeySet apply(KeySet keys) {
    return keys;
  }

  @Override
  public void apply(Cache<ValueWrapper, ValueWrapper> cache) {
    // nop
  }

}
