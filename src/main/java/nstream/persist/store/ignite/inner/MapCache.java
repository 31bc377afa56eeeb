/*
 * Cache of wrapped keys and values that adds entry lookup by key, a value-membership test and a
 * fold over entries.
 */
package nstream.persist.store.ignite.inner;

import java.util.function.BiFunction;

import javax.cache.Cache;

public interface MapCache extends Cache<ValueWrapper, ValueWrapper> {

  Entry<ValueWrapper, ValueWrapper> getEntry(ValueWrapper key);

  boolean containsValue(Object value);

  <T> T fold(T initial, BiFunction<T, Entry<ValueWrapper, ValueWrapper>, T> folder);

}
