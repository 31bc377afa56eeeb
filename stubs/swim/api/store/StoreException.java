// Stand-in for the data library: only what this plug-in calls.
package swim.api.store;

/**
 * Unchecked failure of a lane's store.
 */
public class StoreException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public StoreException(final Throwable cause) {
    super(cause);
  }
}
