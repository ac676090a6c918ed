/*
 * Turns XML text returned by a server into Hashtables using the kXML pull parser. parseXml reads
 * the root element and picks a reader by its name. parseElements gathers mapped attributes of the
 * root and of one child element, including a List of ParsedGroup objects that hold ParsedItem
 * lists. parseSimpleFields collects the text of known child elements. parseFields is a separate
 * entry point: it can hex-decode its input, accepts non-XML text when not in strict mode, and
 * otherwise collects the trimmed text of known elements under the root. Failures reach the caller
 * as a ControllerException whose message comes from an ErrorMessages lookup, and element,
 * attribute and key names all come from StringTable entries.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedGroup;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedItem;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import strings.StringTable;
import org.kxml2.io.KXmlParser;

/**
 * Holds no fields, and each call creates its own parser and stream, so nothing is shared between
 * calls.
 */
public class XmlResponseParser {

    /**
     * Returns a Hashtable whose values are Strings, except the group list, which is a List of
     * ParsedGroup. Any failure other than a ControllerException is wrapped in a
     * ControllerException with the server message for parseErrorId. That includes a null xmlData,
     * which raises a NullPointerException from getBytes inside the try, and malformed XML.
     */
    public static Hashtable<String, Object> parseXml(String xmlData) throws ControllerException {
        String parseErrorId = StringTable.get( 1157 );
        Hashtable <String, Object> fields = new Hashtable <String, Object>();
        ByteArrayInputStream bais = null;
        // Holds a ControllerException raised inside the try so it can be rethrown from finally
        // after the stream is closed. It keeps its own id, such as the one parseElements uses for
        // an unknown child, instead of being replaced with parseErrorId.
        Exception exception = null;

        try {
            // Create the parser.
            XmlPullParser parser = new KXmlParser();

            // Set the input with the xml data.
            bais = new ByteArrayInputStream( xmlData.getBytes() );
            parser.setInput( bais, StringTable.get( 1158 ) );
            // Skips the prolog and whitespace to the root start tag; nextTag throws
            // XmlPullParserException if text or the end of the document comes first, which lands
            // in the generic catch.
            parser.nextTag();
            // Get the first element.
            String name = parser.getName();

            // Parse all the elements and fill the fields hashtable.
            if ( name.equals( StringTable.get( 1159 ) ) ) {

                // Only the root attributes and the first child element are read; the rest of the
                // document is left unread.
                fields = parseElements( parser );

                // Parse the simple fields.
            } else if ( name.equals( StringTable.get( 1160 ) ) || name.equals( StringTable.get( 1161 ) ) ) {
                // Either of two root names leads to the flat element reader.
                fields = parseSimpleFields( parser );
            } else {
                // An unknown root name raises a ControllerException, so the first catch defers it
                // to the finally block instead of the generic catch wrapping it again.
                throw new ControllerException( parseErrorId, EncryptedResourceManager.getInstance().getServerMessages().getMessage(parseErrorId).build() );

            }

        } catch (ControllerException e) {
            exception = e;
        } catch (Exception e) {
            // Keeps the original exception as the cause.
            throw new ControllerException( parseErrorId, EncryptedResourceManager.getInstance().getServerMessages().getMessage(parseErrorId).build(), e);

        } finally {
            // Close the input stream.
            if ( bais != null ) {
                try {
                    // close on a ByteArrayInputStream has no effect, so ignoring the IOException
                    // loses nothing.
                    bais.close();
                } catch ( IOException e ) { // Ignored
                }
            }

            // Throw exception.
            if ( exception != null ) {
                // The cast cannot fail because only the ControllerException catch assigns this
                // variable.
                throw (ControllerException)exception;
            }

        }

        // Reached only when no exception occurred; fields is never null here because both readers
        // return a new Hashtable.
        return fields;
    }

