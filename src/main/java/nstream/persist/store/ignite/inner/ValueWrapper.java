/*
 * Serializable, comparable holder for a swim Value, used for cache keys and values. It is written
 * out as Recon text with writeUTF and read back by parsing that text. Equality, hashing and
 * ordering all delegate to the wrapped value.
 */
package nstream.persist.store.ignite.inner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import swim.recon.Recon;
import swim.structure.Value;

public final class ValueWrapper implements Externalizable, Comparable<ValueWrapper> {

  private static final long serialVersionUID = 3895340926220547001L;

  private Value value;

  /**
   * Externalizable requires a public no-arg constructor; the value stays absent until readExternal
   * or set replaces it.
   */
  public ValueWrapper() {
    this.value = Value.absent();
  }

  ValueWrapper(Value value) {
    if (value == null) {
      throw new IllegalArgumentException("Wrapped value must be non-null.");
    }
    this.value = value;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    String string = Recon.toString(value);
    // writeUTF limits the encoded text to 65535 bytes and throws UTFDataFormatException beyond
    // that.
    out.writeUTF(string);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException {
    String string = in.readUTF();
    this.value = Recon.parse(string);
  }

  Value unwrap() {
    return this.value;
  }

  void set(Value v) {
    this.value = v;
  }

  @Override
  public int compareTo(@NotNull ValueWrapper o) {
    return this.value.compareTo(o.value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ValueWrapper that = (ValueWrapper) o;
    return Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return this.value.toString();
  }
}
