// Stand-in for the host platform's persistence API: only what this plug-in calls.
package nstream.persist.api;

/**
 * A store part that holds resources until it is closed.
 */
public interface StoreResource extends AutoCloseable {

  @Override
  void close() throws PersistenceException;
}
