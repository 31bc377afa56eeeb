// Stand-in for the data library: only what this plug-in calls.
package swim.util;

import java.util.Map;
import java.util.Set;

/**
 * A map whose entries are in key order.
 */
public interface OrderedMap<K, V> extends Iterable<Map.Entry<K, V>> {

  @Override
  OrderedMapCursor<K, V> iterator();

  Set<Map.Entry<K, V>> entrySet();
}
