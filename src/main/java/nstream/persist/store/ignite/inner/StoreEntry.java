/*
 * Read-only view that presents a cache entry of wrappers as a Value-to-Value entry, unwrapping the
 * key and value on each read.
 */
package nstream.persist.store.ignite.inner;

import java.util.Map;

import javax.cache.Cache;

import swim.structure.Value;

final class StoreEntry implements Cache.Entry<Value, Value>, Map.Entry<Value, Value> {

  final Cache.Entry<ValueWrapper, ValueWrapper> inner;

  /**
   * A null input gives a null result, whereas the constructor rejects null.
   */
  static StoreEntry of(Cache.Entry<ValueWrapper, ValueWrapper> inner) {
    if (inner == null) {
      return null;
    } else {
      return new StoreEntry(inner);
    }
  }

  StoreEntry(Cache.Entry<ValueWrapper, ValueWrapper> inner) {
    if (inner == null) {
      throw new IllegalArgumentException("Wrapped entry must be non-null.");
    }
    this.inner = inner;
  }

  @Override
  public Value getKey() {
    return this.inner.getKey().unwrap();
  }

  @Override
  public Value getValue() {
    return this.inner.getValue().unwrap();
  }

  @Override
  public Value setValue(Value value) {
    throw new UnsupportedOperationException("Set not supported.");
  }

  /**
   * Succeeds only for a class this entry is an instance of; for any other class, Class.cast throws
   * ClassCastException.
   */
  @Override
  public <T> T unwrap(Class<T> clazz) {
    return clazz.cast(this);
  }
}