    /**
     * Parse the xml data and return the content in an Hashtable.
     *
     * @param xmlData
     *          The xml data.
     * @param encoding
     *          The encoding of the xml data.
     * @param errorMessages
     *          list of messages to use.
     * @param strictMode
     *          true if strict mode is enable otherwise false.
     * @return Hashtable The content of the xml data in dictionary format.
     *
     * @throws ControllerException
     */
    public static Hashtable<String, String> parseFields(String xmlData, int encoding, ErrorMessages errorMessages, boolean strictMode) throws ControllerException {

        // Each of these twelve names, plus plainTextKey, is both an accepted element name and the
        // key its text is stored under; elements with any other name are read and dropped.
        String tag1162 = StringTable.get( 1162 );
        String tag1163 = StringTable.get( 1163 );
        String tag1164 = StringTable.get( 1164 );
        String tag1165 = StringTable.get( 1165 );
        String tag1166 = StringTable.get( 1166 );
        String tag1167 = StringTable.get( 1167 );
        String tag1168 = StringTable.get( 1168 );
        String tag1169 = StringTable.get( 1169 );
        String tag1170 = StringTable.get( 1170 );
        String tag1171 = StringTable.get( 1171 );
        String tag1172 = StringTable.get( 1172 );
        String tag1173 = StringTable.get( 1173 );
        // Name of the root element; the loop below also stops at the first later tag with this
        // name, normally the closing root tag.
        String rootTag = StringTable.get(1174);
        Hashtable <String, String> values = new Hashtable <String, String>();

        // Input stream.
        InputStream is = null;

        // Error message id.
        String errorId = StringTable.get( 1175 );

        try {

            // Check the input data.
            if ( xmlData == null ) {
                // A null input is rejected with errorId before any decoding.
                throw new ControllerException( errorId, errorMessages.getMessage( errorId ).build() );
            }

            // Decode the xml data when it is encoded.
            if ( encoding == 1 ) {
                // Encoding 1 means xmlData is hex text: UtilitiesSDK.hexToBytes turns it into
                // bytes, and those bytes become a String in the platform default charset. Any
                // other encoding value leaves xmlData untouched.
                xmlData = new String( com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes( xmlData ) );
            }
            // Only this prefix decides whether the text is treated as XML; data without it never
            // reaches the parser.
            boolean isXml = xmlData.startsWith( StringTable.get(1176));

            // Indicate when the data is stored as plain text.
            boolean applyFieldName = false;

            // Key under which plain text data is stored.
            String plainTextKey = StringTable.get(1177);

            // Set the data in the XmlPullParser as XML or directly in the values Hashtable as string.
            if( isXml == true ){
                is = new ByteArrayInputStream( xmlData.getBytes() );
            }else{
                // In strict mode non-XML data is an error; otherwise the whole text is kept as a
                // single value.
                if( strictMode == true ){
                    throw new ControllerException( errorId, errorMessages.getMessage( errorId ).build() );
                } else {
                    applyFieldName = true;
                }
            }

            // If the field name is set to be used then we don't need to parse the sent data.
            if( applyFieldName == true ){
                // Example: non-strict input that lacks the XML prefix returns a one-entry table
                // that maps plainTextKey to the full, untrimmed text.
                values.put(plainTextKey, xmlData );
            } else {

                // Create an instance of XmlPullParser.
                XmlPullParser parser = new KXmlParser();

                // Set the input with the xml data.
                parser.setInput( is, StringTable.get( 1178 ) );
                // Moves to the root start tag; text before it makes nextTag throw, and the generic
                // catch wraps that.
                parser.nextTag();

                // Get the first element.
                String typeName = parser.getName();

                // A root with any other name is rejected with errorId.
                if( typeName.equals( rootTag ) == true ){

                    // Start value of the loop.
                    String fieldName = StringTable.get( 1179 );

                    // Parse the xml data and populate the values hashtable.
                    while ( fieldName.equals( rootTag ) == false ) {

                        // The loop runs until the current tag name equals rootTag. nextTag throws
                        // if free text sits between elements, and the generic catch turns that
                        // into a ControllerException. The starting name must differ from rootTag,
                        // or the loop body never runs.
                        parser.nextTag();
                        fieldName = parser.getName();

                        // Only start tags hold a field value.
                        if ( parser.getEventType() == XmlPullParser.START_TAG ) {

                            // Get the field value.
                            String fieldValue = parser.nextText().trim();

                            // Populate the values hash with the xml content.
                            if ( tag1173.equals( fieldName ) ) {
                                // Values are trimmed, and a repeated element overwrites the
                                // earlier value because Hashtable.put replaces it. After nextText
                                // the parser sits on the element's end tag, so the next nextTag
                                // reaches the following element.
                                values.put( tag1173, fieldValue );
                            } else if ( tag1172.equals( fieldName ) ) {
                                values.put( tag1172, fieldValue );
                            } else if ( tag1171.equals( fieldName ) ) {
                                values.put( tag1171, fieldValue );
                            } else if ( tag1170.equals( fieldName ) ) {
                                values.put( tag1170, fieldValue );
                            } else if ( tag1169.equals( fieldName ) ) {
                                values.put( tag1169, fieldValue );
                            } else if ( plainTextKey.equals( fieldName ) ) {
                                // An element with this name is stored under the same key the
                                // non-XML path uses, so callers read one key for both forms.
                                values.put( plainTextKey, fieldValue );
                            } else if ( tag1168.equals( fieldName ) ) {
                                values.put( tag1168, fieldValue );
                            } else if ( tag1167.equals( fieldName ) ) {
                                values.put( tag1167, fieldValue );
                            } else if ( tag1166.equals( fieldName ) ) {
                                values.put( tag1166, fieldValue );
                            } else if ( tag1165.equals( fieldName ) ) {
                                values.put( tag1165, fieldValue );
                            } else if ( tag1164.equals( fieldName ) ) {
                                values.put( tag1164, fieldValue );
                            } else if ( tag1163.equals( fieldName ) ) {
                                values.put( tag1163, fieldValue );
                            } else if ( tag1162.equals( fieldName ) ) {
                                values.put( tag1162, fieldValue );
                            }

                        }

                    }
                } else {
                    throw new ControllerException( errorId, errorMessages.getMessage( errorId ).build() );
                }

            }

        } catch( ControllerException e ){
            // Rethrown unchanged so its id is not replaced by the generic wrap below.
            throw e;
        }
        catch ( Exception e ) {
            // Parser, I/O and runtime errors become a ControllerException carrying errorId, with
            // the original as the cause.
            throw new ControllerException( errorId, errorMessages.getMessage( errorId ).build(), e );
        } finally {
            if( is != null ){
                try {
                    // Closing in finally covers every exit, including the rethrows above; is stays
                    // null on the plain-text path.
                    is.close();
                } catch (IOException e) {}
            }
        }

        // Empty when the XML root holds none of the known elements.
        return values;

    }

