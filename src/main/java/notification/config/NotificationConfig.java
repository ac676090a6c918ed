/*
 * Loads notification settings once from a properties file in the app's assets and keeps them in a
 * lazily created static instance. The constructor reads the properties in a fixed order: service
 * key, icon, secondary icon, accent colour, title, subtitle and enabled flag. A missing required
 * value or an invalid value stops loading with a NotificationSDKClientException that carries a
 * negative code. The instance is stored only when the constructor finishes, so after a failure the
 * next getInstance or initialize call tries to load again. The getters return what was read, or
 * field defaults for optional keys that were not set.
 */
package notification.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import strings.StringTable;

import app.codec.CodecUtil;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * Configuration
 */
public class NotificationConfig {

  private static NotificationConfig instance;

  private String serviceKey;

  private int iconResId;

  private int secondaryResId;

  private String title;

  private String subtitle;

  private boolean enabled;

  private int accentColor;

  /**
   * SneakyThrows lets the checked NotificationSDKClientException escape from this constructor, and
   * from getInstance and initialize, without being declared on them.
   */
  @SneakyThrows
  private NotificationConfig(Context context) {

    try {
      // Load the properties
      Properties props = loadProperties(context);

      // Service key
      readServiceKey(props);

      // Icon resource id
      readIconResId(props, context);

      // Secondary Icon resource id
      readSecondaryResId(props, context);

      // Accent color
      readAccentColor(props);

      // Notification title
      readTitle(props, context);

      // Notification subtitle
      readSubtitle(props);

      // Read the enabled type
      readEnabled(props);
    } catch (NotificationSDKClientException e) {
      // Errors that already carry their own code are passed on unchanged, and any other failure
      // during loading is reported as -5459.
      throw e;
    } catch (Exception e) {
      throw new NotificationSDKClientException(-5459);
    }

  }

  /**
   * Singleton instance
   */
  public static NotificationConfig getInstance(Context context) {

    if (instance == null) {
      instance = new NotificationConfig(context);
    }

    return instance;
  }

  /**
   * Read the accent color
   */
  private void readAccentColor(Properties props) throws NotificationSDKClientException {

    // When this key is missing, accentColor stays 0. An unparsable value gives -5466.
    String accentColorProperty = props.getProperty(StringTable.get(1111));

    if (!CodecUtil.isEmpty(accentColorProperty)) {

      try {
        accentColor = Color.parseColor(accentColorProperty);
      } catch (IllegalArgumentException iae) {
        throw new NotificationSDKClientException(-5466);
      }

    }
  }

  /**
   * Read the notification title
   */
  private void readTitle(Properties props, Context context) {

    String titleProperty = props.getProperty(StringTable.get(1112));

    if (CodecUtil.isEmpty(titleProperty)) {
      title = StringTable.get(1114);
    } else {
      // The value is first looked up as a resource name in the app package. getIdentifier returns
      // 0 when no such resource exists, and in that case the raw property text is used as the
      // title.
      int titleResId = context.getResources().getIdentifier(titleProperty, StringTable.get(1113), context.getPackageName());
      if (titleResId == 0) {
        title = titleProperty;
      } else {
        title = context.getString(titleResId);
      }
    }
  }

  /**
   * Read all properties
   */
  private static Properties loadProperties(Context context) throws NotificationSDKClientException {

    // A null context gives -5457. A missing file, a failed listing or a failed read gives -5459.
    if (context != null) {

      Properties props = new Properties();

      InputStream stream = null;

      try {

        // Get the asset file path
        AssetManager assetManager = context.getAssets();
        String folder = StringTable.get(1115);
        String fullName = null;
        // The first file name in the listing that contains either table substring is used, and any
        // later matches are ignored.
        for (String fileName : assetManager.list(folder)) {
          if (fileName != null && (fileName.contains(StringTable.get(1116)) || fileName.contains(StringTable.get(1117)))) {
            fullName = fileName;
            break;
          }
        }

        // Load the stream
        if (fullName != null) {
          // An empty folder string means the file is opened from the assets root with no
          // separator.
          stream = assetManager.open(folder.isEmpty() ? fullName : folder + "/" + fullName);
          props.load(stream);
        } else {
          throw new NotificationSDKClientException(-5459);
        }

      } catch (NullPointerException | IOException e) {
        throw new NotificationSDKClientException(-5459);
      } finally {
        if (stream != null) {
          try {
            // A failure to close the stream is ignored once the properties have been loaded.
            stream.close();
          } catch (IOException e) {

          }
        }
      }

      return props;
    } else {
      throw new NotificationSDKClientException(-5457);
    }
  }

