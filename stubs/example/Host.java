// Stand-in for the host program that loads this plug-in, which is not to be had here: it starts
// one Ignite server node on loopback, opens the store and uses one map lane and one value lane.
package example;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nstream.persist.api.cache.MapBackingStore;
import nstream.persist.api.cache.NodePersistenceApi;
import nstream.persist.api.cache.PersistenceApi;
import nstream.persist.api.cache.ValueBackingStore;
import nstream.persist.store.ignite.inner.IgniteCacheStore;

import org.apache.ignite.Ignite;
import org.apache.ignite.Ignition;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.logger.NullLogger;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;

import swim.recon.Recon;
import swim.structure.Value;

/**
 * Puts each KEY=VALUE into the map lane LANE of node NODE and sets the value lane LANE to each
 * value in turn, then prints the map lane's entries in key order and the value lane's value.
 */
public final class Host {

  private Host() {}

  /**
   * @param name instance name of the node.
   * @return an Ignite server node on loopback, its work directory under target/.
   */
  public static Ignite startNode(final String name) {
    final TcpDiscoveryVmIpFinder ipFinder = new TcpDiscoveryVmIpFinder();
    ipFinder.setAddresses(List.of("127.0.0.1:47500..47509"));
    return Ignition.start(new IgniteConfiguration()
        .setIgniteInstanceName(name)
        .setLocalHost("127.0.0.1")
        .setDiscoverySpi(new TcpDiscoverySpi().setIpFinder(ipFinder))
        .setWorkDirectory(new File("target/ignite").getAbsolutePath())
        .setGridLogger(new NullLogger()));
  }

  public static void main(final String[] args) throws Exception {
    if (args.length < 3 || !Arrays.stream(args, 2, args.length).allMatch((arg) -> arg.contains("="))) {
      System.err.println("usage: NODE LANE KEY=VALUE... (keys and values as Recon text)");
      System.exit(2);
    }
    try (PersistenceApi store = IgniteCacheStore.open(startNode("host"));
         NodePersistenceApi node = store.forNode(args[0]);
         MapBackingStore map = node.openMapStore(args[1]);
         ValueBackingStore value = node.openValueStore(args[1])) {
      for (int i = 2; i < args.length; i++) {
        final int split = args[i].indexOf('=');
        final Value item = Recon.parse(args[i].substring(split + 1));
        map.put(Recon.parse(args[i].substring(0, split)), item);
        value.set(item);
      }
      for (Map.Entry<Value, Value> entry : map.entrySet()) {
        System.out.println(entry.getKey() + " = " + entry.getValue());
      }
      System.out.println(value.get());
    }
  }
}
