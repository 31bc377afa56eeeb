/*
 * Tests how LinearizedKeys orders writes by ticket, how a queued dropPrefix chooses its keys, and
 * how Operation.removeMany collapses small key sets.
 */
package nstream.persist.store.ignite.inner;

import static nstream.persist.store.ignite.inner.TestNode.v;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class KeysTest {

  @Test
  void appliesTicketsInOrderAndRefusesExpiredOnes() {
    final ArrayList<Operation> ops = new ArrayList<>();
    // Ticket 2 arrives before ticket 1, so it is held: no operation is emitted and the key set
    // stays empty.
    LinearizedKeys keys = new LinearizedKeys().put(2L, v("b"), v("2"), ops);
    assertTrue(ops.isEmpty());
    assertEquals(0, keys.size());
    // Once ticket 1 arrives, both writes are emitted in ticket order, a before b.
    keys = keys.put(1L, v("a"), v("1"), ops);
    assertEquals(List.of(Operation.put(v("a"), v("1")), Operation.put(v("b"), v("2"))), ops);
    assertEquals(2, keys.size());
    final LinearizedKeys advanced = keys.advanceClock(ops);
    // After the clock advances, ticket 1 counts as expired, so a remove under it throws.
    assertThrows(IllegalStateException.class, () -> advanced.remove(1L, v("a"), ops));
  }

  @Test
  void deferredDropPicksItsKeysWhenQueued() {
    final ArrayList<Operation> ops = new ArrayList<>();
    LinearizedKeys keys = LinearizedKeys.from(Set.of(v("b"), v("c"))).dropPrefix(2L, 1, ops);
    keys = keys.put(1L, v("a"), v("1"), ops);
    // The drop queued under ticket 2 removes b, the first of {b, c} at queue time, not a, which
    // was added later under ticket 1.
    assertEquals(List.of(Operation.put(v("a"), v("1")), Operation.remove(v("b"))), ops);
    assertEquals(v("a"), keys.first());
    assertEquals(v("c"), keys.last());
    assertEquals(2, keys.size());
  }

  @Test
  void removeManyOfNoneOneAndMany() {
    // An empty set gives the shared none instance, and a single key gives a plain remove.
    assertSame(Operation.none(), Operation.removeMany(new HashSet<>()));
    assertEquals(Operation.remove(v("a")), Operation.removeMany(new HashSet<>(Set.of(v("a")))));
    final Operation many = Operation.removeMany(new HashSet<>(Set.of(v("a"), v("b"))));
    final KeySet left = many.apply(KeySet.from(Set.of(v("a"), v("b"), v("c"))));
    assertEquals(1, left.size());
    assertEquals(v("c"), left.first());
  }
}
