/*
 * Stand-in for the pull-parser library that the catalog parser was built against: the same calls,
 * handed on to Android's own XmlPullParser (android.util.Xml). Its errors come out as IOException.
 */
package xml.pull.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps one Android pull parser, created with each instance, and hands each call straight to it;
 * the four calls that can throw rethrow the parser's exception with its message and cause kept.
 */
public class XmlReader {
    private final XmlPullParser parser = Xml.newPullParser();

    private static IOException failure(XmlPullParserException e) {
        return new IOException(e.getMessage(), e);
    }

    public void setInput(InputStream input, String encoding) throws IOException {
        try {
            parser.setInput(input, encoding);
        } catch (XmlPullParserException e) {
            throw failure(e);
        }
    }

    public int nextTag() throws IOException {
        try {
            return parser.nextTag();
        } catch (XmlPullParserException e) {
            throw failure(e);
        }
    }

    public int getEventType() throws IOException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw failure(e);
        }
    }

    public boolean isEmptyElementTag() throws IOException {
        try {
            return parser.isEmptyElementTag();
        } catch (XmlPullParserException e) {
            throw failure(e);
        }
    }

    public String getName() {
        return parser.getName();
    }

    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    public String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    public String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }
}
