/*
 * Closing the store stops the shared Ignite node, and a map lane opened afterwards fails on first
 * use.
 */
package nstream.persist.store.ignite.inner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import nstream.persist.api.cache.MapBackingStore;
import nstream.persist.api.cache.PersistenceApi;

import org.apache.ignite.IgniteState;
import org.apache.ignite.Ignition;
import org.junit.jupiter.api.Test;

import swim.api.store.StoreException;

class StoreTest {

  @Test
  void closingTheStoreStopsTheNode() throws Exception {
    final PersistenceApi store = TestNode.store();
    store.close();
    // Because the node is no longer started, the next TestNode.store() call starts a new one.
    assertEquals(IgniteState.STOPPED, Ignition.state(TestNode.NAME));
    // With the node stopped, the map lane's cache cannot be opened.
    final MapBackingStore map = store.forNode("/closed").openMapStore("lane");
    // The failure comes only when size is called; openMapStore itself returned without error.
    assertThrows(StoreException.class, map::size);
  }
}
