/*
 * Stand-in for the XML pull parser that the app's parsers create by this name: kXML 2's parser
 * (Maven Central), which does the work. An encoding name that this Java does not know (the
 * hidden strings' placeholders are no charset names) leaves the encoding to the document.
 */
package xml.pull.impl;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;
import java.nio.charset.Charset;

public class PullParser extends KXmlParser {
    @Override
    public void setInput(InputStream is, String encoding) throws XmlPullParserException {
        super.setInput(is, encoding != null && Charset.isSupported(encoding) ? encoding : null);
    }
}
