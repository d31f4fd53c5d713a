/*
 * Checks the string forms of the two diff records: a cursor prints its numeric operation, start
 * and end in parentheses, and a span prints its operation's enum name before its start and end.
 */
package text.diff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DiffFormatTest {

    @Test
    public void cursorAndSpanFormatTheirValues() {
        DiffCursor cursor = new DiffCursor();
        cursor.operation = 2;
        cursor.start = 3;
        cursor.end = 9;
        assertEquals("(2,3,9)", cursor.toString());

        DiffSpan span = new DiffSpan();
        span.operation = DiffOperation.INSERT;
        span.start = 4;
        span.end = 11;
        assertEquals("INSERT(4,11)", span.toString());
    }
}
