/*
 * Five operation kinds; DiffSpan records one of them for its start and end range.
 */
package text.diff;

public enum DiffOperation {
  DELETE,
  EQUAL,
  INSERT,
  REPLACE,
  KEEP
}
