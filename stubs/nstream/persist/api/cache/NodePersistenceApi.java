// Stand-in for the host platform's persistence API: only what this plug-in calls.
package nstream.persist.api.cache;

import nstream.persist.api.StoreResource;

/**
 * The stores of the lanes of one node.
 */
public interface NodePersistenceApi extends StoreResource {

  ValueBackingStore openValueStore(String lane);

  MapBackingStore openMapStore(String lane);
}
