/*
 * Extends ErrorMessages with the server URL and a nested ResponseFields that holds four key names
 * for a plain-text reply. The constructor seeds the inherited texts from StringTable before the
 * catalog is read, so a server error has a text even when the catalog gives none. The URL stays
 * null until setServerUrl is called.
 */
package com.cyvevex.dp4mobile.common.models.activation.server;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

/**
 * The catalog's server section: the URL that the requests go to, the texts of the server's
 * errors, and the names that the fields of a plain-text reply carry.
 */
public class ServerMessages extends ErrorMessages {
    /** The names of the four fields that a plain-text reply may carry. */
    public static class ResponseFields {
        private String primaryKeyName;
        private String secondaryKeyName;
        private String tertiaryKeyName;
        private String quaternaryKeyName;

        public String getPrimaryKeyName() {
            return primaryKeyName;
        }

        public String getSecondaryKeyName() {
            return secondaryKeyName;
        }

        public String getTertiaryKeyName() {
            return tertiaryKeyName;
        }

        public String getQuaternaryKeyName() {
            return quaternaryKeyName;
        }

        /**
         * Sets all four names in one call, in primary to quaternary order; there are no single
         * setters, so changing one name means passing the other three again.
         */
        public void setKeyNames(String primary, String secondary, String tertiary, String quaternary) {
            primaryKeyName = primary;
            secondaryKeyName = secondary;
            tertiaryKeyName = tertiary;
            quaternaryKeyName = quaternary;
        }
    }

    /**
     * Final and created with the section, so getResponseFields never returns null; its names start
     * null.
     */
    private final ResponseFields responseFields = new ResponseFields();
    private String serverUrl;

    /**
     * The errors' texts until the catalog gives its own: the failed status's and the failed
     * request's texts are their detail (the placeholder that the request fills), the others
     * repeat their id, as the catalog's pairs do.
     */
    public ServerMessages() {
        // The first two ids share one detail text through addEntry, while each of the three
        // addPair calls below passes the same id as both arguments.
        addEntry(StringTable.get(1969), StringTable.get(1972));
        addEntry(StringTable.get(1973), StringTable.get(1972));
        addPair(StringTable.get(1970), StringTable.get(1970));
        addPair(StringTable.get(1157), StringTable.get(1157));
        addPair(StringTable.get(1266), StringTable.get(1266));
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public ResponseFields getResponseFields() {
        return responseFields;
    }
}
