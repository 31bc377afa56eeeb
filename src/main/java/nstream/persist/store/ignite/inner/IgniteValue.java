package nstream.persist.store.ignite.inner;

import nstream.persist.api.cache.ValueBackingStore;

import swim.structure.Value;

/**
 * Value backing store for a lane. The value is kept in the node's value cache under the lane's id.
 */
final class IgniteValue implements ValueBackingStore {

  private final long laneId;
  private final IgniteContext context;

  IgniteValue(final String laneName, final IgniteContext context) {
    this.laneId = context.getLaneId(laneName);
    this.context = context;
  }

  @Override
  public Value get() {
    return unwrap(this.context.openValueCache().get(this.laneId));
  }

  @Override
  public Value set(final Value value) {
    return unwrap(this.context.openValueCache().getAndPut(this.laneId, new ValueWrapper(value)));
  }

  private static Value unwrap(final ValueWrapper wrapper) {
    return wrapper == null ? Value.absent() : wrapper.unwrap();
  }

  /**
   * Leaves the value cache open: the context owns it and closes it with the node store.
   */
  @Override
  public void close() {
  }
}
