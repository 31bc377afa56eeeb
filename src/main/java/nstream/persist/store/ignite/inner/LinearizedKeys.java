/*
 * Tracks an ordered key set whose updates arrive with numbered tickets, possibly out of order, and
 * applies them in ticket sequence. An update whose ticket is clock + 1 is applied at once, and
 * then any queued updates with consecutive tickets are drained. Any later ticket is parked in a
 * ticket-keyed work tree. Each instance is immutable, so every call returns a new state and
 * appends each applied Operation, in order, to the caller's list.
 */
package nstream.persist.store.ignite.inner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import swim.collections.BTree;
import swim.structure.Value;
import swim.util.Cursor;

class LinearizedKeys {

  /**
   * Tickets below this value are rejected, and only clock + 1 is applied immediately; only
   * advanceClock moves it.
   */
  private final long clock;
  private final long appliedTo;
  private final KeySet keys;
  /**
   * Deferred operations keyed by ticket, each waiting for the tickets before it to be applied.
   */
  private final BTree<Long, Operation> work;

  private LinearizedKeys(long clock, long appliedTo, KeySet keys, BTree<Long, Operation> work) {
    this.clock = clock;
    this.appliedTo = appliedTo;
    this.keys = keys;
    this.work = work;
  }

  LinearizedKeys() {
    this(0L, 0L, KeySet.empty(), BTree.empty());
  }

  static LinearizedKeys from(Set<Value> keys) {
    return new LinearizedKeys(0L, 0L, KeySet.from(keys), BTree.empty());
  }

  private LinearizedKeys consumeWork(long start, KeySet newKeys, ArrayList<Operation> operations) {
    return consumeWork(false, start, newKeys, operations);
  }

  /**
   * Walks pending work in ascending ticket order, applying entries while each ticket is exactly
   * one past the last. For example, with start 1 and work at 2, 3 and 5, it applies 2 and 3 and
   * stops at the gap before 5. It then drops those two entries and sets appliedTo to 3. With
   * advance set, the clock becomes start; otherwise it is kept.
   */
  private LinearizedKeys consumeWork(boolean advance, long start, KeySet newKeys, ArrayList<Operation> operations) {
    long next = start;
    int n = 0;
    for (Iterator<Map.Entry<Long, Operation>> iterator = work.iterator(); iterator.hasNext();) {
      Map.Entry<Long, Operation> entry = iterator.next();
      if (entry.getKey() != next + 1L) {
        break;
      } else {
        n += 1;
        next += 1L;
        newKeys = entry.getValue().apply(newKeys);
        operations.add(entry.getValue());
      }
    }
    BTree<Long, Operation> newWork = work.drop(n);
    if (advance) {
      return new LinearizedKeys(start, next, newKeys, newWork);
    } else {
      return new LinearizedKeys(clock, next, newKeys, newWork);
    }
  }

  private IllegalStateException badTicket(long ticket) {
    return new IllegalStateException(String.format("Expired ticket: clock = %d, ticket = %d.", clock , ticket));
  }

  /**
   * A ticket equal to the clock passes this check but is not clock + 1, so it is queued rather
   * than applied.
   */
  LinearizedKeys put(long ticket, Value key, Value value, ArrayList<Operation> operations) {
    if (ticket < clock) {
      throw badTicket(ticket);
    }
    // The next ticket in sequence changes the keys now and may unblock queued work.
    if (ticket == clock + 1L) {
      KeySet newKeys = keys.added(key);
      operations.add(Operation.put(key, value));
      return consumeWork(ticket, newKeys, operations);
    } else {
      // An out-of-sequence ticket is stored; a second update with the same ticket replaces the
      // first.
      BTree<Long, Operation> newWork = work.updated(ticket, Operation.put(key, value));
      return new LinearizedKeys(clock, appliedTo, keys, newWork);
    }
  }

  /**
   * Same sequencing as put, for a single-key removal.
   */
  LinearizedKeys remove(long ticket, Value key, ArrayList<Operation> operations) {
    if (ticket < clock) {
      throw badTicket(ticket);
    }
    if (ticket == clock + 1L) {
      KeySet newKeys = keys.removed(key);
      operations.add(Operation.remove(key));
      return consumeWork(ticket, newKeys, operations);
    } else {
      BTree<Long, Operation> newWork = work.updated(ticket, Operation.remove(key));
      return new LinearizedKeys(clock, appliedTo, keys, newWork);
    }
  }

  /**
   * Same sequencing as put, for removing every key.
   */
  LinearizedKeys clear(long ticket, ArrayList<Operation> operations) {
    if (ticket < clock) {
      throw badTicket(ticket);
    }
    if (ticket == clock + 1L) {
      KeySet newKeys = keys.cleared();
      operations.add(Operation.clear());
      return consumeWork(ticket, newKeys, operations);
    } else {
      BTree<Long, Operation> newWork = work.updated(ticket, Operation.clear());
      return new LinearizedKeys(clock, appliedTo, keys, newWork);
    }
  }

