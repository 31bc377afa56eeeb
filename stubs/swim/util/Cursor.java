// Stand-in for the data library: only what this plug-in calls.
package swim.util;

import java.util.Iterator;

/**
 * An iterator that can also step back.
 */
public interface Cursor<T> extends Iterator<T> {

  T previous();
}
