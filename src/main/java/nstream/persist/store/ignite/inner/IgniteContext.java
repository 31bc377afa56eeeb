package nstream.persist.store.ignite.inner;

import javax.cache.Cache;

import nstream.persist.api.PersistenceException;
import nstream.persist.api.StoreResource;

/**
 * Per-node context that opens the Ignite caches for the node's value and map
 * lanes and resolves lane ids. <p/>
 *
 * See {@link IgniteCacheStore} for the store that creates node level access. <p/>
 */
class IgniteContext implements StoreResource {

  private final CacheLoader ignite;

  private final String node;
  /**
   * Opened on the first call to openValueCache; null until then.
   */
  private Cache<Long, ValueWrapper> valueLaneCache;

  IgniteContext(final CacheLoader ignite, final String node) {
    this.node = node;
    if (ignite == null) throw new IllegalArgumentException("Ignite instance must be non-null.");
    this.ignite = ignite;
    this.valueLaneCache = null;
  }

  /**
   * Lazily opens the value lane cache of this node. The cache is namespaced by
   *  the node uri, so caches of different nodes do not share entries. <p/>
   *
   * @return cache that could hold a single value for a lane.
   */
  public Cache<Long, ValueWrapper> openValueCache() {
    if (this.valueLaneCache == null) {
      this.valueLaneCache = this.ignite.valueCache(this.node);
    }
    return this.valueLaneCache;
  }

  /**
   * Open a cache for storing values from a Map lane.
   *
   * @param lane lane uri of the map to open for.
   * @return cache for the values of Map.
   * @throws PersistenceException on error opening cache for lane.
   */
  public MapCache openMapCache(final String lane) throws PersistenceException {
    try {
      // Every call opens a new map cache. The caller owns it and must close it, because close here
      // does not.
      return this.ignite.mapCache(this.node, lane);
    } catch (Exception ex) {
      throw new PersistenceException(ex);
    }
  }

  /**
   * Closes the value lane cache, if it was opened by this context.
   *
   * @throws PersistenceException wrapping underlying exception
   */
  public void close() throws PersistenceException {
    // Only the value lane cache is closed; map caches belong to their callers.
    if (this.valueLaneCache != null) {
      try {
        this.valueLaneCache.close();
      } catch (Exception ex) {
        throw new PersistenceException(ex);
      }
    }
  }

  public long getLaneId(final String laneName) {
    return this.ignite.getLaneId(this.node, laneName);
  }
}
