package nstream.persist.store.ignite.inner;

/**
 * Cache, group and sequence names shared by every node. Existing data is found only under these
 * exact names.
 */
final class CacheNames {

  /**
   * Lane ids are unique to a lane uri (node uri and lane name)
   */
  public final static String LANE_ID_CACHE_NAME = "LaneIds";

  /**
   * Cache group for the value lane caches.
   */
  public final static String VALUE_LANE_GROUP_NAME = "ValueLanes";

  /**
   * Cache group for the map lane caches.
   */
  public final static String MAP_LANE_GROUP_NAME = "MapLanes";
  /**
   * Sequence used to allocate new lane ids.
   */
  public final static String ID_SEQ_NAME = "LaneIdsSequence";


  /**
   * Holds constants only and cannot be instantiated.
   */
  private CacheNames(){}
}
