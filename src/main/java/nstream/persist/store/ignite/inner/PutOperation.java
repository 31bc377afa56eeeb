/*
 * Records one put: applied to a KeySet it adds only the key, ignoring the value; applied to a
 * cache it writes the wrapped key and value. Equality over both key and value lets callers compare
 * lists of operations.
 */
package nstream.persist.store.ignite.inner;

import java.util.Objects;

import javax.cache.Cache;

import swim.structure.Value;

/**
 * Puts one key and its value. Equality and hash come from the key and the value.
 */
class PutOperation implements Operation {

  private final Value key;
  private final Value value;

  PutOperation(Value key, Value value) {
    this.key = key;
    this.value = value;
  }

  /**
   * KeySet is persistent, so the caller must keep the returned set.
   */
  @Override
  public KeySet apply(KeySet keys) {
    return keys.added(this.key);
  }

  @Override
  public void apply(Cache<ValueWrapper, ValueWrapper> cache) {
    cache.put(new ValueWrapper(key), new ValueWrapper(value));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PutOperation that = (PutOperation) o;
    return Objects.equals(key, that.key) && Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, value);
  }
}