  /**
   * Read subtitle
   */
  private void readSubtitle(Properties props) {

    // Left null when the key is absent.
    subtitle = props.getProperty(StringTable.get(1118));
  }

  /**
   * Read the icon resource id
   */
  private void readIconResId(Properties props, Context context) throws NotificationSDKClientException {

    // The icon is required. A missing value or a value that names no existing resource gives
    // -5464, and a value without the expected suffix gives -5463.
    String iconIdProperty = props.getProperty(StringTable.get(1119));

    // Throw exception if not found
    if (CodecUtil.isEmpty(iconIdProperty)) {
      throw new NotificationSDKClientException(-5464);
    } else {
      // Remove the four-character extension
      if (iconIdProperty.endsWith(StringTable.get(1120))) {
        // Exactly four characters are removed whatever the suffix is, so a 13-character value
        // becomes the resource name made of its first 9 characters.
        iconIdProperty = iconIdProperty.substring(0, iconIdProperty.length() - 4);
        iconResId = context.getResources().getIdentifier(iconIdProperty, StringTable.get(1121), context.getPackageName());
        if (iconResId == 0) {
          throw new NotificationSDKClientException(-5464);
        }
      } else {
        throw new NotificationSDKClientException(-5463);
      }
    }
  }

  /**
   * Force the init of the instance.
   */
  public static void initialize(Context context) {

    getInstance(context);
  }

  /**
   * Read the service key
   */
  private void readServiceKey(Properties props) throws NotificationSDKClientException {

    // Read first, so a missing key gives -5462 before any resource lookups happen.
    serviceKey = props.getProperty(StringTable.get(1122));

    // Throw exception is not set
    if (CodecUtil.isEmpty(serviceKey)) {
      throw new NotificationSDKClientException(-5462);
    }
  }

  /**
   * Read secondary resource id (optional)
   */
  private void readSecondaryResId(Properties props, Context context) throws NotificationSDKClientException {

    // Optional, and secondaryResId stays 0 when the key is absent. Otherwise the same suffix rule
    // as the main icon applies, with -5465 when the resource is not found.
    String secondaryIconIdProperty = props.getProperty(StringTable.get(1123));

    if (!CodecUtil.isEmpty(secondaryIconIdProperty)) {
      // Remove the four-character extension
      if (secondaryIconIdProperty.endsWith(StringTable.get(1124))) {
        secondaryIconIdProperty =
            secondaryIconIdProperty.substring(0, secondaryIconIdProperty.length() - 4);
        secondaryResId = context.getResources().getIdentifier(secondaryIconIdProperty, StringTable.get(1125), context.getPackageName());
        if (secondaryResId == 0) {
          throw new NotificationSDKClientException(-5465);
        }
      } else {
        throw new NotificationSDKClientException(-5463);
      }
    }
  }

  /**
   * Read the enabled parameter
   */
  private void readEnabled(Properties props) throws NotificationSDKClientException {
    String enabledProperty = props.getProperty(StringTable.get(1126));

    if (!CodecUtil.isEmpty(enabledProperty)) {
      try {
        // parseBoolean returns true only for "true" in any letter case, and any other text gives
        // false.
        enabled = Boolean.parseBoolean(enabledProperty);
      } catch (IllegalArgumentException iae) {
        throw new NotificationSDKClientException(-5466);
      }
    } else {
      enabled = false;
    }
  }

  public int getAccentColor() {
    // 0 when no accent colour was configured.
    return accentColor;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  public int getIconResId() {
    return iconResId;
  }

  public int getSecondaryResId() {
    // 0 when no secondary icon was configured.
    return secondaryResId;
  }

  public String getServiceKey() {
    return serviceKey;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
