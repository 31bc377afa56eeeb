/*
 * Opens Ignite caches for lanes and assigns each node and lane pair a lane id. The constructor
 * gets the shared lane-id cache and an atomic sequence. getLaneId returns a stored id, or else
 * takes a new one from the sequence and stores it with putIfAbsent. Value and map caches get names
 * built from URL-encoded node and lane uris and are placed in their cache groups. close closes the
 * Ignite node itself.
 */
package nstream.persist.store.ignite.inner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.cache.Cache;
import javax.cache.CacheException;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteAtomicSequence;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.configuration.CacheConfiguration;

final class IgniteCaches implements CacheLoader {

  private final Ignite ignite;
  private final IgniteCache<LaneSpec, Long> laneIds;
  private final IgniteAtomicSequence idSequence;

  /**
   * @param ignite should always be non-null.
   */
  IgniteCaches(final Ignite ignite) throws CacheException {
    this.ignite = ignite;
    this.laneIds = this.ignite.getOrCreateCache(CacheNames.LANE_ID_CACHE_NAME);
    try {
      // Starts at 0 and is created if absent; if this fails, the lane-id cache opened just above
      // is closed before rethrowing.
      this.idSequence = ignite.atomicSequence(CacheNames.ID_SEQ_NAME, 0L, true);
    } catch (Exception ex) {
      this.laneIds.close();
      throw ex;
    }
  }

  @Override
  public void close() {
    this.ignite.close();
  }

  @Override
  public long getLaneId(final String node, final String lane) {
    final LaneSpec key = new LaneSpec(node, lane);
    Long id = this.laneIds.get(key);
    if (id != null) return id;
    // The id is drawn before inserting; if another caller's putIfAbsent wins, this id is left
    // unused and the stored one is returned.
    long newId = this.idSequence.getAndIncrement();
    do {
      if (this.laneIds.putIfAbsent(key, newId)) {
        id = newId;
      } else {
        id = this.laneIds.get(key);
      }
    } while(id == null);
    return id;
  }

  private static String nameForValue(final String node) {
    // The node is encoded on its own and then the whole name is encoded again, so node "/a" gives
    // "agents/%2Fa/values" and then "agents%2F%252Fa%2Fvalues".
    final String name = String.format("agents/%s/values", URLEncoder.encode(node, StandardCharsets.UTF_8));
    return URLEncoder.encode(name, StandardCharsets.UTF_8);
  }

  private static String nameForMap(final String node, final String lane) {
    final String name = String.format("agents/%s/maps/%s",
        URLEncoder.encode(node, StandardCharsets.UTF_8),
        URLEncoder.encode(lane, StandardCharsets.UTF_8));
    return URLEncoder.encode(name, StandardCharsets.UTF_8);
  }

  @Override
  public Cache<Long, ValueWrapper> valueCache(final String node) throws CacheException {
    final CacheConfiguration<Long, ValueWrapper> config = new CacheConfiguration<>(nameForValue(node));
    config.setGroupName(CacheNames.VALUE_LANE_GROUP_NAME);
    return this.ignite.getOrCreateCache(config);
  }

  @Override
  public MapCache mapCache(final String node, final String name) throws CacheException {
    final CacheConfiguration<ValueWrapper, ValueWrapper> config = new CacheConfiguration<>(nameForMap(node, name));
    config.setGroupName(CacheNames.MAP_LANE_GROUP_NAME);
    return new IgniteMapCache(this.ignite.getOrCreateCache(config));
  }
}
