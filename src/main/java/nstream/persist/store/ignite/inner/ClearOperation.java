/*
 * Singleton operation that empties a key set and clears the whole cache.
 */
package nstream.persist.store.ignite.inner;

import javax.cache.Cache;

final class ClearOperation implements Operation {

  static final ClearOperation CLEAR = new ClearOperation();

  private ClearOperation(){}

  @Override
  public KeySet apply(final KeySet keys) {
    return keys.cleared();
  }

  @Override
  public void apply(final Cache<ValueWrapper, ValueWrapper> cache) {
    cache.clear();
  }
}
