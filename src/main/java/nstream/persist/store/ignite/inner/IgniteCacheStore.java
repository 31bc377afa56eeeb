package nstream.persist.store.ignite.inner;

import nstream.persist.api.PersistenceException;
import nstream.persist.api.cache.NodePersistenceApi;
import nstream.persist.api.cache.PersistenceApi;

import org.apache.ignite.Ignite;

/**
 * Persistence entry point over one loader. Closing it closes the loader.
 */
public class IgniteCacheStore implements PersistenceApi {

  private final CacheLoader ignite;

  IgniteCacheStore(CacheLoader ignite) {
    if (ignite == null) throw new IllegalArgumentException("Ignite instance must be non-null.");
    this.ignite = ignite;
  }

  /**
   * @param ignite node that the store keeps its caches on; closing the store closes it.
   * @return a store over the caches of the node.
   */
  public static IgniteCacheStore open(final Ignite ignite) {
    return new IgniteCacheStore(new IgniteCaches(ignite));
  }

  @Override
  public void close() throws PersistenceException {
    this.ignite.close();
  }

  @Override
  public NodePersistenceApi forNode(final String node) {
    // Every call builds a new node store; nothing is cached per node.
    return new NodeStoreImpl(this.ignite, node);
  }
}
