/*
 * Part of the string-hiding runtime's stand-in (see StringTable): where the code names a charset
 * with a hidden text, the stand-in gives the placeholder "s" + N, which no charset is called. This
 * provider lets such a placeholder name the platform's charset, UTF-8 as on Android. It maps no
 * number to a text.
 */
package strings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

public final class PlaceholderCharsets extends CharsetProvider {
    @Override
    public Charset charsetForName(String name) {
        return name.matches("s[0-9]+") ? StandardCharsets.UTF_8 : null;
    }

    @Override
    public Iterator<Charset> charsets() {
        // Lists none of the placeholders that charsetForName resolves, so
        // Charset.availableCharsets() omits them.
        return Collections.emptyIterator();
    }
}
