package nstream.persist.store.ignite.inner;

import example.Host;

import org.apache.ignite.IgniteState;
import org.apache.ignite.Ignition;

import swim.recon.Recon;
import swim.structure.Value;

/**
 * The store that the test classes share, over one Ignite server node on loopback; started again
 * once a test has closed it.
 */
final class TestNode {

  static final String NAME = "test";

  private static IgniteCacheStore store;

  private TestNode() {}

  static synchronized IgniteCacheStore store() {
    if (store == null || Ignition.state(NAME) != IgniteState.STARTED) {
      store = IgniteCacheStore.open(Host.startNode(NAME));
    }
    return store;
  }

  static Value v(final String recon) {
    return Recon.parse(recon);
  }
}
