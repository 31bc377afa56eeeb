/*
 * Removes one key from a KeySet or, wrapped in a ValueWrapper, from the cache; two instances are
 * equal when their keys are equal.
 */
package nstream.persist.store.ignite.inner;

import java.util.Objects;

import javax.cache.Cache;

import swim.structure.Value;

class RemoveOperation implements Operation {

  private final Value key;

  RemoveOperation(Value key) {
    this.key = key;
  }

  @Override
  public KeySet apply(KeySet keys) {
    return keys.removed(this.key);
  }

  @Override
  public void apply(Cache<ValueWrapper, ValueWrapper> cache) {
    // A new wrapper is built on each call, so the operation holds no mutable state.
    cache.remove(new ValueWrapper(key));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RemoveOperation that = (RemoveOperation) o;
    return Objects.equals(key, that.key);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key);
  }
}
