/*
 * Plain JUnit tests of JsonResponseParser and XmlResponseParser, which both turn a server reply
 * into a Hashtable keyed by s-prefixed names. The JSON parser returns null for anything it cannot
 * use. The XML parser throws ControllerException, whose identifier names a message in the active
 * catalog's server messages. For that reason the rejection test installs a catalog of its own
 * first.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.AppModels;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedGroup;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The server's reply formats as the parsers read them; hidden key names are their placeholders.
 */
public class ReplyParsersTest {

    @Test
    public void jsonReplyGivesReturnCodeMessageAndNestedValue() {
        Hashtable<String, Object> reply = JsonResponseParser.parseResponse(
                "{\"s2374\":{\"s2376\":7,\"s2373\":\"locked\"},\"s2378\":{\"s2372\":[1,2]}}");
        // The nested return code 7 comes back as the string 7 and the message as locked, while the
        // array under s2378's s2372 stays an array that prints as [1,2].
        assertEquals("7", reply.get("s1975"));
        assertEquals("locked", reply.get("s1976"));
        assertEquals("[1,2]", reply.get("s2379").toString());
    }

    @Test
    public void jsonReplyWithoutReturnCodeOrNotAnObjectGivesNull() {
        // A reply object without a return code, a top-level array, and text that is not JSON all
        // give null rather than an exception.
        assertNull(JsonResponseParser.parseResponse("{\"s2374\":{\"s2373\":\"locked\"}}"));
        assertNull(JsonResponseParser.parseResponse("[1]"));
        assertNull(JsonResponseParser.parseResponse("s2374"));
    }

    @Test
    public void xmlReplyGivesReturnCodeTimeAndTransactions() throws Exception {
        // The leading comment is skipped. The root's attributes give the return code and the time,
        // and each s1254 under s1249 becomes a ParsedGroup in document order.
        Hashtable<String, Object> reply = XmlResponseParser.parseXml("<!--s1974--><s1159 s1201=\"s1921\" s1205=\"1700000000\">"
                + "<s1249><s1254 s1251=\"7\" s1252=\"Pay%20Bob\" s1253=\"AB01\"></s1254>"
                + "<s1254 s1251=\"8\" s1252=\"Login\"><i s1256=\"12%2034\" s1257=\"2\" s1258=\"s1255\" s1259=\"s1261\"/>"
                + "<i s1256=\"9\" s1257=\"1\"/></s1254></s1249></s1159>");
        assertEquals("s1921", reply.get("s1975"));
        assertEquals("1700000000", reply.get("s1938"));
        List<ParsedGroup> transactions = (List<ParsedGroup>) reply.get("s1265");
        assertEquals(2, transactions.size());
        assertEquals("7", transactions.get(0).getId());
        assertEquals("AB01", transactions.get(0).getData());
        // A group with no child elements has an empty item list, not null.
        assertEquals(0, transactions.get(0).getItems().size());
        assertNull(transactions.get(1).getActivationCode());
        // Item values are percent-decoded, so 12%2034 becomes 12 34. Each index comes from the
        // s1257 attribute rather than from the item's position, here 2 then 1.
        assertEquals("12 34", transactions.get(1).getItems().get(0).getValue());
        assertEquals(2, transactions.get(1).getItems().get(0).getIndex());
        assertEquals(1, transactions.get(1).getItems().get(1).getIndex());
    }

    @Test
    public void xmlReplyOfUnknownShapeIsRejected() {
        AppModels catalog = new AppModels();
        // Only the two identifiers the cases expect get messages in this catalog, which becomes
        // the active one before parsing.
        catalog.getServerMessages().addEntry("s1157", "unreadable reply");
        catalog.getServerMessages().addEntry("s1266", "unknown reply");
        EncryptedResourceManager.setActiveCatalog(catalog);
        // An unknown root and a truncated document both give s1157; a known root holding an
        // unknown child gives s1266.
        String[][] cases = {{"<s1160x/>", "s1157"}, {"<s1159><other/></s1159>", "s1266"}, {"<s1159 s1201=", "s1157"}};
        for (String[] reply : cases) {
            try {
                XmlResponseParser.parseXml(reply[0]);
                // fail names the reply that was accepted when it should have been rejected.
                fail(reply[0]);
            } catch (ControllerException e) {
                assertEquals(reply[1], e.getIdentifier());
            }
        }
    }
}
