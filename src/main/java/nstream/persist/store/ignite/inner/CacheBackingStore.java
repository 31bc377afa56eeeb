/*
 * Keeps the ordered key index of a map in an immutable LinearizedKeys snapshot that is swapped by
 * compare-and-set, while the entries themselves live in a MapCache. Each mutation takes a ticket
 * from a shared counter and keeps rebuilding a new snapshot from the current one until its
 * compareAndSet wins. It then applies the operations that snapshot handed back to the cache, and
 * keeps advancing the clock until a round returns no more work. Value lookups go straight to the
 * cache, whereas ordered navigation asks the snapshot for a key and then loads that key's entry.
 * close takes the snapshot, applies its queued work and closes the cache.
 */
package nstream.persist.store.ignite.inner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.function.Function;

import nstream.persist.api.PersistenceException;
import nstream.persist.api.StoreResource;

import swim.collections.BTree;
import swim.structure.Value;
import swim.util.OrderedMap;
import swim.util.OrderedMapCursor;

/**
 * This class manages Map keys via linearized keys that are updated concurrently.
 *  Values are stored in an Ignite Cache (values).
 */
class CacheBackingStore implements StoreResource {

  /**
   * Hands out tickets for mutations; the counter starts at 1 and getAndIncrement gives each caller
   * its own value, so two concurrent puts get 1 and 2.
   */
  private static final AtomicLongFieldUpdater<CacheBackingStore> TICKETS = AtomicLongFieldUpdater.newUpdater(CacheBackingStore.class, "tickets");
  /**
   * Every mutation reads this snapshot, builds a successor and retries until compareAndSet from
   * the snapshot it read succeeds.
   */
  private final static AtomicReferenceFieldUpdater<CacheBackingStore, LinearizedKeys> KEYS =
      AtomicReferenceFieldUpdater.newUpdater(CacheBackingStore.class, LinearizedKeys.class, "keys");

  private final MapCache cache;
  /**
   * Per-thread key wrapper reused by the lookups that hand back no key (get, containsKey), so they
   * do not allocate; its contents stay valid only until the next lookup on the same thread.
   */
  private final ThreadLocal<ValueWrapper> keyHolder = ThreadLocal.withInitial(ValueWrapper::new);
  /**
   * Per-thread list that a snapshot update fills with the operations to run against the cache; it
   * is reused across calls on the same thread.
   */
  private final ThreadLocal<ArrayList<Operation>> work = ThreadLocal.withInitial(ArrayList::new);
  /**
   * Current key snapshot; close replaces it with null.
   */
  private volatile LinearizedKeys keys;
  private volatile long tickets = 1;

  /**
   * @param cache cache to wrap.
   */
  CacheBackingStore(final MapCache cache) {
    this.cache = cache;
    // Rebuilds the key index from the entries the cache already holds, so keys stored earlier are
    // indexed again.
    final HashSet<Value> keys = new HashSet<>();
    this.cache.forEach((e) -> keys.add(e.getKey().unwrap()));
    if (keys.isEmpty()) {
      this.keys = new LinearizedKeys();
    } else {
      this.keys = LinearizedKeys.from(keys);
    }
  }

  /**
   * Closes this CacheBacking Store. It applies any operations that are still
   *  queued before closing the underlying cache.
   *
   * @throws PersistenceException on error with closing whilst running through queued operations.
   */
  public void close() throws PersistenceException {
    // Reading and nulling the snapshot in one atomic step means only the first close sees the
    // pending work; a later close finds null and only closes the cache.
    final LinearizedKeys keys = KEYS.getAndSet(this, null);
    try {
      if (keys != null) {
        // The work tree is keyed by Long, so its values are applied in ascending key order.
        final BTree<Long, Operation> work = keys.getWork();
        for(Operation op: work.values()) {
          op.apply(this.cache);
        }
      }
    } finally {
      // In finally so the cache is closed even when applying queued work throws.
      this.cache.close();
    }
  }

