/*
 * Holds one IgniteContext for a node and passes it to every value and map store opened for a lane.
 * Closing is idempotent: the context is closed once and set to null even if closing throws.
 */
package nstream.persist.store.ignite.inner;

import nstream.persist.api.PersistenceException;
import nstream.persist.api.cache.MapBackingStore;
import nstream.persist.api.cache.NodePersistenceApi;
import nstream.persist.api.cache.ValueBackingStore;

final class NodeStoreImpl implements NodePersistenceApi {

  private IgniteContext context;

  NodeStoreImpl(CacheLoader ignite, String node) {
    this.context = new IgniteContext(ignite, node);
  }

  @Override
  public void close() throws PersistenceException {
    if (context != null) {
      try {
        context.close();
      } finally {
        context = null;
      }
    }
  }

  @Override
  public ValueBackingStore openValueStore(String lane) {
    return new IgniteValue(lane, context);
  }

  @Override
  public MapBackingStore openMapStore(String lane) {
    return new IgniteMap(lane, context);
  }

}
