/*
 * Checks that value lanes are kept apart by node and lane name, and that their values outlive the
 * node stores that wrote them.
 */
package nstream.persist.store.ignite.inner;

import static nstream.persist.store.ignite.inner.TestNode.v;
import static org.junit.jupiter.api.Assertions.assertEquals;

import nstream.persist.api.cache.NodePersistenceApi;
import nstream.persist.api.cache.PersistenceApi;
import nstream.persist.api.cache.ValueBackingStore;

import org.junit.jupiter.api.Test;

import swim.structure.Value;

class ValueLaneTest {

  @Test
  void keepsEachLanesValue() throws Exception {
    final PersistenceApi store = TestNode.store();
    final NodePersistenceApi one = store.forNode("/one");
    final NodePersistenceApi two = store.forNode("/two");
    final ValueBackingStore lane = one.openValueStore("a");
    assertEquals(Value.absent(), lane.get());
    // set returns the previous value: absent at first, then 1.
    assertEquals(Value.absent(), lane.set(v("1")));
    assertEquals(v("1"), lane.set(v("\"two words\"")));
    // Lane b on /one and lane a on /two must not overwrite /one's lane a.
    one.openValueStore("b").set(v("3"));
    two.openValueStore("a").set(v("4"));
    assertEquals(v("\"two words\""), lane.get());
    one.close();
    two.close();

    // The node stores were closed, so these reads come from the cache, not from objects still
    // held.
    final NodePersistenceApi again = store.forNode("/one");
    assertEquals(v("\"two words\""), again.openValueStore("a").get());
    assertEquals(v("3"), again.openValueStore("b").get());
    // A lane that was never set reads as absent.
    assertEquals(Value.absent(), again.openValueStore("c").get());
    assertEquals(v("4"), store.forNode("/two").openValueStore("a").get());
  }
}
