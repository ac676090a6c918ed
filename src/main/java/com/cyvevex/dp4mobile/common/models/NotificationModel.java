/*
 * Serializable value holding a serial, a name and three identifiers. One constructor takes a TDS
 * action id and gives the challenge key and secure channel id a shared table default; the other
 * takes those two and gives the TDS id its own table default. matches compares every field except
 * the name.
 */
package com.cyvevex.dp4mobile.common.models;

import strings.StringTable;

import java.io.Serializable;

public class NotificationModel implements Serializable {
  private String serial;
  private String name;
  private String tdsActionId;
  private String challengeKey;
  private String secureChannelActionId;

  public NotificationModel(String serial, String name, String tdsActionId) {
    this.serial = serial;
    this.name = name;
    this.tdsActionId = tdsActionId;
    this.challengeKey = StringTable.get(1869);
    // Both fields end up with the same table value.
    this.secureChannelActionId = challengeKey;
  }

  public boolean matches(NotificationModel other) {
    // Name is ignored; each getter of other is dereferenced, so other and its compared fields must
    // be non-null, while a null field on this side just makes the result false.
    return other.getSerial().equals(this.serial) && other.getTdsActionId().equals(this.tdsActionId) &&
        other.getChallengeKey().equals(this.challengeKey) &&
        other.getSecureChannelActionId().equals(this.secureChannelActionId);
  }

  public String getChallengeKey() {
    return challengeKey;
  }

  public String getName() {
    return name;
  }

  public String getSecureChannelActionId() {
    return secureChannelActionId;
  }

  public String getSerial() {
    return serial;
  }

  public String getTdsActionId() {
    return tdsActionId;
  }

  public NotificationModel(String serial, String name, String challengeKey, String secureChannelActionId) {
    this.serial = serial;
    this.name = name;
    // Table default for the TDS id when the secure-channel pair is given.
    this.tdsActionId = StringTable.get(1870);
    this.challengeKey = challengeKey;
    this.secureChannelActionId = secureChannelActionId;
  }
}
