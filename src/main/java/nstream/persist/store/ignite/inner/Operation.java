/*
 * A change that can be applied to the in-memory KeySet and to the cache, so both can be kept in
 * step. The clear and none factories return shared singletons.
 */
package nstream.persist.store.ignite.inner;

import java.util.HashSet;

import javax.cache.Cache;

import swim.structure.Value;

interface Operation {

  KeySet apply(KeySet keys);

  void apply(Cache<ValueWrapper, ValueWrapper> cache);

  static Operation put(Value key, Value value) {
    return new PutOperation(key, value);
  }

  static Operation remove(Value key) {
    return new RemoveOperation(key);
  }

  /**
   * A null or empty set becomes a no-op, and a single key becomes a plain removal.
   */
  static Operation removeMany(HashSet<Value> keys) {
    if (keys == null || keys.isEmpty()) {
      return none();
    } else {
      if (keys.size() == 1) {
        return new RemoveOperation(keys.iterator().next());
      } else {
        return new RemoveManyOperation(keys);
      }
    }
  }

  static Operation clear() {
    return ClearOperation.CLEAR;
  }

  static Operation none() {
    return NoOp.NO_OP;
  }

}
