/*
 * Checks CsvTokenizer splitting: a quoted field or a backslash-escaped separator stays one token
 * with its quotes and backslashes kept, a trailing separator yields a final empty token, and an
 * empty line yields a single empty token.
 */
package text.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CsvTokenizerTest {

    private static void assertTokens(CsvTokenizer tokenizer, String... expected) {
        for (String token : expected) {
            assertEquals(token, tokenizer.nextToken());
        }
        assertFalse(tokenizer.hasMoreTokens());
        assertNull(tokenizer.nextToken());
    }

    @Test
    public void quotesEscapesAndTrailingSeparator() {
        assertTokens(new CsvTokenizer("a,\"b,c\",d\\,e,"), "a", "\"b,c\"", "d\\,e", "");
        assertTokens(new CsvTokenizer(""), "");
    }

    @Test
    public void ownSeparatorAndEscapedQuote() {
        assertTokens(new CsvTokenizer("x,y;\\\"z;", ';'), "x,y", "\\\"z", "");
    }
}
