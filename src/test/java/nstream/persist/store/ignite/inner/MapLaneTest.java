/*
 * Exercises the map store of a lane through the shared test store: writes and reads, ordered
 * navigation, prefix drops and takes, reopening, transient mode and concurrent writers. Each test
 * uses its own node uri, so entries left by other tests do not mix in.
 */
package nstream.persist.store.ignite.inner;

import static nstream.persist.store.ignite.inner.TestNode.v;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import nstream.persist.api.cache.MapBackingStore;

import org.junit.jupiter.api.Test;

import swim.structure.Value;

class MapLaneTest {

  /**
   * Every test uses lane "lane", so the node uri alone keeps each test's entries separate.
   */
  private static MapBackingStore open(final String node) {
    return TestNode.store().forNode(node).openMapStore("lane");
  }

  /**
   * Collects keys in iteration order, so list equality checks the key order.
   */
  private static List<Value> keys(final Iterator<Map.Entry<Value, Value>> entries) {
    final List<Value> keys = new ArrayList<>();
    entries.forEachRemaining((entry) -> keys.add(entry.getKey()));
    return keys;
  }

  private static List<Value> values(final String... recons) {
    final List<Value> values = new ArrayList<>();
    for (String recon : recons) {
      values.add(v(recon));
    }
    return values;
  }

  @Test
  void writesAndReads() {
    final MapBackingStore map = open("/writes");
    assertTrue(map.isEmpty());
    // put returns the previous value: null at first, then 1.
    assertNull(map.put(v("a"), v("1")));
    assertEquals(v("1"), map.put(v("a"), v("2")));
    map.put(v("b"), v("3"));
    assertEquals(v("2"), map.get(v("a")));
    assertEquals(v("3"), map.getEntry(v("b")).getValue());
    assertTrue(map.containsKey(v("a")));
    assertFalse(map.containsKey(v("c")));
    assertTrue(map.containsValue(v("3")));
    // The value 1 was overwritten by 2, so it is no longer found.
    assertFalse(map.containsValue(v("1")));
    final Map.Entry<Value, Value> first = map.firstEntry();
    final Map.Entry<Value, Value> last = map.lastEntry();
    assertEquals(v("a"), first.getKey());
    assertEquals(v("b"), last.getKey());
    assertEquals(v("3"), map.remove(v("b")));
    assertFalse(map.containsKey(v("b")));
    assertEquals(1, map.size());
    map.clear();
    assertTrue(map.isEmpty());
    assertNull(map.get(v("a")));
  }

  @Test
  void navigatesInKeyOrder() {
    final MapBackingStore map = open("/order");
    // Inserted out of order, so the navigation checks below show key order rather than insertion
    // order.
    map.put(v("3"), v("c"));
    map.put(v("1"), v("a"));
    map.put(v("2.5"), v("b"));
    assertEquals(v("1"), map.firstKey());
    assertEquals(v("a"), map.firstValue());
    assertEquals(v("3"), map.lastKey());
    assertEquals(v("c"), map.lastValue());
    assertEquals(v("2.5"), map.nextKey(v("1")));
    assertEquals(v("b"), map.nextValue(v("1")));
    assertEquals(v("3"), map.nextEntry(v("2.5")).getKey());
    // Past the last key there is no entry, and before the first there is none either.
    assertNull(map.nextEntry(v("3")));
    assertEquals(v("1"), map.previousKey(v("2.5")));
    assertEquals(v("b"), map.previousValue(v("3")));
    assertEquals(v("1"), map.previousEntry(v("2.5")).getKey());
    assertNull(map.previousEntry(v("1")));
    assertEquals(v("2.5"), map.getIndex(1).getKey());
    // Only indexes 0 to 2 exist among three entries.
    assertNull(map.getIndex(3));
    assertEquals(2, map.indexOf(v("3")));
    assertEquals(values("1", "2.5", "3"), keys(map.iterator()));
    assertEquals(values("1", "2.5", "3"), keys(map.entrySet().iterator()));
    // The map iterator, the entry set and the snapshot all give the same order.
    assertEquals(values("1", "2.5", "3"), keys(map.snapshot().iterator()));
  }

