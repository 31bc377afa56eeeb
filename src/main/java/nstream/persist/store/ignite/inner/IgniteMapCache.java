/*
 * Adapts an Ignite cache of wrapped keys and values to the MapCache interface. Nearly every method
 * forwards its arguments and result unchanged to the single wrapped cache. containsValue and fold
 * are computed here by walking that cache's own iterator. close is also forwarded, so closing this
 * adapter closes the Ignite cache it wraps.
 */
package nstream.persist.store.ignite.inner;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import javax.cache.CacheManager;
import javax.cache.configuration.CacheEntryListenerConfiguration;
import javax.cache.configuration.Configuration;
import javax.cache.integration.CompletionListener;
import javax.cache.processor.EntryProcessor;
import javax.cache.processor.EntryProcessorResult;

import org.apache.ignite.IgniteCache;

/**
 * Map cache that hands every call to an Ignite cache.
 */
final class IgniteMapCache implements MapCache {

  /**
   * The only state; it is never replaced, so all calls and iterators act on the same Ignite cache.
   */
  private final IgniteCache<ValueWrapper, ValueWrapper> cache;

  IgniteMapCache(final IgniteCache<ValueWrapper, ValueWrapper> cache) {
    this.cache = cache;
  }

  /**
   * @return the entry of the key, null when the key is missing.
   */
  @Override
  public Entry<ValueWrapper, ValueWrapper> getEntry(final ValueWrapper key) {
    return this.cache.getEntry(key);
  }

  /**
   * Linear scan over every stored entry, stopping at the first match; an empty cache gives false.
   * The stored ValueWrapper's equals decides the match, so the argument must compare equal to a
   * wrapper as stored.
   */
  @Override
  public boolean containsValue(final Object value) {
    for (Entry<ValueWrapper, ValueWrapper> entry : this.cache) {
      if (entry.getValue().equals(value)) return true;
    }
    return false;
  }

  /**
   * Left fold in whatever order the cache iterator yields entries, which is not key order; an
   * empty cache returns initial unchanged. For example, folding (n, e) -> n + 1 from 0 gives the
   * entry count, at the cost of visiting every entry.
   */
  @Override
  public <T> T fold(final T initial, final BiFunction<T, Entry<ValueWrapper, ValueWrapper>, T> folder) {
    T result = initial;
    for (Entry<ValueWrapper, ValueWrapper> entry : this.cache) {
      result = folder.apply(result, entry);
    }
    return result;
  }

  @Override
  public ValueWrapper get(final ValueWrapper key) {
    return this.cache.get(key);
  }

  @Override
  public Map<ValueWrapper, ValueWrapper> getAll(final Set<? extends ValueWrapper> keys) {
    return this.cache.getAll(keys);
  }

  @Override
  public boolean containsKey(final ValueWrapper key) {
    return this.cache.containsKey(key);
  }

  /**
   * Under JCache, the load completes asynchronously and the listener, if given, is told when it
   * finishes or fails.
   */
  @Override
  public void loadAll(final Set<? extends ValueWrapper> keys, final boolean replaceExistingValues,
                      final CompletionListener completionListener) {
    this.cache.loadAll(keys, replaceExistingValues, completionListener);
  }

  @Override
  public void put(final ValueWrapper key, final ValueWrapper value) {
    this.cache.put(key, value);
  }

  /**
   * Returns the previous value, or null when the key was absent.
   */
  @Override
  public ValueWrapper getAndPut(final ValueWrapper key, final ValueWrapper value) {
    return this.cache.getAndPut(key, value);
  }

  @Override
  public void putAll(final Map<? extends ValueWrapper, ? extends ValueWrapper> map) {
    this.cache.putAll(map);
  }

  /**
   * True only when the key was absent and the value was written.
   */
  @Override
  public boolean putIfAbsent(final ValueWrapper key, final ValueWrapper value) {
    return this.cache.putIfAbsent(key, value);
  }

  @Override
  public boolean remove(final ValueWrapper key) {
    return this.cache.remove(key);
  }

  /**
   * Removes only when the current value equals oldValue.
   */
  @Override
  public boolean remove(final ValueWrapper key, final ValueWrapper oldValue) {
    return this.cache.remove(key, oldValue);
  }

  @Override
  public ValueWrapper getAndRemove(final ValueWrapper key) {
    return this.cache.getAndRemove(key);
  }

  /**
   * Replaces only when the current value equals oldValue.
   */
  @Override
  public boolean replace(final ValueWrapper key, final ValueWrapper oldValue, final ValueWrapper newValue) {
    return this.cache.replace(key, oldValue, newValue);
  }

  @Override
  public boolean replace(final ValueWrapper key, final ValueWrapper value) {
    return this.cache.replace(key, value);
  }

  @Override
  public ValueWrapper getAndReplace(final ValueWrapper key, final ValueWrapper value) {
    return this.cache.getAndReplace(key, value);
  }

  /**
   * Under JCache, removeAll notifies listeners and writers, which clear does not.
   */
  @Override
  public void removeAll(final Set<? extends ValueWrapper> keys) {
    this.cache.removeAll(keys);
  }

  @Override
  public void removeAll() {
    this.cache.removeAll();
  }

  @Override
  public void clear() {
    this.cache.clear();
  }

  @Override
  public <C extends Configuration<ValueWrapper, ValueWrapper>> C getConfiguration(final Class<C> clazz) {
    return this.cache.getConfiguration(clazz);
  }

  @Override
  public <T> T invoke(final ValueWrapper key, final EntryProcessor<ValueWrapper, ValueWrapper, T> entryProcessor,
                      final Object... arguments) {
    return this.cache.invoke(key, entryProcessor, arguments);
  }

  @Override
  public <T> Map<ValueWrapper, EntryProcessorResult<T>> invokeAll(final Set<? extends ValueWrapper> keys,
      final EntryProcessor<ValueWrapper, ValueWrapper, T> entryProcessor, final Object... arguments) {
    return this.cache.invokeAll(keys, entryProcessor, arguments);
  }

  @Override
  public String getName() {
    return this.cache.getName();
  }

  @Override
  public CacheManager getCacheManager() {
    return this.cache.getCacheManager();
  }

  /**
   * This closes the Ignite cache itself, not just this adapter, so no other holder of it can use
   * it afterwards.
   */
  @Override
  public void close() {
    this.cache.close();
  }

  @Override
  public boolean isClosed() {
    return this.cache.isClosed();
  }

  @Override
  public <T> T unwrap(final Class<T> clazz) {
    return this.cache.unwrap(clazz);
  }

  @Override
  public void registerCacheEntryListener(
      final CacheEntryListenerConfiguration<ValueWrapper, ValueWrapper> configuration) {
    this.cache.registerCacheEntryListener(configuration);
  }

  @Override
  public void deregisterCacheEntryListener(
      final CacheEntryListenerConfiguration<ValueWrapper, ValueWrapper> configuration) {
    this.cache.deregisterCacheEntryListener(configuration);
  }

  /**
   * The same iterator that containsValue and fold walk.
   */
  @Override
  public Iterator<Entry<ValueWrapper, ValueWrapper>> iterator() {
    return this.cache.iterator();
  }
}
