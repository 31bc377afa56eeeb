/*
 * Backs a lane's map with one of two stores: a CacheBackingStore opened on first use, or, in
 * transient mode, an in-memory BTreeMap. Every map operation checks isTransient and forwards to
 * one of them. Switching to transient closes and drops the cache and starts from an empty map, so
 * persisted entries are not visible in that mode. Switching back discards the in-memory map, and
 * the next call reopens the cache.
 */
package nstream.persist.store.ignite.inner;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import nstream.persist.api.PersistenceException;
import nstream.persist.api.cache.MapBackingStore;

import org.jetbrains.annotations.NotNull;

import swim.api.store.StoreException;
import swim.collections.BTreeMap;
import swim.structure.Value;
import swim.util.OrderedMap;
import swim.util.OrderedMapCursor;

/**
 * Map backing store for a lane. Entries are kept in an Ignite map cache that is
 *  opened lazily.
 *
 * It also has a 'transient' mode, in which entries are only kept in an in-memory
 *  BTreeMap and the cache is closed.
 */
class IgniteMap implements MapBackingStore {

  private final String laneName;
  private final IgniteContext context;

  /**
   * In-memory entries used only in transient mode; set to null when switching back to persisted.
   */
  private BTreeMap<Value, Value, Value> map;
  /**
   * Null until the first persisted access, and again after switching to transient.
   */
  private CacheBackingStore cache;
  private boolean isTransient;

  IgniteMap(final String laneName, final IgniteContext context) {
    this.laneName = laneName;
    this.context = context;
    this.cache = null;
    this.isTransient = false;
    this.map = new BTreeMap<>();
  }

  /**
   * Synchronized so that concurrent first callers open a single store and every later caller gets
   * that same instance; open failures are rethrown as an unchecked StoreException.
   */
  private synchronized CacheBackingStore getCache() {
    if (this.cache == null) {
      final MapCache mapCache;
      try {
        mapCache = this.context.openMapCache(this.laneName);
      } catch (PersistenceException e) {
        throw new StoreException(e);
      }
      // Building the store reads the keys already in the cache.
      this.cache = new CacheBackingStore(mapCache);
    }
    return this.cache;
  }

  public Map.Entry<Value, Value> getEntry(final Object key) {
    if (this.isTransient) return this.map.getEntry(key);
    return getCache().getEntry(key);
  }

  public Map.Entry<Value, Value> getIndex(final int index) {
    if (this.isTransient) return this.map.getIndex(index);
    return getCache().getIndex(index);
  }

  public Map.Entry<Value, Value> firstEntry() {
    if (this.isTransient) return this.map.firstEntry();
    return getCache().firstEntry();
  }

  @Override
  public Value firstValue() {
    if (this.isTransient) return this.map.firstValue();
    return getCache().firstValue();
  }

  public Map.Entry<Value, Value> lastEntry() {
    if (this.isTransient) return this.map.lastEntry();
    return getCache().lastEntry();
  }

  @Override
  public Value lastValue() {
    if (this.isTransient) return this.map.lastValue();
    return getCache().lastValue();
  }

  @Override
  public Map.Entry<Value, Value> nextEntry(final Value key) {
    if (this.isTransient) return this.map.nextEntry(key);
    return getCache().nextEntry(key);
  }

  @Override
  public Value nextValue(final Value key) {
    if (this.isTransient) return this.map.nextValue(key);
    return getCache().nextValue(key);
  }

  @Override
  public Map.Entry<Value, Value> previousEntry(Value key) {
    if (this.isTransient) return this.map.previousEntry(key);
    return getCache().previousEntry(key);
  }

  @Override
  public Value previousValue(final Value key) {
    if (this.isTransient) return this.map.previousValue(key);
    return getCache().previousValue(key);
  }

  @Override
  public Value put(final Value key, final Value newValue) {
    // In transient mode the value only goes to the in-memory map and returns its previous value
    // there.
    if (this.isTransient) return this.map.put(key, newValue);
    return getCache().put(key, newValue);
  }

