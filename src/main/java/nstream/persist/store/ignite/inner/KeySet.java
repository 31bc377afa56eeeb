package nstream.persist.store.ignite.inner;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import swim.collections.BTree;
import swim.structure.Value;
import swim.util.Cursor;
import swim.util.OrderedMapCursor;

/**
 * Persistent ordered set of the keys of a map: every change gives a new set.
 */
final class KeySet {

  private static final KeySet EMPTY = new KeySet(BTree.empty());

  private final BTree<Value, Unit> tree;

  private KeySet(final BTree<Value, Unit> tree) {
    this.tree = tree;
  }

  static KeySet empty() {
    return EMPTY;
  }

  static KeySet from(final Set<Value> keys) {
    BTree<Value, Unit> tree = BTree.empty();
    for (Value key : keys) {
      tree = tree.updated(key, Unit.Instance);
    }
    return new KeySet(tree);
  }

  KeySet added(final Value key) {
    return new KeySet(this.tree.updated(key, Unit.Instance));
  }

  KeySet removed(final Value key) {
    return new KeySet(this.tree.removed(key));
  }

  KeySet cleared() {
    return EMPTY;
  }

  int size() {
    return this.tree.size();
  }

  boolean isEmpty() {
    return this.tree.isEmpty();
  }

  int indexOf(final Object key) {
    return this.tree.indexOf(key);
  }

  /**
   * @return the key at the index, null past the end.
   */
  Value getIndex(final int index) {
    final Map.Entry<Value, Unit> entry = this.tree.getIndex(index);
    return entry == null ? null : entry.getKey();
  }

  Value first() {
    return this.tree.firstKey();
  }

  Value last() {
    return this.tree.lastKey();
  }

  Value nextKey(final Value key) {
    return this.tree.nextKey(key);
  }

  Value prevKey(final Value key) {
    return this.tree.previousKey(key);
  }

  Comparator<? super Value> comparator() {
    return this.tree.comparator();
  }

  /**
   * @return the keys in key order.
   */
  Cursor<Value> iterator() {
    return keys(this.tree.iterator());
  }

  /**
   * @return a cursor after the last key, so that previous() walks back from it.
   */
  Cursor<Value> reverseIterator() {
    return keys(this.tree.iterator(this.tree.size()));
  }

  private static Cursor<Value> keys(final OrderedMapCursor<Value, Unit> entries) {
    return new Cursor<Value>() {
      @Override
      public boolean hasNext() {
        return entries.hasNext();
      }

      @Override
      public Value next() {
        return entries.next().getKey();
      }

      @Override
      public Value previous() {
        return entries.previous().getKey();
      }
    };
  }
}
