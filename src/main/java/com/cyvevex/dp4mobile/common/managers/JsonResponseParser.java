/*
 * Turns a JSON response string into a Hashtable with one required value and two optional values.
 * The required value and the first optional value are read from a main object, and the other
 * optional value comes from a separate nested object. Bad JSON, a missing main object, a missing
 * required field or a wrong type are all caught, and the method returns null rather than a partial
 * table.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class JsonResponseParser {

    /**
     * Parses a JSON response into a table; returns null if parsing fails.
     */
    static Hashtable<String, Object> parseResponse(String response) {
		String nestedKey = StringTable.get(2372);
		String optionalKey = StringTable.get(2373);
		String mainKey = StringTable.get(2374);

		try {
			// Parse JSON
			JSONParser parser = new JSONParser();
			JSONObject jsonresp = (JSONObject) parser.parse(response);

			// Required value
			Hashtable<String, Object> content = new Hashtable<>();
            // If the main object or this field is absent, the cast or toString throws, and the
            // catch returns null.
            content.put(StringTable.get(1975), ((JSONObject) jsonresp.get(mainKey)).get(StringTable.get(2376)).toString());

			// Optional value of the same object
			if (((JSONObject) jsonresp.get(mainKey)).get(optionalKey) != null) {
                content.put(StringTable.get(1976), ((JSONObject) jsonresp.get(mainKey)).get(optionalKey).toString());
			}

			// Optional nested value
			JSONObject nestedObject = (JSONObject) jsonresp.get(StringTable.get(2378));
			if ((nestedObject != null) && (nestedObject.get(nestedKey) != null)) {
                // Unlike the other two values, this one is stored as the parsed object without
                // toString.
                content.put(StringTable.get(2379), nestedObject.get(nestedKey));
			}

            return content;
		} catch (Exception e) {
			return null;
		}
    }
}
