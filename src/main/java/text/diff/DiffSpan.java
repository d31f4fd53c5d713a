/*
 * Mutable record of one DiffOperation over start and end offsets. The no-argument constructor
 * leaves operation null and both offsets zero.
 */
package text.diff;

import util.StringUtils;

public final class DiffSpan {
  public DiffOperation operation;
  public int start;
  public int end;

  public DiffSpan() {}

  @Override
  public String toString() {
    return StringUtils.finishWith(new StringBuilder().append(operation).append("(").append(start).append(","), end, ")");
  }
}
