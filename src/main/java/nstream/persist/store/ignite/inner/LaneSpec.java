package nstream.persist.store.ignite.inner;

import java.util.Objects;

/**
 * Key of the lane id cache: the node uri and the lane uri of one lane.
 */
final class LaneSpec {

  private final String node;
  private final String lane;

  LaneSpec(final String node, final String lane) {
    this.node = node;
    this.lane = lane;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final LaneSpec that = (LaneSpec) o;
    return Objects.equals(this.node, that.node) && Objects.equals(this.lane, that.lane);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.node, this.lane);
  }
}
