/*
 * An immutable holder of one notification's id, texts, channel, package, priority flag and extra
 * key-value pairs, set once in the constructor and only read afterwards.
 */
package notification.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a received push message that make its notification.
 */
public class NotificationPayload {

  private final int id;
  private final String title;
  private final String body;
  private final String channelId;
  private final String packageName;
  private final boolean highPriority;
  private final HashMap<String, String> extras;

  /**
   * Nothing is checked here, so any object argument may be null.
   */
  public NotificationPayload(int id, String title, String body, String channelId, String packageName,
      boolean highPriority, HashMap<String, String> extras) {
    this.id = id;
    this.title = title;
    this.body = body;
    this.channelId = channelId;
    this.packageName = packageName;
    this.highPriority = highPriority;
    this.extras = extras;
  }

  public int getId() {
    return id;
  }

  public CharSequence getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getPackageName() {
    return packageName;
  }

  public boolean isHighPriority() {
    return highPriority;
  }

  /**
   * Returns the same map object the constructor received, typed as the Map interface.
   */
  public Map<String, String> getExtras() {
    return extras;
  }
}
