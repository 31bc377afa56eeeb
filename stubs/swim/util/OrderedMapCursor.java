// Stand-in for the data library: only what this plug-in calls.
package swim.util;

import java.util.Map;

/**
 * A cursor over the entries of an ordered map, in key order.
 */
public interface OrderedMapCursor<K, V> extends Cursor<Map.Entry<K, V>> {
}
