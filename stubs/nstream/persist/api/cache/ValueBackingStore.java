// Stand-in for the host platform's persistence API: only what this plug-in calls.
package nstream.persist.api.cache;

import nstream.persist.api.StoreResource;
import swim.structure.Value;

/**
 * The store of a value lane.
 */
public interface ValueBackingStore extends StoreResource {

  /**
   * @return the stored value, absent when none was stored.
   */
  Value get();

  /**
   * @return the previous value, absent when none was stored.
   */
  Value set(Value value);
}