  public void dropPrefix(final int lower) {
    if (lower < 0) throw new IllegalArgumentException("Number to drop must be non-negative.");
    // The ticket is taken once, before the loop, so every retry of this drop uses the same ticket.
    final long ticket = TICKETS.getAndIncrement(this);
    final ArrayList<Operation> workList = this.work.get();
    LinearizedKeys old;
    LinearizedKeys newKeys;
    do {
      old = keys();
      // Cleared on each attempt because a lost compareAndSet may have left operations from the
      // discarded snapshot.
      workList.clear();
      newKeys = old.dropPrefix(ticket, lower, workList);
    } while (!KEYS.compareAndSet(this, old, newKeys));
    // Cache work runs only after the snapshot swap has succeeded, outside the retry loop.
    drainWork(workList);
  }

  public void takePrefix(final int keep) {
    if (keep < 0) throw new IllegalArgumentException("Number to take must be non-negative.");
    final long ticket = TICKETS.getAndIncrement(this);
    final ArrayList<Operation> workList = this.work.get();
    LinearizedKeys old, newKeys;
    do {
      old = keys();
      workList.clear();
      newKeys = old.takePrefix(ticket, keep, workList);
    } while (!KEYS.compareAndSet(this, old, newKeys));
    drainWork(workList);
  }

  public OrderedMap<Value,Value> snapshot() {
    BTree<Value, Value> map = BTree.empty();
    // Folds every cache entry into an immutable BTree, each updated call returning a new tree; the
    // result is read from the cache, not from the key snapshot.
    return this.cache.fold(map, (m, e) -> m.updated(e.getKey().unwrap(), e.getValue().unwrap()));
  }

  private LinearizedKeys keys() {
    return KEYS.get(this);
  }

  public boolean isEmpty() {
    return keys().isEmpty();
  }

  public int size() {
    return keys().size();
  }

  public boolean containsKey(final Object key) {
    if (key instanceof Value) {
      // Reuses the per-thread wrapper so the lookup allocates nothing; the answer comes from the
      // cache, not the key snapshot.
      final ValueWrapper holder = this.keyHolder.get();
      holder.set((Value) key);
      return this.cache.containsKey(holder);
    }
    return false;
  }

  public boolean containsValue(final Object value) {
    // A non-Value argument yields false without touching the cache.
    return value instanceof Value && this.cache.containsValue(new ValueWrapper((Value) value));
  }

  /**
   * Position is computed by the key snapshot, not by the cache.
   */
  public int indexOf(final Object key) {
    return keys().indexOf(key);
  }

  public Value get(final Object key) {
    if (key instanceof Value) {
      final ValueWrapper holder = this.keyHolder.get();
      holder.set((Value) key);
      final ValueWrapper wrapper = this.cache.get(holder);
      if (wrapper == null) return null;
      return wrapper.unwrap();
    }
    return null;
  }

  public Map.Entry<Value, Value> getEntry(final Object key) {
    if (key instanceof Value) {
      return StoreEntry.of(this.cache.getEntry(new ValueWrapper((Value) key)));
    }
    return null;
  }

  /**
   * Asks the current snapshot for a key and loads its entry from the cache; while that yields null
   * it reads the snapshot again and repeats, and a null key ends the search with null.
   */
  private Map.Entry<Value, Value> extractEntry(final Function<LinearizedKeys, Value> extractKey) {
    Value key;
    StoreEntry entry;
    do {
      key = extractKey.apply(keys());
      if (key == null) return null;
      entry = StoreEntry.of(this.cache.getEntry(new ValueWrapper(key)));
    } while(entry == null);
    return entry;
  }

  public Map.Entry<Value, Value> getIndex(final int index) {
    return extractEntry((keys) -> keys.getIndex(index));
  }

  public Map.Entry<Value, Value> firstEntry() {
    return extractEntry(LinearizedKeys::first);
  }

