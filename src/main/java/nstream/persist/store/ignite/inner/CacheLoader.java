package nstream.persist.store.ignite.inner;

import javax.cache.Cache;
import javax.cache.CacheException;

import nstream.persist.api.StoreResource;

/**
 * Opens the Ignite caches that back lane stores and allocates lane ids shared across the cluster.
 */
interface CacheLoader extends StoreResource {

  /**
   * @param node node uri of the lane.
   * @param lane lane uri of the lane.
   * @return a globally unique lane identifier for the specified pair.
   * @throws CacheException if there is an error accessing the global registry.
   */
  long getLaneId(String node, String lane) throws CacheException;

  /**
   * @param node node uri to open cache for.
   * @return cache for the value lanes of the node.
   * @throws CacheException on issue creating cache.
   */
  Cache<Long, ValueWrapper> valueCache(String node) throws CacheException;

  /**
   * @param node node uri to open map for.
   * @param lane lane uri to open map for.
   * @return map for node and lane.
   * @throws CacheException on issue creating cache.
   */
  MapCache mapCache(String node, String lane) throws CacheException;
}
