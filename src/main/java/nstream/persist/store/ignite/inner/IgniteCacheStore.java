package nstream.persist.store.ignite.inner;

import nstream.persist.api.PersistenceException;
import nstream.persist.api.cache.NodePersistenceApi;
import nstream.persist.api.cache.PersistenceApi;

/**
 * Persistence entry point over one loader. Closing it closes the loader.
 */
public class IgniteCacheStore implements PersistenceApi {

  private final CacheLoader ignite;

  IgniteCacheStore(CacheLoader ignite) {
    if (ignite == null) throw new IllegalArgumentException("Ignite instance must be non-null.");
    this.ignite = ignite;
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
