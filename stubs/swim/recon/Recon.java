// Stand-in for the data library: only what this plug-in calls. Reads and prints the Recon text of
// absent (empty text), numbers, and texts, bare when they are identifiers, else quoted.
package swim.recon;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import swim.structure.Value;

public final class Recon {

  private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  private Recon() {}

  public static String toString(final Value value) {
    if (value.isNumber()) return ((BigDecimal) value.payload()).toPlainString();
    if (!value.isText()) return "";
    final String text = (String) value.payload();
    if (IDENTIFIER.matcher(text).matches()) return text;
    return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
  }

  /**
   * @throws IllegalArgumentException when the text is none of absent, a number or a text.
   */
  public static Value parse(final String recon) {
    final String text = recon.trim();
    if (text.isEmpty()) return Value.absent();
    if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
      return Value.fromText(text.substring(1, text.length() - 1).replaceAll("\\\\([\\s\\S])", "$1"));
    }
    if (NUMBER.matcher(text).matches()) return Value.fromNumber(new BigDecimal(text));
    if (IDENTIFIER.matcher(text).matches()) return Value.fromText(text);
    throw new IllegalArgumentException("Not Recon: " + recon);
  }
}
