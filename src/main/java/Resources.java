import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The strings table: one KEY=text line a string, in UTF-8.
 */
public final class Resources {
    private Hashtable strings = new Hashtable();

    public Resources(InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = reader.read();
            // A line ends at '\n' or at the end of the stream, so a last line without a newline is
            // still read. trim drops a '\r'.
            if (c == '\n' || c == -1) {
                String text = line.toString().trim();
                int split = text.indexOf('=');
                // The first '=' splits, so a value may hold more of them. Lines with no key are
                // skipped, and a repeated key keeps its last value. Spaces around '=' stay: "A =
                // b" gives key "A " and value " b".
                if (split > 0) {
                    this.strings.put(text.substring(0, split), text.substring(split + 1));
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        } while (c != -1);
        reader.close();
    }

    /**
     * Returns the string of the key, or null when the table has none.
     */
    public final String get(String key) {
        return (String) this.strings.get(key);
    }
}
