package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The server's reply formats as the parsers read them; hidden key names are their placeholders.
 */
public class ReplyParsersTest {

    @Test
    public void jsonReplyGivesReturnCodeMessageAndNestedValue() {
        Hashtable<String, Object> reply = JsonResponseParser.parseResponse(
                "{\"s2374\":{\"s2376\":7,\"s2373\":\"locked\"},\"s2378\":{\"s2372\":[1,2]}}");
        assertEquals("7", reply.get("s1975"));
        assertEquals("locked", reply.get("s1976"));
        assertEquals("[1,2]", reply.get("s2379").toString());
    }

    @Test
    public void jsonReplyWithoutReturnCodeOrNotAnObjectGivesNull() {
        assertNull(JsonResponseParser.parseResponse("{\"s2374\":{\"s2373\":\"locked\"}}"));
        assertNull(JsonResponseParser.parseResponse("[1]"));
        assertNull(JsonResponseParser.parseResponse("s2374"));
    }
}