  @Override
  public Value remove(final Object key) {
    if (this.isTransient) return this.map.remove(key);
    return getCache().remove(key);
  }

  public void clear() {
    if (this.isTransient) this.map.clear();
    else getCache().clear();
  }

  public boolean isEmpty() {
    if (this.isTransient) return this.map.isEmpty();
    return getCache().isEmpty();
  }

  public int size() {
    if (this.isTransient) return this.map.size();
    return getCache().size();
  }

  public boolean containsKey(Object key) {
    if (this.isTransient) return this.map.containsKey(key);
    return getCache().containsKey(key);
  }

  public boolean containsValue(Object value) {
    if (this.isTransient) return this.map.containsValue(value);
    return getCache().containsValue(value);
  }

  public int indexOf(final Object key) {
    if (this.isTransient) return this.map.indexOf(key);
    return getCache().indexOf(key);
  }

  @Override
  public Value get(final Object key) {
    if (this.isTransient) return this.map.get(key);
    return getCache().get(key);
  }

  @NotNull
  public Set<Map.Entry<Value,Value>> entrySet() {
    if (this.isTransient) return this.map.entrySet();
    // In persisted mode the set comes from a snapshot of the cache as it stands at this call.
    return getCache().snapshot().entrySet();
  }

  @NotNull
  @Override
  public OrderedMapCursor<Value,Value> iterator() {
    if (this.isTransient) return this.map.iterator();
    return getCache().iterator();
  }

  public void dropPrefix(final int lower) {
    // Transient mode drops the entries directly from the in-memory map.
    if (this.isTransient) this.map.drop(lower);
    else getCache().dropPrefix(lower);
  }

  public void takePrefix(final int keep) {
    if (this.isTransient) this.map.take(keep);
    else getCache().takePrefix(keep);
  }

  public OrderedMap<Value,Value> snapshot() {
    if (this.isTransient) return this.map.snapshot();
    return getCache().snapshot();
  }

  @Override
  public Value firstKey() {
    if (this.isTransient) return this.map.firstKey();
    return getCache().firstKey();
  }

  @Override
  public Value lastKey() {
    if (this.isTransient) return this.map.lastKey();
    return getCache().lastKey();
  }

  @Override
  public Value nextKey(final Value key) {
    if (this.isTransient) return this.map.nextKey(key);
    return getCache().nextKey(key);
  }

  @Override
  public Value previousKey(final Value key) {
    if (this.isTransient) return this.map.previousKey(key);
    return getCache().previousKey(key);
  }

  public Comparator<? super Value> comparator() {
    if (this.isTransient) return this.map.comparator();
    return getCache().comparator();
  }

  public void close() throws PersistenceException {
    // Closes the store only if it was opened, wrapping any failure in PersistenceException.
    if (this.cache != null) {
      try {
        this.cache.close();
      } catch (Exception ex) {
        throw new PersistenceException(ex);
      }
    }
  }

  public boolean isTransient() {
    return this.isTransient;
  }

  public void setIsTransient(final boolean flag) {
    try {
      // Setting the flag it already has leaves both stores untouched.
      if (this.isTransient != flag) {
        if (flag) { // if it goes from persisted to transient
          if (this.cache != null) { // the cache is open
            try {
              this.cache.close();
            } catch (PersistenceException e) {
              throw new StoreException(e);
            } finally {
              // Cleared in finally, so even when close fails the cache reference is dropped and
              // the next persisted access opens a fresh store.
              this.cache = null;
              this.map =
                  BTreeMap.empty(); // start transient mode with an empty map
            }
          } else {
            this.map = BTreeMap.empty();
          }
        } else { // it goes from transient to persisted
          // Entries kept while transient are discarded, not copied into the cache.
          this.map = null; // drop the non-persisted map
        }
      }
    } finally {
      // In finally, so the requested mode is recorded even when closing the cache throws.
      this.isTransient = flag;
    }
  }
}
