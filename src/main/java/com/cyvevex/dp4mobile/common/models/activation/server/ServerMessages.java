package com.cyvevex.dp4mobile.common.models.activation.server;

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

        public void setKeyNames(String primary, String secondary, String tertiary, String quaternary) {
            primaryKeyName = primary;
            secondaryKeyName = secondary;
            tertiaryKeyName = tertiary;
            quaternaryKeyName = quaternary;
        }
    }

    private final ResponseFields responseFields = new ResponseFields();
    private String serverUrl;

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
