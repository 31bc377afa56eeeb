// Stand-in for the data library: only what this plug-in calls. A value is absent, a number or a
// text; Recon reads and prints them.
package swim.structure;

import java.math.BigDecimal;
import java.util.Objects;

import swim.recon.Recon;

/**
 * An immutable value in one total order: absent first, then numbers by value, then texts.
 */
public final class Value implements Comparable<Value> {

  private static final Value ABSENT = new Value(null);

  /**
   * Null when absent, else a BigDecimal without trailing zeros or a String.
   */
  private final Object payload;

  private Value(final Object payload) {
    this.payload = payload;
  }

  public static Value absent() {
    return ABSENT;
  }

  public static Value fromNumber(final BigDecimal number) {
    return new Value(number.stripTrailingZeros());
  }

  public static Value fromText(final String text) {
    return new Value(text);
  }

  public boolean isNumber() {
    return this.payload instanceof BigDecimal;
  }

  public boolean isText() {
    return this.payload instanceof String;
  }

  /**
   * @return the number or the text, null when absent.
   */
  public Object payload() {
    return this.payload;
  }

  private int rank() {
    return isNumber() ? 1 : isText() ? 2 : 0;
  }

  @Override
  public int compareTo(final Value that) {
    if (rank() != that.rank()) return Integer.compare(rank(), that.rank());
    if (isNumber()) return ((BigDecimal) this.payload).compareTo((BigDecimal) that.payload);
    if (isText()) return ((String) this.payload).compareTo((String) that.payload);
    return 0;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof Value && Objects.equals(this.payload, ((Value) o).payload);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.payload);
  }

  @Override
  public String toString() {
    return Recon.toString(this);
  }
}
