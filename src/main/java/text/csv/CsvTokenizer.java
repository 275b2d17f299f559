/*
 * Splits a string into fields at a separator, comma by default. pos holds the index where the last
 * token stopped, starting at -1 so the first token begins at index 0.
 */
package text.csv;

public class CsvTokenizer {
    private final String str;

    private final StringBuffer token = new StringBuffer();
    private final char separator;
    private int pos;


    public CsvTokenizer(String str) {
        this(str, ',');
    }


    public CsvTokenizer(String str, char separator) {
        this.str = str;
        this.pos = -1;
        this.separator = separator;
    }

    public boolean hasMoreTokens() {
        // An empty string still reports one token, and nextToken returns it as "".
        return pos != str.length();
    }

    /**
     * Quote characters toggle quoted mode and stay in the token, and a separator inside quotes or
     * right after a backslash is kept as text. For example, "a,b" yields "a" (pos=1), then "b"
     * (pos=3), after which hasMoreTokens is false. A trailing separator yields a final empty
     * token.
     */
    public String nextToken() {
        if (pos == str.length()) {
            return null;
        }
        int cur = pos + 1;
        token.setLength(0);
        boolean escaped = false;
        boolean quotes = false;
        while (cur != str.length()) {
            char ch = str.charAt(cur);
            if (ch == '"') {
                if (!escaped) {
                    quotes = !quotes;
                }
            } else if (escaped || quotes) {
                token.append(ch);
                escaped = false;
                cur++;
                continue;
            } else if (ch == '\\') {
                token.append(ch);
                escaped = true;
                cur++;
                continue;
            } else if (ch == separator) {
                break;
            }
            escaped = false;
            token.append(ch);
            cur++;
        }
        pos = cur;
        return token.toString();
    }
}
