// Stand-in for the host platform's persistence API: only what this plug-in calls.
package nstream.persist.api;

/**
 * Checked failure of a persistence store.
 */
public class PersistenceException extends Exception {

  private static final long serialVersionUID = 1L;

  public PersistenceException(final Throwable cause) {
    super(cause);
  }
}
