/*
 * Removes a fixed set of keys from a KeySet or from the cache; two instances are equal when their
 * key sets are equal.
 */
package nstream.persist.store.ignite.inner;

import java.util.HashSet;
import java.util.Objects;

import javax.cache.Cache;

import swim.structure.Value;

class RemoveManyOperation implements Operation {

  private final HashSet<Value> toRemove;

  RemoveManyOperation(HashSet<Value> toRemove) {
    this.toRemove = toRemove;
  }

  @Override
  public KeySet apply(KeySet keys) {
    KeySet newKeys = keys;
    for (Value k : this.toRemove) {
      newKeys = newKeys.removed(k);
    }
    return newKeys;
  }

  @Override
  public void apply(Cache<ValueWrapper, ValueWrapper> cache) {
    // One wrapper is reused for every key and reset through set before each removal, so no wrapper
    // is allocated per key.
    ValueWrapper wrapper = new ValueWrapper();
    for (Value k : this.toRemove) {
      wrapper.set(k);
      cache.remove(wrapper);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RemoveManyOperation that = (RemoveManyOperation) o;
    return Objects.equals(toRemove, that.toRemove);
  }

  @Override
  public int hashCode() {
    return Objects.hash(toRemove);
  }
}
