// Stand-in for the host platform's persistence API: only what this plug-in calls.
package nstream.persist.api.cache;

import nstream.persist.api.StoreResource;

/**
 * A persistence store, handed to the host, that opens the stores of each node.
 */
public interface PersistenceApi extends StoreResource {

  NodePersistenceApi forNode(String node);
}