    /**
     * Parse all the xml field content.
     *
     * @param parser
     *          The parser used to get the content in the xml.
     * @return Hashtable The content of the xml fields in hashtable format.
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static Hashtable<String, Object> parseSimpleFields( XmlPullParser parser )
            throws IOException, XmlPullParserException {
        // Unlike parseFields, values are not trimmed, and each element name is stored under a
        // separately looked-up key string.
        Hashtable <String, Object> fields = new Hashtable <String, Object>();
        // Seed value for the loop, which stops once the current tag name equals either of two stop
        // names, normally at the closing root tag.
        String typeName = StringTable.get(1180);

        // Look at every xml elements.
        while ( !typeName.equals( StringTable.get(1181) )
                && !typeName.equals( StringTable.get(1182) ) ) {
            // The parser enters on the root start tag; each nextTag moves to the next child start
            // or end tag.
            parser.nextTag();
            // The name is taken from end tags as well, so the stop check sees the closing root
            // tag.
            typeName = parser.getName();

            // Only start tags hold a field value.
            if ( parser.getEventType() == XmlPullParser.START_TAG ) {

                // Get the field value.
                String fieldValue = parser.nextText();

                // Get the field name.
                if ( StringTable.get(1183).equals( typeName ) ) {

                    // Nine element names are recognised; others are read and dropped, and a
                    // repeated element overwrites the earlier value. nextText leaves the parser on
                    // the element's end tag, which keeps the loop in step.
                    fields.put( StringTable.get(1184), fieldValue );

                } else if ( StringTable.get(1185).equals( typeName ) ) {

                    fields.put( StringTable.get(1186), fieldValue );

                } else if ( StringTable.get(1187).equals( typeName ) ) {

                    fields.put( StringTable.get(1188), fieldValue );

                } else if ( StringTable.get(1189).equals( typeName ) ) {

                    fields.put( StringTable.get(1190), fieldValue );

                } else if ( StringTable.get(1191).equals( typeName ) ) {

                    fields.put( StringTable.get(1192), fieldValue );

                } else if ( StringTable.get(1193).equals( typeName ) ) {

                    fields.put( StringTable.get(1194), fieldValue );

                } else if ( StringTable.get(1195).equals( typeName ) ) {

                    fields.put( StringTable.get(1196), fieldValue );

                } else if ( StringTable.get(1197).equals( typeName ) ) {

                    fields.put( StringTable.get(1198), fieldValue );

                } else if ( StringTable.get(1199).equals( typeName ) ) {

                    fields.put( StringTable.get(1200), fieldValue );

                }

            }

        }

        // Returns an empty table if no known element was found.
        return fields;
    }

    /**
     * Parses all the xml elements and return all the content in an Hashtable.
     *
     * @param parser
     *          The parser of the xml elements.
     * @return Hashtable The content of the xml in Hashtable format.
     *
     * @throws ControllerException
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static Hashtable<String, Object> parseElements(XmlPullParser parser)
            throws ControllerException, IOException, XmlPullParserException {
        // The parser must be on the root start tag on entry; the root attributes are read first
        // because nextTag below moves past them.
        Hashtable <String, Object> fields = new Hashtable <String, Object>();

        // Get the elements attributes.
        int count = parser.getAttributeCount();
        // Five root attribute names are recognised, each stored under its own key; other
        // attributes are ignored.
        for ( int i = 0; i < count; i++ ) {
            String name = parser.getAttributeName( i );
            String value = parser.getAttributeValue( i );

            if ( StringTable.get(1201).equals( name ) ) {

                fields.put( StringTable.get(1975), value );

            } else if ( StringTable.get(1203).equals( name ) ) {

                fields.put( StringTable.get(1976), value );

            } else if ( StringTable.get(1205).equals( name ) ) {

                fields.put( StringTable.get(1938), value );

            } else if ( StringTable.get(1207).equals( name ) ) {

                fields.put( StringTable.get(1208), value );

            } else if ( StringTable.get(1209).equals( name ) ) {

                fields.put( StringTable.get(1210), value );

            }
        }

        // Parse nested elements.
        parser.nextTag();
        // Only the first child of the root is examined. If the root is empty, the next tag is its
        // end tag and the result holds just the root attributes.
        if ( parser.getEventType() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            // Parse the first kind of nested element.
            if ( name.equals( StringTable.get(1211) ) ) {

                // Parse all attributes.
                count = parser.getAttributeCount();
                // Seven attribute names of this child are mapped. One of them appears in two other
                // child kinds and is stored under the same key in each.
                for ( int i = 0; i < count; i++ ) {
                    String attrName = parser.getAttributeName( i );
                    String attrValue = parser.getAttributeValue( i );

                    if ( StringTable.get(1214).equals( attrName ) ) {

                        fields.put( StringTable.get(1215), attrValue );

                    } else if ( StringTable.get(1216).equals( attrName ) ) {

                        fields.put( StringTable.get(1217), attrValue );

                    } else if ( StringTable.get(1218).equals( attrName ) ) {

                        fields.put( StringTable.get(1219), attrValue );

                    } else if ( StringTable.get(1220).equals( attrName ) ) {

                        fields.put( StringTable.get(1221), attrValue );

                    } else if ( StringTable.get(1222).equals( attrName ) ) {

                        fields.put( StringTable.get(1223), attrValue );

                    } else if ( StringTable.get(1213).equals( attrName ) ) {

                        fields.put( StringTable.get(1212), attrValue );

                    } else if ( StringTable.get(1224).equals( attrName ) ) {

                        fields.put( StringTable.get(1225), attrValue );

                    }
                }

            } else if ( name.equals( StringTable.get(1226) ) ) {

                // Parse all attributes.
                count = parser.getAttributeCount();
                // Three attribute names are mapped; two of them are shared with the next child
                // kind and use the same keys there.
                for ( int i = 0; i < count; i++ ) {
                    String attrName = parser.getAttributeName( i );
                    String attrValue = parser.getAttributeValue( i );

                    if ( StringTable.get(1229).equals( attrName ) ) {

                        fields.put( StringTable.get(1230), attrValue );

                    } else if ( StringTable.get(1228).equals( attrName ) ) {

                        fields.put( StringTable.get(1227), attrValue );

                    } else if ( StringTable.get(1213).equals( attrName ) ) {

                        fields.put( StringTable.get(1212), attrValue );

                    }
                }

            } else if ( name.equals( StringTable.get(1231) ) ) {

                // Parse all attributes.
                count = parser.getAttributeCount();
                // Seven attribute names are mapped; unknown attributes are ignored.
                for ( int i = 0; i < count; i++ ) {
                    String attrName = parser.getAttributeName( i );
                    String attrValue = parser.getAttributeValue( i );

                    if ( StringTable.get(1232).equals( attrName ) ) {

                        fields.put( StringTable.get(1233), attrValue );

                    } else if ( StringTable.get(1234).equals( attrName ) ) {

                        fields.put( StringTable.get(1235), attrValue );

                    } else if ( StringTable.get(1228).equals( attrName ) ) {

                        fields.put( StringTable.get(1227), attrValue );

                    } else if ( StringTable.get(1213).equals( attrName ) ) {

                        fields.put( StringTable.get(1212), attrValue );

                    } else if ( StringTable.get(1236).equals( attrName ) ) {

                        fields.put( StringTable.get(1237), attrValue );

                    } else if ( StringTable.get(1238).equals( attrName ) ) {

                        fields.put( StringTable.get(1239), attrValue );

                    } else if ( StringTable.get(1240).equals( attrName ) ) {

                        fields.put( StringTable.get(1241), attrValue );

                    }
                }

            } else if ( name.equals( StringTable.get(1242) ) ) {

                // Parse all attributes.
                count = parser.getAttributeCount();
                // Three attribute names are mapped; unknown attributes are ignored.
                for ( int i = 0; i < count; i++ ) {
                    String attrName = parser.getAttributeName( i );
                    String attrValue = parser.getAttributeValue( i );

                    if ( StringTable.get(1243).equals( attrName ) ) {

                        fields.put( StringTable.get(1244), attrValue );

                    } else if ( StringTable.get(1245).equals( attrName ) ) {

                        fields.put( StringTable.get(1246), attrValue );

                    } else if ( StringTable.get(1247).equals( attrName ) ) {

                        fields.put( StringTable.get(1248), attrValue );

                    }
                }

            } else if ( name.equals( StringTable.get(1249) ) ) {

                // Raw List holding one ParsedGroup per start tag found inside this element; it is
                // stored whole under one key once the element ends.
                List transData = new ArrayList();

                String transName = StringTable.get(1250);
                String transElement = transName;

                // Stops at the next tag named like this container, normally its end tag. Every
                // start tag met before that is treated as a group, whatever its name.
                while ( transElement.equals( StringTable.get(1249) ) == false ) {
                    parser.nextTag();
                    transElement = parser.getName();

                    if ( parser.getEventType() == XmlPullParser.START_TAG ) {
                        ParsedGroup elementSet = new ParsedGroup();

                        // Parse all attributes.
                        count = parser.getAttributeCount();
                        for ( int i = 0; i < count; i++ ) {
                            String attrName = parser.getAttributeName( i );
                            String attrValue = parser.getAttributeValue( i );

                            // The key is stored as given, while the title and description are
                            // URL-decoded through StringUtils.urlDecode.
                            if ( StringTable.get(1251).equals( attrName ) ) {

                                elementSet.setKey( attrValue );

                            } else if ( StringTable.get(1252).equals( attrName ) ) {

                                elementSet.setTitle( StringUtils.urlDecode( attrValue ) );

                            } else if ( StringTable.get(1253).equals( attrName ) ) {

                                elementSet.setDescription( StringUtils.urlDecode( attrValue ) );

                            }
                        }

                        List<ParsedItem> elements = new ArrayList<ParsedItem>();

                        String elementName = transName;
                        String currentElName = elementName;

                        // Collects items until a tag with the group end name appears, and every
                        // start tag in between becomes a ParsedItem. Item elements must hold no
                        // text other than whitespace, since nextTag throws on text.
                        while ( currentElName.equals( StringTable.get(1254) ) == false ) {
                            parser.nextTag();
                            currentElName = parser.getName();

                            if ( parser.getEventType() == XmlPullParser.START_TAG ) {
                                ParsedItem element = new ParsedItem();

                                // Parse all attributes.
                                count = parser.getAttributeCount();
                                for ( int i = 0; i < count; i++ ) {
                                    String attrName = parser.getAttributeName( i );
                                    String attrValue = parser.getAttributeValue( i );
                                    // Computed for every attribute but used only by the three
                                    // boolean setters: the flag is true only when the value
                                    // exactly equals one string table entry, and any other text
                                    // gives false.
                                    boolean flagValue = StringTable.get(1255).equals( attrValue );

                                    if ( StringTable.get(1256).equals( attrName ) ) {

                                        element.setValue( StringUtils.urlDecode( attrValue ) );

                                    } else if ( StringTable.get(1257).equals( attrName ) ) {

                                        // A non-numeric index throws NumberFormatException and
                                        // aborts the whole parse.
                                        element.setIndex( Integer.parseInt( attrValue ) );

                                    } else if ( StringTable.get(1258).equals( attrName ) ) {

                                        element.setEnabled( flagValue );

                                    } else if ( StringTable.get(1259).equals( attrName ) ) {

                                        // Three type strings map to the codes 4, 8 and 1; any
                                        // other value leaves setType uncalled.
                                        if ( StringTable.get(1260).equals( attrValue ) ) {

                                            element.setType( 4 );

                                        } else if ( StringTable.get(1261).equals( attrValue ) ) {

                                            element.setType( 8 );

                                        } else if ( StringTable.get(1262).equals( attrValue ) ) {

                                            element.setType( 1 );

                                        }
                                    } else if ( StringTable.get(1263).equals( attrName ) ) {

                                        element.setRequired( flagValue );

                                    } else if ( StringTable.get(1264).equals( attrName ) ) {

                                        element.setVisible( flagValue );

                                    }
                                }
                                // Items are added in document order; the index attribute is stored
                                // on the item but not used to order the list.
                                elements.add( element );
                            }
                        }
                        // A group with no item elements still gets an empty list, never null.
                        elementSet.setItems( elements );
                        transData.add( elementSet );
                    }
                }
                // Example: a container holding two groups with three items and one item yields a
                // List of two ParsedGroup objects whose item lists have sizes 3 and 1.
                fields.put( StringTable.get(1265), transData );
            } else {
                // A first child with an unknown name is an error; the ControllerException
                // propagates to parseXml, which rethrows it with this id intact.
                ErrorMessages errorMessages = EncryptedResourceManager.getInstance().getServerMessages();
                String parseErrorId = StringTable.get(1266);
                throw new ControllerException( parseErrorId, errorMessages.getMessage( parseErrorId ).build() );
            }

        }

        // Holds only the mapped root attributes plus whatever the single child contributed.
        return fields;
    }

}
