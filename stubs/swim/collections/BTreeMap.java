// Stand-in for the data library: only what this plug-in calls. A mutable map over BTree.
package swim.collections;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import swim.util.OrderedMap;
import swim.util.OrderedMapCursor;

/**
 * Mutable map in the natural order of its keys; its snapshot is immutable. U is not used.
 */
public class BTreeMap<K, V, U> {

  private BTree<K, V> tree = BTree.empty();

  public static <K, V, U> BTreeMap<K, V, U> empty() {
    return new BTreeMap<>();
  }

  public Map.Entry<K, V> getEntry(final Object key) {
    return this.tree.getEntry(key);
  }

  public Map.Entry<K, V> getIndex(final int index) {
    return this.tree.getIndex(index);
  }

  public Map.Entry<K, V> firstEntry() {
    return this.tree.firstEntry();
  }

  public V firstValue() {
    return this.tree.firstValue();
  }

  public Map.Entry<K, V> lastEntry() {
    return this.tree.lastEntry();
  }

  public V lastValue() {
    return this.tree.lastValue();
  }

  public Map.Entry<K, V> nextEntry(final K key) {
    return this.tree.nextEntry(key);
  }

  public V nextValue(final K key) {
    return this.tree.nextValue(key);
  }

  public Map.Entry<K, V> previousEntry(final K key) {
    return this.tree.previousEntry(key);
  }

  public V previousValue(final K key) {
    return this.tree.previousValue(key);
  }

  public K firstKey() {
    return this.tree.firstKey();
  }

  public K lastKey() {
    return this.tree.lastKey();
  }

  public K nextKey(final K key) {
    return this.tree.nextKey(key);
  }

  public K previousKey(final K key) {
    return this.tree.previousKey(key);
  }

  /**
   * Reads the old value and swaps in the updated tree in two separate steps with no
   * compare-and-set, so concurrent writers can lose updates in this stub, unlike swim's BTreeMap,
   * which updates its root atomically and retries on conflict.
   */
  public V put(final K key, final V value) {
    final V old = this.tree.get(key);
    this.tree = this.tree.updated(key, value);
    return old;
  }

  public V remove(final Object key) {
    final V old = this.tree.get(key);
    this.tree = this.tree.removed(key);
    return old;
  }

  public void clear() {
    this.tree = BTree.empty();
  }

  public boolean isEmpty() {
    return this.tree.isEmpty();
  }

  public int size() {
    return this.tree.size();
  }

  public boolean containsKey(final Object key) {
    return this.tree.containsKey(key);
  }

  public boolean containsValue(final Object value) {
    return this.tree.containsValue(value);
  }

  public int indexOf(final Object key) {
    return this.tree.indexOf(key);
  }

  public V get(final Object key) {
    return this.tree.get(key);
  }

  public Set<Map.Entry<K, V>> entrySet() {
    return this.tree.entrySet();
  }

  public OrderedMapCursor<K, V> iterator() {
    return this.tree.iterator();
  }

  /**
   * Removes the first n entries.
   */
  public void drop(final int n) {
    this.tree = this.tree.drop(n);
  }

  /**
   * Keeps the first n entries only.
   */
  public void take(final int n) {
    this.tree = this.tree.take(n);
  }

  public OrderedMap<K, V> snapshot() {
    return this.tree;
  }

  public Comparator<? super K> comparator() {
    return this.tree.comparator();
  }
}