  /**
   * Removes the first n keys in key order. An n of zero yields a no-op through
   * Operation.removeMany, and n at or above the size becomes a clear.
   */
  public LinearizedKeys dropPrefix(long ticket, int n, ArrayList<Operation> operations) {
    if (n < 0) {
      throw new IllegalArgumentException("Number to drop must be non-negative.");
    }
    if (ticket < clock) {
      throw badTicket(ticket);
    }
    Operation op;
    if (ticket == clock + 1L) {
      KeySet newKeys;
      if (keys.size() <= n) {
        newKeys = keys.cleared();
        operations.add(Operation.clear());
      } else {
        Iterator<Value> it = keys.iterator();
        newKeys = keys;
        HashSet<Value> toRemove = new HashSet<>(n);
        for (int i = 0; i < n; i++) {
          Value k = it.next();
          newKeys = newKeys.removed(k);
          toRemove.add(k);
        }
        operations.add(Operation.removeMany(toRemove));
      }
      return consumeWork(ticket, newKeys, operations);
    } else {
      // For a queued drop, the keys to remove are picked from the keys applied now, not from the
      // keys as they will be when the ticket is reached.
      if (keys.size() <= n) {
        op = Operation.clear();
      } else {
        Iterator<Value> it = keys.iterator();
        if (n == 1) {
          op = Operation.remove(it.next());
        } else {
          HashSet<Value> toRemove = new HashSet<>(n);
          for (int i = 0; i < n; i ++) {
            toRemove.add(it.next());
          }
          op = Operation.removeMany(toRemove);
        }
      }
      BTree<Long, Operation> newWork = work.updated(ticket, op);
      return new LinearizedKeys(clock, appliedTo, keys, newWork);
    }
  }

  /**
   * Keeps only the first n keys by removing the last size - n; with 5 keys and n of 2, the last 3
   * are removed.
   */
  public LinearizedKeys takePrefix(long ticket, int n, ArrayList<Operation> operations) {
    if (n < 0) {
      throw new IllegalArgumentException("Number to take must be non-negative.");
    }
    if (ticket < clock) {
      throw badTicket(ticket);
    }
    Operation op;
    if (ticket == clock + 1L) {
      KeySet newKeys;
      // There is nothing to trim, but a no-op is still recorded, so this ticket still contributes
      // one operation.
      if (keys.size() <= n) {
        newKeys = keys;
        operations.add(Operation.none());
      } else {
        int m = keys.size() - n;
        Cursor<Value> it = keys.reverseIterator();
        newKeys = keys;
        HashSet<Value> toRemove = new HashSet<>(m);
        for (int i = 0; i < m; i++) {
          Value k = it.previous();
          newKeys = newKeys.removed(k);
          toRemove.add(k);
        }
        operations.add(Operation.removeMany(toRemove));
      }
      return consumeWork(ticket, newKeys, operations);
    } else {
      if (keys.size() <= n) {
        op = Operation.none();
      } else {
        int m = keys.size() - n;
        // Remove the trailing keys so that only the first n remain.
        Cursor<Value> it = keys.reverseIterator();
        if (m == 1) {
          op = Operation.remove(it.previous());
        } else {
          HashSet<Value> toRemove = new HashSet<>(m);
          for (int i = 0; i < m; i ++) {
            toRemove.add(it.previous());
          }
          op = Operation.removeMany(toRemove);
        }
      }
      BTree<Long, Operation> newWork = work.updated(ticket, op);
      return new LinearizedKeys(clock, appliedTo, keys, newWork);
    }
  }

  /**
   * Moves the clock to appliedTo, then applies any queued tickets that follow, appending them to
   * operations.
   */
  public LinearizedKeys advanceClock(ArrayList<Operation> operations) {
    return consumeWork(true, appliedTo, keys, operations);
  }

  public BTree<Long, Operation> getWork() {
    return work;
  }

  /**
   * These accessors read only the applied keys; queued work is not visible through them.
   */
  public boolean isEmpty() {
    return keys.isEmpty();
  }

  public int size() {
    return keys.size();
  }

  public int indexOf(Object key) {
    return keys.indexOf(key);
  }

  public Value getIndex(int index) {
    return keys.getIndex(index);
  }

  public Value first() {
    return keys.first();
  }

  public Value last() {
    return keys.last();
  }

  public Value nextKey(Value key) {
    return keys.nextKey(key);
  }

  public Value prevKey(Value key) {
    return keys.prevKey(key);
  }

  public Comparator<? super Value> comparator() {
    return keys.comparator();
  }
}
