/*
 * Stand-in for the XML pull parser that the app's parsers create by this name: kXML 2's parser
 * (Maven Central), which does the work.
 */
package xml.pull.impl;

import org.kxml2.io.KXmlParser;

public class PullParser extends KXmlParser {
}
