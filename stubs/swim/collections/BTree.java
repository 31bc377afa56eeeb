// Stand-in for the data library: only what this plug-in calls. A copy-on-write sorted array in
// place of the persistent B-tree.
package swim.collections;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import swim.util.OrderedMap;
import swim.util.OrderedMapCursor;

/**
 * Immutable map in the natural order of its keys: every change gives a new map.
 */
@SuppressWarnings("unchecked")
public final class BTree<K, V> implements OrderedMap<K, V> {

  private static final BTree<?, ?> EMPTY = new BTree<>(new Object[0], new Object[0]);

  private final Object[] keys;
  private final Object[] values;

  private BTree(final Object[] keys, final Object[] values) {
    this.keys = keys;
    this.values = values;
  }

  public static <K, V> BTree<K, V> empty() {
    return (BTree<K, V>) EMPTY;
  }

  public Comparator<? super K> comparator() {
    return (Comparator<? super K>) Comparator.naturalOrder();
  }

  /**
   * @return the index of the key, or -(insertion point) - 1 when it is not there.
   */
  public int indexOf(final Object key) {
    return Arrays.binarySearch(this.keys, key);
  }

  public int size() {
    return this.keys.length;
  }

  public boolean isEmpty() {
    return this.keys.length == 0;
  }

  public boolean containsKey(final Object key) {
    return indexOf(key) >= 0;
  }

  public boolean containsValue(final Object value) {
    return Arrays.asList(this.values).contains(value);
  }

  public V get(final Object key) {
    final int index = indexOf(key);
    return index >= 0 ? (V) this.values[index] : null;
  }

  public List<V> values() {
    return (List<V>) Arrays.asList(this.values);
  }

  /**
   * @return the entry at the index, null when there is none.
   */
  public Map.Entry<K, V> getIndex(final int index) {
    if (index < 0 || index >= size()) return null;
    return new AbstractMap.SimpleImmutableEntry<>((K) this.keys[index], (V) this.values[index]);
  }

  public Map.Entry<K, V> getEntry(final Object key) {
    return getIndex(indexOf(key));
  }

  public Map.Entry<K, V> firstEntry() {
    return getIndex(0);
  }

  public Map.Entry<K, V> lastEntry() {
    return getIndex(size() - 1);
  }

  public Map.Entry<K, V> nextEntry(final K key) {
    final int index = indexOf(key);
    return getIndex(index >= 0 ? index + 1 : -index - 1);
  }

  public Map.Entry<K, V> previousEntry(final K key) {
    final int index = indexOf(key);
    return getIndex(index >= 0 ? index - 1 : -index - 2);
  }

  public K firstKey() {
    return keyOf(firstEntry());
  }

  public K lastKey() {
    return keyOf(lastEntry());
  }

  public K nextKey(final K key) {
    return keyOf(nextEntry(key));
  }

  public K previousKey(final K key) {
    return keyOf(previousEntry(key));
  }

  public V firstValue() {
    return valueOf(firstEntry());
  }

  public V lastValue() {
    return valueOf(lastEntry());
  }

  public V nextValue(final K key) {
    return valueOf(nextEntry(key));
  }

  public V previousValue(final K key) {
    return valueOf(previousEntry(key));
  }

  private static <K> K keyOf(final Map.Entry<K, ?> entry) {
    return entry == null ? null : entry.getKey();
  }

  private static <V> V valueOf(final Map.Entry<?, V> entry) {
    return entry == null ? null : entry.getValue();
  }

  public BTree<K, V> updated(final K key, final V value) {
    int index = indexOf(key);
    if (index >= 0) {
      final Object[] newValues = this.values.clone();
      newValues[index] = value;
      return new BTree<>(this.keys, newValues);
    }
    index = -index - 1;
    return new BTree<>(inserted(this.keys, index, key), inserted(this.values, index, value));
  }

  private static Object[] inserted(final Object[] array, final int index, final Object item) {
    final Object[] result = new Object[array.length + 1];
    System.arraycopy(array, 0, result, 0, index);
    result[index] = item;
    System.arraycopy(array, index, result, index + 1, array.length - index);
    return result;
  }

  public BTree<K, V> removed(final Object key) {
    final int index = indexOf(key);
    if (index < 0) return this;
    return new BTree<>(removed(this.keys, index), removed(this.values, index));
  }

  private static Object[] removed(final Object[] array, final int index) {
    final Object[] result = new Object[array.length - 1];
    System.arraycopy(array, 0, result, 0, index);
    System.arraycopy(array, index + 1, result, index, result.length - index);
    return result;
  }

  /**
   * @return this map without its first n entries.
   */
  public BTree<K, V> drop(final int n) {
    final int from = Math.min(Math.max(n, 0), size());
    return new BTree<>(Arrays.copyOfRange(this.keys, from, size()), Arrays.copyOfRange(this.values, from, size()));
  }

  /**
   * @return the first n entries of this map.
   */
  public BTree<K, V> take(final int n) {
    final int to = Math.min(Math.max(n, 0), size());
    return new BTree<>(Arrays.copyOf(this.keys, to), Arrays.copyOf(this.values, to));
  }

  @Override
  public OrderedMapCursor<K, V> iterator() {
    return iterator(0);
  }

  /**
   * @return a cursor that starts before the entry at the index: next gives it, previous the one
   *     before it.
   */
  public OrderedMapCursor<K, V> iterator(final int start) {
    return new OrderedMapCursor<K, V>() {
      private int index = start;

      @Override
      public boolean hasNext() {
        return this.index < size();
      }

      @Override
      public Map.Entry<K, V> next() {
        if (!hasNext()) throw new NoSuchElementException();
        return getIndex(this.index++);
      }

      @Override
      public Map.Entry<K, V> previous() {
        if (this.index <= 0) throw new NoSuchElementException();
        return getIndex(--this.index);
      }
    };
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return new AbstractSet<Map.Entry<K, V>>() {
      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
        return BTree.this.iterator();
      }

      @Override
      public int size() {
        return BTree.this.size();
      }
    };
  }
}