  @Test
  void dropsAndTakesPrefixes() {
    final MapBackingStore map = open("/prefixes");
    for (int i = 1; i <= 5; i++) {
      map.put(v(String.valueOf(i)), v("x"));
    }
    // Dropping 2 of keys 1 to 5 leaves 3, 4, 5; taking 2 then keeps 3, 4.
    map.dropPrefix(2);
    assertEquals(values("3", "4", "5"), keys(map.iterator()));
    map.takePrefix(2);
    assertEquals(values("3", "4"), keys(map.iterator()));
    // Taking at least the current size changes nothing.
    map.takePrefix(2);
    assertEquals(2, map.size());
    // Negative counts are rejected.
    assertThrows(IllegalArgumentException.class, () -> map.dropPrefix(-1));
    assertThrows(IllegalArgumentException.class, () -> map.takePrefix(-1));
    map.put(v("9"), v("y"));
    assertEquals(v("y"), map.get(v("9")));
    map.remove(v("3"));
    assertEquals(values("4", "9"), keys(map.iterator()));
    // Dropping 2 from {4, 9} empties the map, and the dropped values are gone from the cache too.
    map.dropPrefix(2);
    assertTrue(map.isEmpty());
    assertNull(map.get(v("4")));
  }

  @Test
  void findsItsEntriesAfterReopening() throws Exception {
    final MapBackingStore map = open("/reopen");
    map.put(v("b"), v("2"));
    map.put(v("a"), v("1"));
    map.close();
    // A fresh store for the same node and lane rebuilds its key order from the stored entries.
    final MapBackingStore again = open("/reopen");
    assertEquals(values("a", "b"), keys(again.iterator()));
    assertEquals(v("a"), again.firstKey());
    assertEquals(v("b"), again.nextKey(v("a")));
    assertEquals(v("2"), again.get(v("b")));
  }

  @Test
  void keepsEntriesInMemoryWhileTransient() {
    final MapBackingStore map = open("/transient");
    map.put(v("a"), v("1"));
    // Turning transient on hides the persisted entries, so the map looks empty.
    map.setIsTransient(true);
    assertTrue(map.isEmpty());
    map.put(v("b"), v("2"));
    assertEquals(v("2"), map.get(v("b")));
    // Transient writes do not reach the cache, so a fresh store for the same lane does not see b.
    assertNull(open("/transient").get(v("b")));
    // Turning transient off brings back the persisted a and drops the in-memory b.
    map.setIsTransient(false);
    assertEquals(values("a"), keys(map.iterator()));
    assertEquals(v("1"), map.get(v("a")));
  }

  @Test
  void keepsEveryWriteOfSeveralThreads() throws Exception {
    final MapBackingStore map = open("/threads");
    // The latch releases all four threads together, so their puts overlap.
    final CountDownLatch start = new CountDownLatch(1);
    final List<Thread> threads = new ArrayList<>();
    for (int t = 0; t < 4; t++) {
      // Offsets 0, 200, 400 and 600 give disjoint keys 0 to 799, so 800 distinct keys must
      // survive.
      final int offset = t * 200;
      final Thread thread = new Thread(() -> {
        try {
          start.await();
        } catch (InterruptedException e) {
          return;
        }
        for (int i = 0; i < 200; i++) {
          map.put(v(String.valueOf(offset + i)), v("x"));
        }
      });
      thread.start();
      threads.add(thread);
    }
    start.countDown();
    for (Thread thread : threads) {
      thread.join();
    }
    assertEquals(800, map.size());
    assertEquals(v("0"), map.firstKey());
    assertEquals(800, keys(map.iterator()).size());
    // A fresh store also counts 800, so every write reached the cache.
    assertEquals(800, open("/threads").size());
  }
}
