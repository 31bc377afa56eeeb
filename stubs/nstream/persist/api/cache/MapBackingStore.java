// Stand-in for the host platform's persistence API: only what this plug-in calls.
package nstream.persist.api.cache;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import nstream.persist.api.StoreResource;
import swim.structure.Value;
import swim.util.OrderedMap;
import swim.util.OrderedMapCursor;

/**
 * The store of a map lane: an ordered map of values that can switch to memory only.
 */
public interface MapBackingStore extends StoreResource {

  Map.Entry<Value, Value> getEntry(Object key);

  Map.Entry<Value, Value> getIndex(int index);

  Map.Entry<Value, Value> firstEntry();

  Value firstValue();

  Map.Entry<Value, Value> lastEntry();

  Value lastValue();

  Map.Entry<Value, Value> nextEntry(Value key);

  Value nextValue(Value key);

  Map.Entry<Value, Value> previousEntry(Value key);

  Value previousValue(Value key);

  Value put(Value key, Value newValue);

  Value remove(Object key);

  void clear();

  boolean isEmpty();

  int size();

  boolean containsKey(Object key);

  boolean containsValue(Object value);

  int indexOf(Object key);

  Value get(Object key);

  Set<Map.Entry<Value, Value>> entrySet();

  OrderedMapCursor<Value, Value> iterator();

  void dropPrefix(int lower);

  void takePrefix(int keep);

  OrderedMap<Value, Value> snapshot();

  Value firstKey();

  Value lastKey();

  Value nextKey(Value key);

  Value previousKey(Value key);

  Comparator<? super Value> comparator();

  boolean isTransient();

  void setIsTransient(boolean flag);
}
