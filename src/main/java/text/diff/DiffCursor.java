/*
 * Mutable record of an operation code with start and end positions, filled by setting its public
 * fields.
 */
package text.diff;

import util.StringUtils;

public final class DiffCursor {
  public int operation;
  public int start;
  public int end;

  public DiffCursor() {}

  @Override
  public String toString() {

    return StringUtils.finishWith(StringUtils.startBuilder("(").append(operation).append(",").append(start).append(","), end, ")");
  }
}