  public Value firstKey() {
    return keys().first();
  }

  public Value firstValue() {
    final Map.Entry<Value, Value> entry = firstEntry();
    if (entry == null) return null;
    return entry.getValue();
  }

  public Map.Entry<Value, Value> lastEntry() {
    return extractEntry(LinearizedKeys::last);
  }

  public Value lastKey() {
    return keys().last();
  }

  public Value lastValue() {
    final Map.Entry<Value, Value> entry = lastEntry();
    if (entry == null) return null;
    return entry.getValue();
  }

  public Map.Entry<Value, Value> nextEntry(final Value key) {
    return extractEntry((keys) -> keys.nextKey(key));
  }

  public Value nextKey(final Value key) {
    return keys().nextKey(key);
  }

  public Value nextValue(final Value key) {
    final Map.Entry<Value, Value> entry = nextEntry(key);
    if (entry == null) return null;
    return entry.getValue();
  }

  public Map.Entry<Value, Value> previousEntry(final Value key) {
    return extractEntry((keys) -> keys.prevKey(key));
  }

  public Value previousKey(final Value key) {
    return keys().prevKey(key);
  }

  public Value previousValue(final Value key) {
    final Map.Entry<Value, Value> entry = previousEntry(key);
    if (entry == null) return null;
    return entry.getValue();
  }

  /**
   * Applies a batch to the cache, then swaps in a snapshot with its clock advanced, which may hand
   * back further work; the loop ends once a round returns an empty list.
   */
  private void drainWork(final ArrayList<Operation> workList) {
    while(!workList.isEmpty()) {
      for (Operation op : workList) {
        op.apply(this.cache);
      }
      LinearizedKeys old;
      LinearizedKeys newKeys;
      do {
        old = keys();
        workList.clear();
        newKeys = old.advanceClock(workList);
      } while (!KEYS.compareAndSet(this, old, newKeys));
    }
  }

  public Value put(final Value key, final Value newValue) {
    final long ticket = TICKETS.getAndIncrement(this);
    final ArrayList<Operation> workList = this.work.get();
    LinearizedKeys old;
    Value prev;
    LinearizedKeys newKeys;
    do {
      old = keys();
      workList.clear();
      // Read again on every attempt, so prev is the value the cache held during the winning
      // attempt, before this put's own work is drained.
      prev = get(key);
      newKeys = old.put(ticket, key, newValue, workList);
    } while (!KEYS.compareAndSet(this, old, newKeys));
    drainWork(workList);
    return prev;
  }

  public Value remove(final Object key) {
    if (key instanceof Value) {
      final long ticket = TICKETS.getAndIncrement(this);
      final ArrayList<Operation> workList = this.work.get();
      LinearizedKeys old;
      Value prev;
      LinearizedKeys newKeys;
      do {
        old = keys();
        workList.clear();
        // As in put, the previous value is read from the cache on each attempt, before the
        // removal's work is applied.
        prev = get(key);
        newKeys = old.remove(ticket, (Value) key, workList);
      } while (!KEYS.compareAndSet(this, old, newKeys));
      drainWork(workList);
      return prev;
    }
    return null;
  }

  public void clear() {
    final long ticket = TICKETS.getAndIncrement(this);
    final ArrayList<Operation> workList = this.work.get();
    LinearizedKeys old;
    LinearizedKeys newKeys;
    do {
      old = keys();
      workList.clear();
      newKeys = old.clear(ticket, workList);
    } while (!KEYS.compareAndSet(this, old, newKeys));
    drainWork(workList);
  }

  public OrderedMapCursor<Value, Value> iterator() {
    // Iterates a snapshot of the cache, so changes made after this call do not show in the cursor.
    return snapshot().iterator();
  }

  public Comparator<? super Value> comparator() {
    // The ordering comes from the key snapshot.
    return keys().comparator();
  }
}
