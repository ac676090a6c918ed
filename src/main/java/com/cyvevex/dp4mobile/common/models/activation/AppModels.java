/*
 * Holds one instance of each catalog model, all created in the constructor, plus three texts that
 * start from one table value. Several getters hand out the same object: getConfiguration,
 * getResources, getConfigModel and getCurrentView all return configModel, getAccountModel and
 * getSection return accountModel, and getContext and getLayout return sessionModel. A change made
 * through any one of those names is therefore seen through the others.
 */
package com.cyvevex.dp4mobile.common.models.activation;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.card.CardModel;
import com.cyvevex.dp4mobile.common.models.activation.contact.ContactModel;
import com.cyvevex.dp4mobile.common.models.activation.data.ItemGroup;
import com.cyvevex.dp4mobile.common.models.activation.form.SecureForm;
import com.cyvevex.dp4mobile.common.models.activation.header.Header;
import com.cyvevex.dp4mobile.common.models.activation.session.Session;
import com.cyvevex.dp4mobile.common.models.activation.caption.Caption;
import com.cyvevex.dp4mobile.common.models.activation.components.Layout;
import com.cyvevex.dp4mobile.common.models.activation.reader.ListBinding;
import com.cyvevex.dp4mobile.common.models.activation.server.ServerMessages;

public class AppModels {
  private String primaryText, secondaryText, tertiaryText;
  private Caption dataModel;
  private SecureForm policyModel;
  private Header storageModel;
  private ItemGroup settingsModel;
  private ListBinding accountModel;
  private Session uiModel;
  private Layout sessionModel;
  private CardModel configModel;
  private ContactModel securityModel;
  /**
   * Final, while the other models are assigned only in the constructor, so each getter returns the
   * same instance for the object's lifetime.
   */
  private final ServerMessages serverMessages = new ServerMessages();

  public AppModels() {
    // The chained assignment gives all three texts the same table value until a setter replaces
    // one.
    primaryText = secondaryText = tertiaryText = StringTable.get(3275);
    dataModel = new Caption();
    policyModel = new SecureForm();
    storageModel = new Header();
    settingsModel = new ItemGroup();
    accountModel = new ListBinding();
    uiModel = new Session();
    sessionModel = new Layout();
    configModel = new CardModel();
    securityModel = new ContactModel();
  }

  public ServerMessages getServerMessages() {
    return serverMessages;
  }

  public ItemGroup getItemGroup() {
    return settingsModel;
  }

  /**
   * Same object as getSection.
   */
  public ListBinding getAccountModel() {
    return accountModel;
  }

  public ContactModel getContact() {
    return securityModel;
  }

  public SecureForm getSecureForm() {
    return policyModel;
  }

  /** The app's configuration (its messages, PIN cache and credentials): the config model. */
  public CardModel getConfiguration() {
    return configModel;
  }

  /**
   * Same object as getConfiguration, getConfigModel and getCurrentView.
   */
  public CardModel getResources() {
    return configModel;
  }

  /** The catalog's slots and readers. */
  public ListBinding getSection() {
    return accountModel;
  }

  public CardModel getConfigModel() {
    return configModel;
  }

  /** The context of the session's flows: the catalog's layout. */
  public Layout getContext() {
    return sessionModel;
  }

  /** The view that the session shows now: the catalog's card. */
  public CardModel getCurrentView() {
    return configModel;
  }

  public Header getHeader() {
    return storageModel;
  }

  public Session getUiModel() {
    return uiModel;
  }

  public Caption getCaption() {
    return dataModel;
  }

  /**
   * Same object as getContext.
   */
  public Layout getLayout() {
    return sessionModel;
  }

  /**
   * Each of the three setters replaces only its own text, leaving the other two at their current
   * values.
   */
  public void setTertiaryText(String tertiaryText) {
    this.tertiaryText = tertiaryText;
  }

  public void setPrimaryText(String primaryText) {
    this.primaryText = primaryText;
  }

  public void setSecondaryText(String secondaryText) {
    this.secondaryText = secondaryText;
  }
}
