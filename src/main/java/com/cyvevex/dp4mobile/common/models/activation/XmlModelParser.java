/*
 * Builds an AppModels object graph from an XML stream with a pull parser, one element at a time.
 * parseModel resets the two static reference tables and lets readHeaderSection consume the root
 * and its first child. It then hands each top-level start tag to a reader that fills one part of
 * the model, and every reader pulls events until it meets the end-tag name it waits for, leaving
 * the cursor there for its caller. Palette children register Choice objects by id while other
 * elements queue their choices under an id, and resolveReferences pairs them only after the root
 * closes, so a reference may come before its target. When the document-body element closes, its
 * card model is bound to every part parsed up to that point.
 */
package com.cyvevex.dp4mobile.common.models.activation;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.content.AccountContent;
import com.cyvevex.dp4mobile.common.models.activation.content.Attachment;
import com.cyvevex.dp4mobile.common.models.activation.account.ColorItem;
import com.cyvevex.dp4mobile.common.models.activation.content.ItemWrapper;
import com.cyvevex.dp4mobile.common.models.activation.card.LayoutSettings;
import com.cyvevex.dp4mobile.common.models.activation.card.CardModel;
import com.cyvevex.dp4mobile.common.models.activation.card.StatusView;
import com.cyvevex.dp4mobile.common.models.activation.card.ThemeStyle;
import com.cyvevex.dp4mobile.common.models.activation.contact.BaseInfo;
import com.cyvevex.dp4mobile.common.models.activation.contact.ContactModel;
import com.cyvevex.dp4mobile.common.models.activation.contact.ContactEntry;
import com.cyvevex.dp4mobile.common.models.activation.contact.ContactInfo;
import com.cyvevex.dp4mobile.common.models.activation.data.Block;
import com.cyvevex.dp4mobile.common.models.activation.data.ActionGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultTemplate;
import com.cyvevex.dp4mobile.common.models.activation.data.DetailBlock;
import com.cyvevex.dp4mobile.common.models.activation.data.DeviceConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.FieldGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.FieldList;
import com.cyvevex.dp4mobile.common.models.activation.data.ItemGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.OptionBlock;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.PrimaryBlock;
import com.cyvevex.dp4mobile.common.models.activation.data.ProfileConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.TargetBlock;
import com.cyvevex.dp4mobile.common.models.activation.data.TransactionConfig;
import com.cyvevex.dp4mobile.common.models.activation.form.SecureForm;
import com.cyvevex.dp4mobile.common.models.activation.header.Header;
import com.cyvevex.dp4mobile.common.models.activation.components.Container;
import com.cyvevex.dp4mobile.common.models.activation.components.Footer;
import com.cyvevex.dp4mobile.common.models.activation.components.Form;
import com.cyvevex.dp4mobile.common.models.activation.components.Grid;
import com.cyvevex.dp4mobile.common.models.activation.components.Hint;
import com.cyvevex.dp4mobile.common.models.activation.components.Layout;
import com.cyvevex.dp4mobile.common.models.activation.components.Menu;
import com.cyvevex.dp4mobile.common.models.activation.layout.Note;
import com.cyvevex.dp4mobile.common.models.activation.components.Panel;
import com.cyvevex.dp4mobile.common.models.activation.components.Placeholder;
import com.cyvevex.dp4mobile.common.models.activation.components.Report;
import com.cyvevex.dp4mobile.common.models.activation.components.Row;
import com.cyvevex.dp4mobile.common.models.activation.components.Table;
import com.cyvevex.dp4mobile.common.models.activation.components.Tabs;
import com.cyvevex.dp4mobile.common.models.activation.caption.Caption;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.reader.AccountState;
import com.cyvevex.dp4mobile.common.models.activation.reader.ListBinding;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.Slot;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.activation.session.Session;
import com.cyvevex.dp4mobile.common.models.activation.timer.TimerEntry;
import com.cyvevex.dp4mobile.common.models.activation.timer.TimerModel;
import com.cyvevex.dp4mobile.common.models.activation.transform.AffineTransform;
import com.cyvevex.dp4mobile.common.models.activation.base.BaseComponent;
import com.cyvevex.dp4mobile.common.models.activation.component.Choice;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.activation.component.ColorSet;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.base.NamedValue;
import com.cyvevex.dp4mobile.common.models.activation.component.TextField;
import com.cyvevex.dp4mobile.common.models.activation.widget.TextFieldList;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import xml.pull.parser.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Has only static members: parseModel and parseHexColor are the public entry points, and every
 * other method is a private step of one parse. Because objectsById and pendingReferences are
 * static, a second parseModel call started before the first returns replaces the tables the first
 * one is still using.
 */
public class XmlModelParser
{
  // XML pull parser event types
  private static final int START_TAG = 2;
  /**
   * The loops below compare the current event only with these two values; any other event type
   * matches neither branch and simply leads to the next nextTag call.
   */
  private static final int END_TAG = 3;

  /**
   * Choices declared inside palette blocks, keyed by id. Only readPaletteBlock fills it, and it
   * also reads the table back for its own icon slots; resolveReferences walks it at the end. A
   * later choice with an id already present replaces the earlier one. A palette child without the
   * id attribute gives a null key, which Hashtable.put rejects with NullPointerException, and
   * parseModel turns that into a ControllerException.
   */
  private static Hashtable<String, Choice> objectsById;
  /**
   * For each id, the choices that asked for it, in the order registerReference met them. One id
   * may gather any number of referrers, and the same referrer may appear more than once.
   */
  private static Hashtable<String, List<Choice>> pendingReferences;

  /**
   * Fills a SlotModel from three attributes and from up to eight child elements, each tied to a
   * fixed slot number from 1 to 8.
   */
  private static void readSectionDetails(XmlReader parser, SlotModel slot) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2671).equals(name)) {
        // parseDirection yields 1 or 0 for its two recognized strings and 2 for any other text.
        slot.setSlotLevel(parseDirection(value));
      } else if (StringTable.get(2672).equals(name)) {
        slot.setLocked(parseFlag(value));
      } else if (StringTable.get(2673).equals(name)) {
        slot.setCount(parseAlignment(value));
      }
    }
    // For an empty element the loop is skipped and the cursor stays on its start tag, so the
    // caller's next nextTag reaches the matching end tag. Otherwise the loop runs until an end tag
    // with the expected name. It checks the name only, not the depth. Start tags with unknown
    // names are passed over, and their own children are still matched against the names below.
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2674).equals(tag)) {
          // The number is the one-based slot position. readSlotAttributes writes slots[number -
          // 1], so the tag paired with 2 edits slots[1] and the one paired with 8 edits slots[7].
          readSlotAttributes(parser, slot, 1);
        } else if (StringTable.get(2675).equals(tag)) {
          readSlotAttributes(parser, slot, 2);
        } else if (StringTable.get(2676).equals(tag)) {
          readSlotAttributes(parser, slot, 3);
        } else if (StringTable.get(2677).equals(tag)) {
          readSlotAttributes(parser, slot, 4);
        } else if (StringTable.get(2678).equals(tag)) {
          readSlotAttributes(parser, slot, 5);
        } else if (StringTable.get(2679).equals(tag)) {
          readSlotAttributes(parser, slot, 6);
        } else if (StringTable.get(2680).equals(tag)) {
          readSlotAttributes(parser, slot, 7);
        } else if (StringTable.get(2681).equals(tag)) {
          readSlotAttributes(parser, slot, 8);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2682).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads the secondary target of a TerminalConfig from one child element, which holds a pair
   * list.
   */
  private static void readPageList(XmlReader parser, TerminalConfig page) throws IOException {
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2683).equals(tag)) {
          // A fresh RequestParams is installed before reading, so a repeated child discards the
          // earlier target and only the last one survives.
          page.setSecondaryTarget(new RequestParams());
          readPairList(parser, page.getSecondaryTarget());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2684).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads a ListBinding: a title attribute, then a mix of child kinds. Each child becomes one
   * object appended to list.getItems(), so the items follow document order.
   */
  private static void readGroupContent(XmlReader parser, ListBinding list) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2685).equals(name)) {
        list.setTitle(value);
      }
    }
    // There is no empty-element check here. For an empty element the first nextTag returns its end
    // tag, and the loop stops there only if that name matches the expected closing name.
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2686).equals(tag)) {
          // Sections, fields, nested blocks and colors are built and appended by their helpers;
          // the wrapper and attachment kinds are built here and appended once their helper
          // returns.
          readBlockContent(parser, list);
        } else if (StringTable.get(2687).equals(tag)) {
          readFieldElement(parser, list);
        } else if (StringTable.get(2688).equals(tag)) {
          readNestedBlock(parser, list);
        } else if (StringTable.get(2689).equals(tag)) {
          readColorElement(parser, list);
        } else if (StringTable.get(2690).equals(tag)) {
          // The wrapper's item is filled from the attributes of the first child element inside
          // this one, as readFieldWrapper does.
          ItemWrapper wrapper = new ItemWrapper();
          readFieldWrapper(parser, wrapper);
          list.getItems().add(wrapper);
        } else if (StringTable.get(2691).equals(tag)) {
          Attachment item = new Attachment();
          readCompactElement(parser, item);
          list.getItems().add(item);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2692).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Same pattern as readPageList but for the fallback target. A repeated child again replaces the
   * earlier RequestParams with a new one.
   */
  private static void readSubPageList(XmlReader parser, TerminalConfig page) throws IOException {
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2693).equals(tag)) {
          page.setFallbackTarget(new RequestParams());
          readPairList(parser, page.getFallbackTarget());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2694).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads an AccountState from its attributes and, when present, from one child that carries a
   * pair list.
   */
  private static void readFieldAttributes(XmlReader parser, AccountState field) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2695).equals(name)) {
        field.setRequired(parseFlag(value));
      } else if (StringTable.get(2696).equals(name)) {
        // Integer.parseInt throws NumberFormatException on a non-numeric count, and parseModel
        // wraps that into a ControllerException, ending the whole parse.
        field.setAttempts(Integer.parseInt(value));
      } else if (StringTable.get(2697).equals(name)) {
        // The mere presence of this attribute marks the state secured, whatever its text; the text
        // itself is stored with setPin.
        field.setSecured(true);
        field.setPin(value);
      } else if (StringTable.get(2698).equals(name)) {
        // Likewise, presence alone sets locked, and the attribute text is stored as the hint.
        field.setLocked(true);
        field.setHint(value);
      } else if (StringTable.get(2699).equals(name)) {
        field.setVisible(parseFlag(value));
      } else if (StringTable.get(2700).equals(name)) {
        field.setEnabled(parseFlag(value));
      }
      if (StringTable.get(2701).equals(name)) {
        field.setSelected(parseFlag(value));
      }
    }
    if (!parser.isEmptyElementTag()) {
      // hasNestedContent moves the cursor to the next tag. If that tag is a child's start tag, the
      // cursor now sits on the child, and readPairList reads the child's attributes and pairs, not
      // this element's. If it is this element's own end tag, nothing more is read and the caller
      // continues past it.
      if (hasNestedContent(parser)) {
        field.setPresent(true);
        // An existing RequestParams is reused rather than replaced, so any field the new child
        // does not set keeps its earlier value.
        if (field.getParams() == null) {
          field.setParams(new RequestParams());
        }
        readPairList(parser, field.getParams());
      }
    }
  }

  /**
   * Reads the primary target of a TerminalConfig. Like its two sibling readers, a repeated child
   * replaces the earlier RequestParams.
   */
  private static void readEntryList(XmlReader parser, TerminalConfig fieldList) throws IOException {
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2702).equals(tag)) {
          fieldList.setPrimaryTarget(new RequestParams());
          readPairList(parser, fieldList.getPrimaryTarget());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2703).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Builds one TerminalConfig owned by the list from its attributes and children. It is appended
   * only after the closing tag is reached, and even an empty element adds an item.
   */
  private static void readNestedBlock(XmlReader parser, ListBinding list) throws IOException {
    TerminalConfig config = new TerminalConfig();
    config.setParent(list);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2704).equals(name)) {
        config.setTitle(value);
      } else if (StringTable.get(2705).equals(name)) {
        // parseAlignment gives 0 or 1 for its two recognized strings and 2 for anything else.
        config.setLevel(parseAlignment(value));
      } else if (StringTable.get(2706).equals(name)) {
        // Presence of this attribute sets selected, and its text becomes the display name.
        config.setSelected(true);
        config.setDisplayName(value);
      } else if (StringTable.get(2707).equals(name)) {
        // The timeout goes through Integer.parseInt, so "30" gives 30 and a non-numeric value
        // aborts the parse.
        config.setTimeout(Integer.parseInt(value));
      } else if (StringTable.get(2708).equals(name)) {
        config.setMasked(parseFlag(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2709).equals(tag)) {
          // readRowElement marks the config loaded and fills its existing primary target.
          readRowElement(parser, config);
        } else if (StringTable.get(2710).equals(tag)) {
          readCommonAttributes(parser, config);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2711).equals(tag)) {
          break;
        }
      }
    }
    list.getItems().add(config);
  }

  /**
   * Builds a ReaderConfig owned by the session and fills it through readFieldDefinition. It is
   * appended once that reader has consumed the field's closing tag.
   */
  private static void readLayoutBlock(XmlReader parser, Session session) throws IOException {
    ReaderConfig binding = new ReaderConfig();
    binding.setParent(session);
    readFieldDefinition(parser, binding);
    session.getItems().add(binding);
  }

  /**
   * Reads attributes only and never moves the cursor; the caller's loop then steps over this
   * element's end tag and any children it may have.
   */
  private static void readColorElement(XmlReader parser, ListBinding list) {
    ColorItem color = new ColorItem();
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2712).equals(name)) {
        // parseHexColor sets red, green and blue from the first six characters. Alpha comes from a
        // separate attribute read in base 16, so "80" gives 128.
        parseHexColor(value, color.getColor());
      } else if (StringTable.get(2713).equals(name)) {
        color.getColor().setAlpha(Integer.parseInt(value, 16));
      }
    }
    // The color is appended even when neither attribute was present, keeping whatever initial
    // values ColorItem supplies.
    list.getItems().add(color);
  }

  /**
   * Attachment content is read with the shared component reader, which only acts when the element
   * has a child.
   */
  private static void readCompactElement(XmlReader parser, Attachment item) throws IOException {
    readChildElements(parser, item);
  }

  /**
   * Builds a ReaderConfig owned by the list and fills it from this element's attributes and
   * children.
   */
  private static void readFieldElement(XmlReader parser, ListBinding list) throws IOException {
    ReaderConfig field = new ReaderConfig();
    field.setParent(list);
    readFieldDefinition(parser, field);
    // Records the position the new field will take before adding it. With three items already
    // present, the index becomes 3 and the field lands at items[3]. Each later field element
    // overwrites the index, so it ends at the last field's position.
    list.setIndex(list.getItems().size());
    list.getItems().add(field);
  }

  /**
   * Sets the caption text from one attribute, then lets readChildElements read the first child, if
   * any, as common component data.
   */
  private static void readMetaElement(XmlReader parser, Caption header) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2714).equals(name)) {
        header.setText(value);
      }
    }
    readChildElements(parser, header);
  }

  private static void readFieldBody(XmlReader parser, ReaderConfig field) throws IOException {
    // Moves to the first child start tag, which is read as the field's primary pair list; the pair
    // list is expected to be the first element inside this one.
    skipToElement(parser);
    readPairList(parser, field.getPrimary());
  }

  /**
   * Marks the config loaded as soon as the element is seen, even when it carries no pairs.
   */
  private static void readRowElement(XmlReader parser, TerminalConfig list) throws IOException {
    list.setLoaded(true);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2715).equals(name)) {
        list.setActive(parseFlag(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2716).equals(tag)) {
          // Fills the existing primary target instead of creating one, unlike readEntryList, so
          // earlier values stay unless the new pairs overwrite them.
          readPairList(parser, list.getPrimaryTarget());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2717).equals(tag)) {
          break;
        }
      }
    }
  }

  private static void readFieldAux(XmlReader parser, ReaderConfig field) throws IOException {
    // Advances exactly one tag and reads whatever is there as the pair list, so the pair list must
    // be the very next tag after this element's start.
    parser.nextTag();
    // Locked is set whenever this child kind appears, before its pairs are read.
    field.setLocked(true);
    readPairList(parser, field.getSecondary());
  }

  /**
   * Layout children share one pattern: build the component, read its optional first child with
   * readChildElements, store the current item count as that kind's index, then append. With four
   * items already in the layout, a placeholder gets index 4 and sits at items[4]. A second
   * placeholder would move the index to its own position.
   */
  private static void readContainerItem(XmlReader parser, Layout item) throws IOException {
    Placeholder placeholder = new Placeholder();
    readChildElements(parser, placeholder);
    item.setHolderIndex(item.getItems().size());
    item.getItems().add(placeholder);
  }

  private static void readFieldRange(XmlReader parser, ReaderConfig field) throws IOException {
    // Moves to the first child and reads it as the field's settings state, including that child's
    // own optional pair list.
    skipToElement(parser);
    readFieldAttributes(parser, field.getSettings());
  }

  /**
   * Reads the top-level layout: one flag attribute, then common component data and item lists
   * until the closing name.
   */
  private static void readContainerRange(XmlReader parser, Layout item) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2718).equals(name)) {
        item.setDirty(parseFlag(value));
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2719).equals(tag)) {
          readCommonAttributes(parser, item);
        } else if (StringTable.get(2720).equals(tag)) {
          readItemList(parser, item);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2721).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads the contact model's children. Each child kind sets one part of the model, and most of
   * them read attributes only.
   */
  private static void readNodeChildren(XmlReader parser, ContactModel node) throws IOException {
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2722).equals(tag)) {
          // The first contact entry is read from attributes straight into the model's own entry
          // object, not into the entry list.
          readCountAttributes(parser, node.getContactEntry());
        } else if (StringTable.get(2723).equals(tag)) {
          readNodeEntries(parser, node);
        } else if (StringTable.get(2724).equals(tag)) {
          readNodeAttributes(parser, node.getContactInfo());
        } else if (StringTable.get(2725).equals(tag)) {
          readNodeValue(parser, node.getBaseInfo());
        } else if (StringTable.get(2726).equals(tag)) {
          readNodeReference(parser, node);
        } else if (StringTable.get(2727).equals(tag)) {
          readNodeLabel(parser, node);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2728).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Row and form children read here are appended to the same Layout as everything else, so their
   * indexes count all earlier items of every kind.
   */
  private static void readSequenceItems(XmlReader parser, Layout item) throws IOException {
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2729).equals(tag)) {
          readUnitItem(parser, item);
        } else if (StringTable.get(2730).equals(tag)) {
          readTagItem(parser, item);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2731).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads attributes only. The cursor stays on the start tag, and the caller's loop walks past the
   * element.
   */
  private static void readNodeAttributes(XmlReader parser, ContactInfo item) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2732).equals(name)) {
        item.setName(value);
      } else if (StringTable.get(2733).equals(name)) {
        item.setAddress(value);
      } else if (StringTable.get(2734).equals(name)) {
        item.setEmail(value);
      } else if (StringTable.get(2735).equals(name)) {
        item.setPhone(value);
      }
    }
  }

  /**
   * Grid variant of the layout pattern; its position goes to the grid index.
   */
  private static void readIndexItem(XmlReader parser, Layout item) throws IOException {
    Grid card = new Grid();
    readChildElements(parser, card);
    item.setGridIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Sets the referenced flag. parseFlag is true only for one exact string, so a misspelled or
   * differently cased value reads as false.
   */
  private static void readNodeReference(XmlReader parser, ContactModel node) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2736).equals(name)) {
        node.setReferenced(parseFlag(value));
      }
    }
  }

  /**
   * Report variant of the layout pattern; its position goes to the report index.
   */
  private static void readSlotItem(XmlReader parser, Layout item) throws IOException {
    Report card = new Report();
    readChildElements(parser, card);
    item.setReportIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Row and column are read with Integer.parseInt. A value such as "3" gives 3, while an empty or
   * non-numeric one aborts the parse.
   */
  private static void readCountAttributes(XmlReader parser, ContactEntry entry) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2737).equals(name)) {
        entry.setRow(Integer.parseInt(value));
      } else if (StringTable.get(2738).equals(name)) {
        entry.setColumn(Integer.parseInt(value));
      }
    }
  }

  /**
   * Menu variant of the layout pattern; its position goes to the menu index.
   */
  private static void readMarkItem(XmlReader parser, Layout item) throws IOException {
    Menu card = new Menu();
    readChildElements(parser, card);
    item.setMenuIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Sets the labeled flag from one attribute and leaves the cursor on the start tag.
   */
  private static void readNodeLabel(XmlReader parser, ContactModel node) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2739).equals(name)) {
        node.setLabeled(parseFlag(value));
      }
    }
  }

  /**
   * Form variant of the layout pattern; its position goes to the form index.
   */
  private static void readTagItem(XmlReader parser, Layout item) throws IOException {
    Form card = new Form();
    readChildElements(parser, card);
    item.setFormIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Reads every start tag in this element as one ContactEntry, whatever its name, and stores it by
   * position with List.set. set replaces an existing slot and throws IndexOutOfBoundsException
   * past the list's size, so the entries list must already hold at least as many elements as there
   * are children. With three children, slots 0, 1 and 2 are overwritten.
   */
  private static void readNodeEntries(XmlReader parser, ContactModel node) throws IOException {
    int i = 0;
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        ContactEntry entry = new ContactEntry();
        readCountAttributes(parser, entry);
        node.getEntries().set(i++, entry);
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2740).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Row variant of the layout pattern; its position goes to the row index.
   */
  private static void readUnitItem(XmlReader parser, Layout item) throws IOException {
    Row card = new Row();
    readChildElements(parser, card);
    item.setRowIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Sets the base info name from one attribute; other attributes are passed over.
   */
  private static void readNodeValue(XmlReader parser, BaseInfo item) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2741).equals(name)) {
        item.setName(value);
      }
    }
  }

  /**
   * Footer variant of the layout pattern; its position goes to the footer index.
   */
  private static void readFooterItem(XmlReader parser, Layout item) throws IOException {
    Footer card = new Footer();
    readChildElements(parser, card);
    item.setFooterIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Reads the secure form's flag and title and queues its options choice under the id named by a
   * third attribute. It then reads the first child as common component data.
   */
  private static void readHeaderElement(XmlReader parser, SecureForm header) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2742).equals(name)) {
        header.setEnabled(parseFlag(value));
      } else if (StringTable.get(2743).equals(name)) {
        header.setTitle(value);
      } else if (StringTable.get(2744).equals(name)) {
        // The id is only queued here. The matching Choice may appear later in the document and is
        // handed over by resolveReferences after the root closes.
        registerReference(value, header.getOptions());
      }
    }
    readChildElements(parser, header);
  }

  /**
   * Sends each recognized child of an item list to its reader. Every branch appends to the same
   * Layout, so item order follows document order and each recorded index points into that shared
   * list.
   */
  private static void readItemList(XmlReader parser, Layout item) throws IOException {
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2745).equals(tag)) {
          readIndexItem(parser, item);
        } else if (StringTable.get(2746).equals(tag)) {
          readBoxItem(parser, item);
        } else if (StringTable.get(2747).equals(tag)) {
          readFormItem(parser, item);
        } else if (StringTable.get(2748).equals(tag)) {
          readTextItem(parser, item);
        } else if (StringTable.get(2749).equals(tag)) {
          readMarkItem(parser, item);
        } else if (StringTable.get(2750).equals(tag)) {
          readNoteItem(parser, item);
        } else if (StringTable.get(2751).equals(tag)) {
          readHeadItem(parser, item);
        } else if (StringTable.get(2752).equals(tag)) {
          readSlotItem(parser, item);
        } else if (StringTable.get(2753).equals(tag)) {
          readFooterItem(parser, item);
        } else if (StringTable.get(2754).equals(tag)) {
          readTableItem(parser, item);
        } else if (StringTable.get(2755).equals(tag)) {
          readSequenceItems(parser, item);
        } else if (StringTable.get(2756).equals(tag)) {
          readContainerItem(parser, item);
        } else if (StringTable.get(2757).equals(tag)) {
          ItemWrapper wrapper = new ItemWrapper();
          readFieldWrapper(parser, wrapper);
          item.getItems().add(wrapper);
        } else if (StringTable.get(2758).equals(tag)) {
          Attachment element = new Attachment();
          readCompactElement(parser, element);
          item.getItems().add(element);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2759).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads one flag attribute and then the element's first child, if any, through
   * readChildElements.
   */
  private static void readComponentElement(XmlReader parser, BaseComponent widget) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2760).equals(name)) {
        widget.setEnabled(parseFlag(value));
      }
    }
    readChildElements(parser, widget);
  }

  /**
   * Hint variant of the layout pattern; its position goes to the hint index.
   */
  private static void readTextItem(XmlReader parser, Layout item) throws IOException {
    Hint card = new Hint();
    readChildElements(parser, card);
    item.setHintIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Reads the document-body element into the config card model and, when it closes, binds that
   * card to the other model parts.
   */
  private static void readDocumentBody(XmlReader parser, AppModels model) throws IOException {
    CardModel mainCard = model.getConfigModel();
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2761).equals(tag)) {
          readCommonAttributes(parser, mainCard);
        } else if (StringTable.get(2762).equals(tag)) {
          readVariableAttributes(parser, mainCard);
        } else if (StringTable.get(2763).equals(tag)) {
          readSymbolBlock(parser, mainCard.getTheme());
        } else if (StringTable.get(2764).equals(tag)) {
          readCommonAttributes(parser, mainCard.getPlaceholder());
        } else if (StringTable.get(2765).equals(tag)) {
          readAttributeGroup(parser, mainCard.getStatusView());
          // The loaded flag is set once the status view reader has returned, whether or not the
          // view had any content.
          mainCard.setLoaded(true);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2766).equals(tag)) {
          // The card is known only now, so hand it to every parsed element
          model.getSecureForm().bindCard(mainCard);
          // Binding happens once, at this closing tag, so it covers only what has been parsed up
          // to here. Items that later top-level elements add are not passed to bindCard by this
          // method.
          model.getHeader().bindCard(mainCard);
          model.getItemGroup().bindCard(mainCard);
          // Both group kinds are checked before ErrorMessages. A DefaultGroup or CompositeConfig
          // therefore takes its own branch, and this loop binds only its sub-configurations, not
          // the group object itself.
          for (int i = 0; i < model.getItemGroup().getItems().size(); i++) {
            Object obj = model.getItemGroup().getItems().get(i);
            if (obj instanceof DefaultGroup) {
              DefaultGroup group = (DefaultGroup) obj;
              group.getDefaultConfig().bindCard(mainCard);
              group.getDefaultTemplate().bindCard(mainCard);
              group.getExtendedConfig().bindCard(mainCard);
            } else if (obj instanceof CompositeConfig) {
              CompositeConfig group = (CompositeConfig) obj;
              group.getTransactionConfig().bindCard(mainCard);
              group.getDeviceConfig().bindCard(mainCard);
              group.getDefaultTemplate().bindCard(mainCard);
              group.getExtendedConfig().bindCard(mainCard);
            } else if (obj instanceof ErrorMessages) {
              ((ErrorMessages) obj).bindCard(mainCard);
            }
          }
          // In the account model only ErrorMessages rows are bound; rows of other types are
          // skipped.
          model.getAccountModel().bindCard(mainCard);
          for (int i = 0; i < model.getAccountModel().getItems().size(); i++) {
            Object row = model.getAccountModel().getItems().get(i);
            if (row instanceof ErrorMessages) {
              ((ErrorMessages) row).bindCard(mainCard);
            }
          }
          model.getUiModel().bindCard(mainCard);
          for (int i = 0; i < model.getUiModel().getItems().size(); i++) {
            // Session items come only from readLayoutBlock and readTargetBlock, which add a
            // ReaderConfig or a TerminalConfig. Both types are passed to readCommonAttributes and
            // so are ErrorMessages.
            model.getUiModel().getItems().get(i).bindCard(mainCard);
          }
          // The layout gets the same treatment: the layout itself, then each of its items that is
          // an ErrorMessages.
          model.getLayout().bindCard(mainCard);
          for (int i = 0; i < model.getLayout().getItems().size(); i++) {
            Object layoutItem = model.getLayout().getItems().get(i);
            if (layoutItem instanceof ErrorMessages) {
              ((ErrorMessages) layoutItem).bindCard(mainCard);
            }
          }
          // The placeholder is reached through model.getConfigModel(), the same card as mainCard,
          // so the card is bound to its own placeholder last.
          model.getConfigModel().getPlaceholder().bindCard(mainCard);
          break;
        }
      }
    }
  }

  /**
   * Builds a Panel from its child elements. It is appended only when its closing tag arrives, and
   * the panel index is recorded just before the add.
   */
  private static void readFormItem(XmlReader parser, Layout item) throws IOException {
    Panel container = new Panel();
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2767).equals(tag)) {
          readPairList(parser, container.getChild());
        } else if (StringTable.get(2768).equals(tag)) {
          readCommonAttributes(parser, container);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2769).equals(tag)) {
          item.setPanelIndex(item.getItems().size());
          item.getItems().add(container);
          break;
        }
      }
    }
  }

  /**
   * Reads the status view: a flag attribute, common component data, and header and footer pair
   * lists, each carried one level deeper inside its element.
   */
  private static void readAttributeGroup(XmlReader parser, StatusView style) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2770).equals(name)) {
        style.setEnabled(parseFlag(value));
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2771).equals(tag)) {
          readCommonAttributes(parser, style);
        } else if (StringTable.get(2772).equals(tag)) {
          // hasNestedContent steps from the header element to its first child, so the pairs come
          // from that inner element. An empty header leaves the header pairs untouched.
          if (hasNestedContent(parser)) {
            readPairList(parser, style.getHeader());
          }
        } else if (StringTable.get(2773).equals(tag)) {
          if (hasNestedContent(parser)) {
            readPairList(parser, style.getFooter());
            // Only a footer with inner content makes the view visible; the header has no such
            // effect.
            style.setVisible(true);
          }
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2774).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Note variant of the layout pattern; its position goes to the group index.
   */
  private static void readNoteItem(XmlReader parser, Layout item) throws IOException {
    Note card = new Note();
    readChildElements(parser, card);
    item.setGroupIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Reads the config card's attributes, then its layout settings, variable list, progress timer
   * and chart transform children.
   */
  private static void readVariableAttributes(XmlReader parser, CardModel mainCard) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2775).equals(name)) {
        mainCard.setHighlighted(parseFlag(value));
      } else if (StringTable.get(2776).equals(name)) {
        mainCard.setAnimated(parseFlag(value));
      } else if (StringTable.get(2777).equals(name)) {
        // parseLayoutMode maps its two recognized strings to 2 and 3 and any other value to 1.
        mainCard.setColumns(parseLayoutMode(value));
      } else if (StringTable.get(2778).equals(name)) {
        mainCard.setTitle(value);
      } else if (StringTable.get(2779).equals(name)) {
        mainCard.setReady(parseFlag(value));
      } else if (StringTable.get(2780).equals(name)) {
        mainCard.setSticky(parseFlag(value));
      } else if (StringTable.get(2781).equals(name)) {
        mainCard.setDimmed(parseFlag(value));
      } else if (StringTable.get(2782).equals(name)) {
        mainCard.setClosed(parseFlag(value));
      } else if (StringTable.get(2783).equals(name)) {
        mainCard.setExpanded(parseFlag(value));
      } else if (StringTable.get(2784).equals(name)) {
        mainCard.setHidden(parseFlag(value));
      } else if (StringTable.get(2785).equals(name)) {
        mainCard.setSubtitle(value);
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2786).equals(tag)) {
          readCountAttribute(parser, mainCard.getLayout());
        } else if (StringTable.get(2787).equals(tag)) {
          readVariableList(parser, mainCard);
        } else if (StringTable.get(2788).equals(tag)) {
          readRangeAttributes(parser, mainCard.getProgress());
        } else if (StringTable.get(2789).equals(tag)) {
          readPaddingItemBounds(parser, mainCard.getChart());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2790).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * A container reads only the attributes of its first child, as identity data. It records its
   * index and is appended whether or not that child exists.
   */
  private static void readBoxItem(XmlReader parser, Layout item) throws IOException {
    Container card = new Container();
    if (!parser.isEmptyElementTag()) {
      if (hasNestedContent(parser)) {
        // readIdentity does not move the cursor, so the child's end tag and the rest of this
        // element are left to the caller's loop.
        readIdentity(parser, card.getNamedValue());
      }
    }
    item.setContainerIndex(item.getItems().size());
    item.getItems().add(card);
  }

  /**
   * Reads the card caption and any property lists. Each list child becomes one RequestParams
   * appended to the card's items.
   */
  private static void readVariableList(XmlReader parser, CardModel mainCard) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2791).equals(name)) {
        mainCard.setCaption(value);
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2792).equals(tag)) {
          readPropertyList(parser, mainCard.getItems());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2793).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Builds a Tabs component from an account state child and common component data. Like the panel,
   * it is indexed and appended only at its closing tag.
   */
  private static void readTableItem(XmlReader parser, Layout item) throws IOException {
    Tabs card = new Tabs();
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2794).equals(tag)) {
          readFieldAttributes(parser, card.getAccountState());
        } else if (StringTable.get(2795).equals(tag)) {
          readCommonAttributes(parser, card);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2796).equals(tag)) {
          item.setTabsIndex(item.getItems().size());
          item.getItems().add(card);
          break;
        }
      }
    }
  }

  /**
   * Each matching child becomes a new RequestParams added at the end, so the list keeps document
   * order and grows by one per child.
   */
  private static void readPropertyList(XmlReader parser, List<RequestParams> propertyList) throws IOException {
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2797).equals(tag)) {
          RequestParams params = new RequestParams();
          readPairList(parser, params);
          propertyList.add(params);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2798).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Table variant of the layout pattern; its position goes to the table index.
   */
  private static void readHeadItem(XmlReader parser, Layout item) throws IOException {
    Table container = new Table();
    readChildElements(parser, container);
    item.setTableIndex(item.getItems().size());
    item.getItems().add(container);
  }

  /**
   * Marks the timer model present as soon as its element is seen, then reads interval and duration
   * as integers and then the entry list.
   */
  private static void readRangeAttributes(XmlReader parser, TimerModel list) throws IOException {
    list.setPresent(true);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2799).equals(name)) {
        list.setInterval(Integer.parseInt(value));
      } else if (StringTable.get(2800).equals(name)) {
        list.setDuration(Integer.parseInt(value));
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2801).equals(tag)) {
          readRangeEntries(parser, list);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2802).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads a ReaderConfig: eight attributes, then body, range, auxiliary and common children until
   * the closing name.
   */
  private static void readFieldDefinition(XmlReader parser, ReaderConfig field) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2803).equals(name)) {
        field.setName(value);
      } else if (StringTable.get(2804).equals(name)) {
        // Index and limit use Integer.parseInt, so "12" gives 12 and a non-numeric value aborts
        // the whole parse.
        field.setIndex(Integer.parseInt(value));
      } else if (StringTable.get(2805).equals(name)) {
        field.setLimit(Integer.parseInt(value));
      } else if (StringTable.get(2806).equals(name)) {
        field.setChecked(parseFlag(value));
      } else if (StringTable.get(2807).equals(name)) {
        field.setSelected(parseFlag(value));
      } else if (StringTable.get(2808).equals(name)) {
        field.setHidden(parseFlag(value));
      } else if (StringTable.get(2809).equals(name)) {
        field.setActive(parseFlag(value));
      } else if (StringTable.get(2810).equals(name)) {
        field.setLabel(value);
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2811).equals(tag)) {
          readFieldBody(parser, field);
        } else if (StringTable.get(2812).equals(tag)) {
          readFieldRange(parser, field);
        } else if (StringTable.get(2813).equals(tag)) {
          readFieldAux(parser, field);
        } else if (StringTable.get(2814).equals(tag)) {
          readCommonAttributes(parser, field);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2815).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Each matching child becomes one TimerEntry with up to four double values. Double.parseDouble
   * accepts forms such as "0.5" or "1e3", and an attribute that is left out keeps the entry's
   * initial value.
   */
  private static void readRangeEntries(XmlReader parser, TimerModel list) throws IOException {
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2816).equals(tag)) {
          TimerEntry entry = new TimerEntry();
          for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (StringTable.get(2817).equals(name)) {
              entry.setStart(Double.parseDouble(value));
            } else if (StringTable.get(2818).equals(name)) {
              entry.setEnd(Double.parseDouble(value));
            } else if (StringTable.get(2819).equals(name)) {
              entry.setStep(Double.parseDouble(value));
            } else if (StringTable.get(2820).equals(name)) {
              entry.setOffset(Double.parseDouble(value));
            }
          }
          list.getEntries().add(entry);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2821).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads a TextField's text, with every occurrence of one StringTable substring replaced by
   * another. It also queues the field's choice under an id when that attribute is present.
   */
  private static void readAttributeEntry(XmlReader parser, TextField entry) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2822).equals(name)) {
        entry.setText(StringUtils.replaceAll(value, StringTable.get(2823), StringTable.get(2824)));
      } else if (StringTable.get(2825).equals(name)) {
        registerReference(value, entry.getChoice());
      }
    }
  }

  /**
   * Marks the layout settings present even when no count attribute appears.
   */
  private static void readCountAttribute(XmlReader parser, LayoutSettings entry) {
    entry.setPresent(true);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2826).equals(name)) {
        entry.setCount(Integer.parseInt(value));
      }
    }
  }

  // Hands every registered choice to the elements that referred to its id
  private static void resolveReferences() {
    // Runs only after the whole document is read, so a referrer may come before or after its
    // target. Only registered ids are visited. An id that was referred to but never defined in a
    // palette is never passed to resolve, and a defined id that nobody referred to is skipped.
    Enumeration<String> keys = objectsById.keys();
    while (keys.hasMoreElements()) {
      String id = keys.nextElement();
      Choice reference = objectsById.get(id);
      List<Choice> list = pendingReferences.get(id);
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          list.get(i).resolve(reference);
        }
      }
    }
  }

  /**
   * Maps the section priority: the first recognized string gives 2, the second gives 0, and any
   * other value gives 1.
   */
  private static int parseStyleKind(String name) {
    int result;
    if (StringTable.get(2827).equals(name)) {
      result = 2;
    } else if (StringTable.get(2828).equals(name)) {
      result = 0;
    } else {
      result = 1;
    }
    return result;
  }

  /**
   * Marks the chart transform visible once the element is seen, then reads its bounds, label and
   * scale children, each of which sets individual transform fields.
   */
  private static void readPaddingItemBounds(XmlReader parser, AffineTransform transform) throws IOException {
    transform.setVisible(true);
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2829).equals(tag)) {
          readBoundsItem(parser, transform);
        } else if (StringTable.get(2830).equals(tag)) {
          readLabelAttributes(parser, transform);
        } else if (StringTable.get(2831).equals(tag)) {
          readScaleItem(parser, transform);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2832).equals(tag)) {
          break;
        }
      }
    }
  }

  private static void readFieldWrapper(XmlReader parser, ItemWrapper wrapper) throws IOException {
    // Moves to the first child start tag and reads the wrapped entry from that child's attributes.
    // The child's end tag and this element's end tag are left to the caller's loop.
    skipToElement(parser);
    readAttributeEntry(parser, wrapper.getItem());
  }

  /**
   * True only when the value equals one exact StringTable string; any other text, including a
   * different letter case, gives false.
   */
  private static boolean parseFlag(String value) {
    return StringTable.get(2833).equals(value);
  }

  /**
   * Reads attributes only: originY, through Double.parseDouble.
   */
  private static void readRatioItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2834).equals(name)) {
        transform.setOriginY(Double.parseDouble(value));
      }
    }
  }

  /**
   * Every start tag inside the list, whatever its name, becomes one TextField built with a
   * StringTable default and then filled from that tag's attributes. Entries are added in document
   * order.
   */
  private static void readCollectionEntries(XmlReader parser, TextFieldList entries) throws IOException {
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        TextField entry = new TextField(StringTable.get(2835));
        readAttributeEntry(parser, entry);
        entries.add(entry);
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2836).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads the first six characters as three two-digit hex pairs and leaves alpha untouched, so
   * "1A2B3C" gives red 26, green 43 and blue 60. Characters after the sixth are ignored. A shorter
   * string throws StringIndexOutOfBoundsException, and a non-hex digit throws
   * NumberFormatException.
   */
  public static void parseHexColor(String value, Color2 color) {
    color.setRed(Integer.parseInt(value.substring(0, 2), 16));
    color.setGreen(Integer.parseInt(value.substring(2, 4), 16));
    color.setBlue(Integer.parseInt(value.substring(4, 6), 16));
  }

  /**
   * Sets anchorX from its own attribute, and anchorY from an offset child through readOffsetItem.
   */
  private static void readScaleItem(XmlReader parser, AffineTransform transform) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2837).equals(name)) {
        transform.setAnchorX(Double.parseDouble(value));
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2838).equals(tag)) {
          readOffsetItem(parser, transform);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2839).equals(tag)) {
          break;
        }
      }
    }
  }

  // Child pairs are joined into a JSON object or into a key=value&... string, depending on the format
  private static void readPairList(XmlReader parser, RequestParams pair) throws IOException {
    // A format value matching neither recognized string leaves the previous format in place.
    // Format 2 selects the JSON form, and every other value selects the key=value form.
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2841).equals(name)) {
        pair.setQuery(value);
      } else if (StringTable.get(2840).equals(name)) {
        pair.setValue(value);
      } else if (StringTable.get(2842).equals(name)) {
        if (value.equals(StringTable.get(2843))) {
          pair.setFormat(2);
        } else if (value.equals(StringTable.get(2844))) {
          pair.setFormat(0);
        }
      }
    }
    // For an empty element the body is left unchanged, so a reused RequestParams keeps its earlier
    // body.
    if (!parser.isEmptyElementTag()) {
      StringBuffer buffer = new StringBuffer();
      if (pair.getFormat() == 2) {
        buffer.append('{');
      }
      for (;;) {
        parser.nextTag();
        int event = parser.getEventType();
        if (event == START_TAG) {
          // A separator is added once the buffer holds more than one character. In the JSON form
          // the opening brace already counts as one, so the first pair gets no comma; in the other
          // form the buffer starts empty. Pairs a=1 and b=2 give {"a":"1","b":"2"} or a=1&b=2. An
          // empty key and value in the other form yield just "=", one character, so no & comes
          // before the next pair.
          if (buffer.length() > 1) {
            if (pair.getFormat() == 2) {
              buffer.append(',');
            } else {
              buffer.append('&');
            }
          }
          // Every start tag before the closing name counts as a pair, whatever its name. An
          // attribute that is left out stays null.
          String key = null, value = null;
          for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String val = parser.getAttributeValue(i);
            if (StringTable.get(2845).equals(name)) {
              key = val;
            } else if (StringTable.get(2840).equals(name)) {
              value = val;
            }
          }
          if (pair.getFormat() == 2) {
            // A quote or backslash in the text is escaped as JSON strings require.
            buffer.append("\"" + String.valueOf(key).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            buffer.append(':');
            // String.valueOf turns a missing key or value into the quoted text "null", not into a
            // JSON null.
            buffer.append("\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
          } else {
            // In the key=value form the key and value are appended as they are, without escaping
            // or encoding, and a missing one appears as the text null.
            buffer.append(key);
            buffer.append('=');
            buffer.append(value);
          }
        }
        if (event == END_TAG) {
          String tag = parser.getName();
          if (StringTable.get(2846).equals(tag)) {
            // The closing brace is added only here, so the body is complete only once the end tag
            // arrives.
            if (pair.getFormat() == 2) {
              buffer.append('}');
            }
            pair.setBody(buffer.toString());
            break;
          }
        }
      }
    }
  }

  /**
   * Shared by several readers: the first recognized string gives 0, the second gives 1, and any
   * other value gives 2.
   */
  private static int parseAlignment(String name) {
    int result;
    if (StringTable.get(2847).equals(name)) {
      result = 0;
    } else if (StringTable.get(2848).equals(name)) {
      result = 1;
    } else {
      result = 2;
    }
    return result;
  }

  /**
   * Reads attributes only: anchorY, through Double.parseDouble.
   */
  private static void readOffsetItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2849).equals(name)) {
        transform.setAnchorY(Double.parseDouble(value));
      }
    }
  }

  /**
   * Reads the common data of any ErrorMessages subtype: id and style attributes, one single
   * named-value child, five kinds of entry lists mapped to types 0 to 4, and a text field
   * collection.
   */
  private static void readCommonAttributes(XmlReader parser, ErrorMessages entry) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2850).equals(name)) {
        entry.setId(value);
      } else if (StringTable.get(2851).equals(name)) {
        entry.setStyle(value);
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2852).equals(tag)) {
          // This child is read from its attributes alone as type 5, which fills the named value.
          readSubElement(parser, entry, 5);
        } else {
          // Empty list elements are passed over. For a non-empty one, readNestedElements reads
          // every child as an entry of the given type until that list's closing name.
          if (!parser.isEmptyElementTag()) {
            if (StringTable.get(2853).equals(tag)) {
              readNestedElements(parser, entry, 0);
            } else if (StringTable.get(2854).equals(tag)) {
              readNestedElements(parser, entry, 1);
            } else if (StringTable.get(2855).equals(tag)) {
              readNestedElements(parser, entry, 2);
            } else if (StringTable.get(2856).equals(tag)) {
              readNestedElements(parser, entry, 3);
            } else if (StringTable.get(2857).equals(tag)) {
              readNestedElements(parser, entry, 4);
            } else if (StringTable.get(2858).equals(tag)) {
              readCollectionEntries(parser, entry.getTextFieldList());
            }
          }
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2859).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Maps the first recognized string to 1, the second to 0 and any other value to 2. It is used
   * for slot levels and for field, action and group directions.
   */
  private static int parseDirection(String value) {
    int direction;
    if (StringTable.get(2860).equals(value)) {
      direction = 1;
    } else if (StringTable.get(2861).equals(value)) {
      direction = 0;
    } else {
      direction = 2;
    }
    return direction;
  }

  /**
   * Reads attributes only: scaleY as a double, and the label as text.
   */
  private static void readExtentItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2862).equals(name)) {
        transform.setScaleY(Double.parseDouble(value));
      } else if (StringTable.get(2863).equals(name)) {
        transform.setLabel(value);
      }
    }
  }

  /**
   * Reads one entry's attributes and adds it to the ErrorMessages in the form chosen by type. It
   * never moves the cursor.
   */
  private static void readSubElement(XmlReader parser, ErrorMessages item, int type) {
    String cardId = null, label = null, content = null, iconId = null, clickAction = null, identifier = null;
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2864).equals(name)) {
        cardId = value;
      } else if (StringTable.get(2865).equals(name)) {
        // Label and content get the same StringTable substring replacement; the other values are
        // taken as they are.
        label = StringUtils.replaceAll(value, StringTable.get(2867), StringTable.get(2866));
      } else if (StringTable.get(2868).equals(name)) {
        content = StringUtils.replaceAll(value, StringTable.get(2867), StringTable.get(2866));
      } else if (StringTable.get(2869).equals(name)) {
        iconId = value;
      } else if (StringTable.get(2870).equals(name)) {
        clickAction = value;
      } else if (StringTable.get(2871).equals(name)) {
        identifier = value;
      }
    }
    // Type 0 adds a label, 1 a separator, 2 text, 3 a link with content and icon, 4 a button, and
    // 5 fills the single named value. Content, icon and click action are used only by the types
    // that name them.
    switch (type) {
      case 0:
        item.addLabel(cardId, label);
        break;
      case 1:
        item.addSeparator(cardId);
        break;
      case 2:
        item.addText(cardId, label);
        break;
      case 3:
        item.addLink(cardId, content, iconId);
        break;
      case 4:
        item.addButton(cardId, label);
        break;
      case 5:
        // A missing label keeps the named value's earlier name, while the value is always
        // overwritten, with null when the click action is absent.
        if (label != null) {
          item.getNamedValue().setName(label);
        }
        item.getNamedValue().setValue(clickAction);
        break;
      default:
        break;
    }
    // An identifier queues the added entry's choice for resolution. The entry is looked up again
    // by its card id, so the add above must run first. Labels and text, types 0 and 2, take no
    // identifier.
    if (identifier != null) {
      switch (type) {
        default:
          break;
        case 1:
          registerReference(identifier, item.getSeparator(cardId).getChoice());
          break;
        case 4:
          registerReference(identifier, item.getButton(cardId).getChoice());
          break;
        case 3:
          registerReference(identifier, item.getLink(cardId).getChoice());
          break;
        case 5:
          registerReference(identifier, item.getNamedValue().getChoice());
          break;
      }
    }
  }

  /**
   * Any unrecognized or differently cased value falls back to mode 1.
   */
  private static int parseLayoutMode(String value) {
    int mode;
    if (StringTable.get(2872).equals(value)) {
      mode = 2;
    } else if (StringTable.get(2873).equals(value)) {
      mode = 3;
    } else {
      mode = 1;
    }
    return mode;
  }

  /**
   * Reads attributes only: offsetX as a double, and the caption as text.
   */
  private static void readWidthItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2874).equals(name)) {
        transform.setOffsetX(Double.parseDouble(value));
      } else if (StringTable.get(2875).equals(name)) {
        transform.setCaption(value);
      }
    }
  }

  /**
   * Picks the closing name for the list kind and reads each start tag inside as one entry of that
   * type. Callers here pass only types 0 to 4, the ones that have a closing name.
   */
  private static void readNestedElements(XmlReader parser, ErrorMessages child, int type) throws IOException {
    String tag = null;
    switch (type) {
      case 0:
        tag = StringTable.get(2880);
        break;
      case 1:
        tag = StringTable.get(2879);
        break;
      case 2:
        tag = StringTable.get(2878);
        break;
      case 3:
        tag = StringTable.get(2877);
        break;
      case 4:
        tag = StringTable.get(2876);
        break;
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        // Every start tag counts, whatever its name, and the entry is built from its attributes
        // only.
        readSubElement(parser, child, type);
      }
      if (event == END_TAG) {
        String name = parser.getName();
        if (tag.equals(name)) {
          break;
        }
      }
    }
  }

  /**
   * Reads a DefaultTemplate, whose only content is common component data from one child kind.
   */
  private static void readDrawBody(XmlReader parser, DefaultTemplate template) throws IOException {
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2881).equals(tag)) {
          readCommonAttributes(parser, template);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2882).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads attributes only: translateX as a double, and the hint as text.
   */
  private static void readHeightItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2883).equals(name)) {
        transform.setTranslateX(Double.parseDouble(value));
      } else if (StringTable.get(2884).equals(name)) {
        transform.setHint(value);
      }
    }
  }

  /**
   * Treats the element's first child as the holder of common component data. hasNestedContent
   * moves onto that child, and readCommonAttributes then reads it up to its closing name. With no
   * child, the cursor ends on this element's end tag.
   */
  private static void readChildElements(XmlReader parser, ErrorMessages entry) throws IOException {
    if (!parser.isEmptyElementTag()) {
      if (hasNestedContent(parser)) {
        readCommonAttributes(parser, entry);
      }
    }
  }

  /**
   * Reads a DeviceConfig. The optional flag follows whichever of the two block kinds came last:
   * true after the extra list, false after the text style.
   */
  private static void readSelectorBlock(XmlReader parser, DeviceConfig binding) throws IOException {
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2885).equals(tag)) {
          binding.setOptional(true);
          readExtraList(parser, binding.getPrimaryBlock());
        } else if (StringTable.get(2886).equals(tag)) {
          binding.setOptional(false);
          readTextStyle(parser, binding.getSecondaryBlock());
        } else if (StringTable.get(2887).equals(tag)) {
          readCommonAttributes(parser, binding);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2888).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads attributes only: offsetY as a double, and the tooltip as text.
   */
  private static void readOriginItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2889).equals(name)) {
        transform.setOffsetY(Double.parseDouble(value));
      } else if (StringTable.get(2890).equals(name)) {
        transform.setTooltip(value);
      }
    }
  }

  /**
   * Advances to the next start tag and returns its name, passing over end tags of other names. At
   * an end tag with the expected name it stops there and returns null.
   */
  private static String skipToElement(XmlReader parser) throws IOException {
    for (;;) {
      int event = parser.nextTag();
      if (event == START_TAG) {
        return parser.getName();
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2891).equals(tag)) {
          break;
        }
      }
    }
    return null;
  }

  /**
   * Reads attributes only. The hint attribute both stores the hint and marks it present.
   */
  private static void readTextStyle(XmlReader parser, Block block) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2892).equals(name)) {
        block.setAlignment(parseAlignment(value));
      } else if (StringTable.get(2893).equals(name)) {
        block.setHintPresent(true);
        block.setHint(value);
      } else if (StringTable.get(2894).equals(name)) {
        block.setEnabled(parseFlag(value));
      }
    }
  }

  /**
   * Reads attributes only: originX, through Double.parseDouble.
   */
  private static void readAngleItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2895).equals(name)) {
        transform.setOriginX(Double.parseDouble(value));
      }
    }
  }

  // Moves to the next tag and reports whether it differs from the current one
  private static boolean hasNestedContent(XmlReader parser) throws IOException {
    boolean nested;
    String tag = parser.getName();
    parser.nextTag();
    String tag2 = parser.getName();
    // The comparison is on names, not event types, so a nested child with the same name as its
    // parent also counts as no content. On a false result the cursor sits on that same-named tag,
    // normally the element's end tag, which the caller's next nextTag moves past.
    if (tag.equals(tag2)) {
      nested = false;
    } else {
      nested = true;
    }
    return nested;
  }

  /**
   * Reads the primary block's pair list from its one recognized child kind.
   */
  private static void readExtraList(XmlReader parser, PrimaryBlock fieldList) throws IOException {
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2896).equals(tag)) {
          readPairList(parser, fieldList.getParams());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2897).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Sets scaleX, then reads five child kinds that write other transform fields: shearX, scaleY
   * with a label, translateX with a hint, offsetX with a caption, and offsetY with a tooltip.
   */
  private static void readBoundsItem(XmlReader parser, AffineTransform transform) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2898).equals(name)) {
        transform.setScaleX(Double.parseDouble(value));
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2899).equals(tag)) {
          readMarginItem(parser, transform);
        } else if (StringTable.get(2900).equals(tag)) {
          readExtentItem(parser, transform);
        } else if (StringTable.get(2901).equals(tag)) {
          readHeightItem(parser, transform);
        } else if (StringTable.get(2902).equals(tag)) {
          readWidthItem(parser, transform);
        } else if (StringTable.get(2903).equals(tag)) {
          readOriginItem(parser, transform);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2904).equals(tag)) {
          break;
        }
      }
    }
  }

  public static AppModels parseModel(InputStream inputStream) throws ControllerException {
    AppModels model = new AppModels();
    // Each call starts with empty reference tables, so ids never carry over from one document to
    // the next.
    objectsById = new Hashtable<String, Choice>();
    pendingReferences = new Hashtable<String, List<Choice>>();
    try {
      XmlReader parser = new XmlReader();
      // The second argument names the input encoding, which is fetched from StringTable.
      parser.setInput(inputStream, StringTable.get(2905));
      // After this call the cursor sits on the first child of the root. The loop's first nextTag
      // moves past it, so that element is not dispatched here.
      readHeaderSection(parser, model);
      for (;;) {
        parser.nextTag();
        int event = parser.getEventType();
        // Each reader returns with the cursor on its closing tag, so the loop resumes with the
        // next top-level element. Unrecognized start tags are stepped through tag by tag.
        if (event == START_TAG) {
          String tag = parser.getName();
          if (StringTable.get(2906).equals(tag)) {
            readMetaElement(parser, model.getCaption());
          } else if (StringTable.get(2907).equals(tag)) {
            readHeaderElement(parser, model.getSecureForm());
          } else if (StringTable.get(2908).equals(tag)) {
            readKeyBlock(parser, model.getHeader());
          } else if (StringTable.get(2909).equals(tag)) {
            readStyleBlock(parser, model.getItemGroup());
          } else if (StringTable.get(2910).equals(tag)) {
            readSectionBlock(parser, model.getAccountModel());
          } else if (StringTable.get(2911).equals(tag)) {
            readAttrBlock(parser, model.getUiModel());
          } else if (StringTable.get(2912).equals(tag)) {
            readContainerRange(parser, model.getLayout());
          } else if (StringTable.get(2913).equals(tag)) {
            readDocumentBody(parser, model);
          } else if (StringTable.get(2914).equals(tag)) {
            readNodeChildren(parser, model.getContact());
          }
        }
        if (event == END_TAG) {
          String tag = parser.getName();
          // Only an end tag with this name ends the parse, and references are resolved after it.
          if (StringTable.get(2915).equals(tag)) {
            break;
          }
        }
      }
      resolveReferences();
    } catch (Exception e) {
      throw new ControllerException(StringTable.get(2916) + e.getMessage(), e);
    }
    return model;
  }

  /**
   * Reads a TransactionConfig. Locked follows the last of its two block kinds: true after the
   * field list, false after the target block.
   */
  private static void readFormatBlock(XmlReader parser, TransactionConfig action) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2917).equals(name)) {
        action.setEnabled(parseFlag(value));
      } else if (StringTable.get(2918).equals(name)) {
        action.setVisible(parseFlag(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2919).equals(tag)) {
          action.setLocked(true);
          readActionBlock(parser, action.getFieldList());
        } else if (StringTable.get(2920).equals(tag)) {
          action.setLocked(false);
          readStateAttributes(parser, action.getTargetBlock());
        } else if (StringTable.get(2921).equals(tag)) {
          readCommonAttributes(parser, action);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2922).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads attributes only: shearX, through Double.parseDouble.
   */
  private static void readMarginItem(XmlReader parser, AffineTransform transform) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2923).equals(name)) {
        transform.setShearX(Double.parseDouble(value));
      }
    }
  }

  // Remembers a choice that must later be resolved against the choice registered under the id
  private static void registerReference(String id, Choice widget) {
    List<Choice> list;
    // Get-or-create: the first reference to an id creates its list and later ones append, so the
    // same choice registered twice is resolved twice. Hashtable rejects null keys, so callers pass
    // only ids taken from attributes that were present or checked for null.
    if (pendingReferences.containsKey(id)) {
      list = pendingReferences.get(id);
    } else {
      list = new ArrayList<Choice>();
      pendingReferences.put(id, list);
    }
    list.add(widget);
  }

  /**
   * Reads attributes only: the target block's alignment through parseAlignment.
   */
  private static void readStateAttributes(XmlReader parser, TargetBlock entry) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2924).equals(name)) {
        entry.setAlignment(parseAlignment(value));
      }
    }
  }

  /**
   * Sets shearY, then reads an angle child for originX and a ratio child for originY.
   */
  private static void readLabelAttributes(XmlReader parser, AffineTransform transform) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2925).equals(name)) {
        transform.setShearY(Double.parseDouble(value));
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2926).equals(tag)) {
          readAngleItem(parser, transform);
        } else if (StringTable.get(2927).equals(tag)) {
          readRatioItem(parser, transform);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2928).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads five attributes of a field list, with direction and alignment mapped through their parse
   * helpers, and then its pair list child.
   */
  private static void readActionBlock(XmlReader parser, FieldList entry) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2929).equals(name)) {
        entry.setEnabled(parseFlag(value));
      } else if (StringTable.get(2930).equals(name)) {
        entry.setVisible(parseFlag(value));
      } else if (StringTable.get(2931).equals(name)) {
        entry.setRequired(parseFlag(value));
      } else if (StringTable.get(2932).equals(name)) {
        entry.setDirection(parseDirection(value));
      } else if (StringTable.get(2933).equals(name)) {
        entry.setAlignment(parseAlignment(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2934).equals(tag)) {
          readPairList(parser, entry.getParams());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2935).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads the card theme: label and border color attributes, then palette, tint, shadow, disabled
   * color, background color and hint children.
   */
  private static void readSymbolBlock(XmlReader parser, ThemeStyle style) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2936).equals(name)) {
        style.setLabel(value);
      } else if (StringTable.get(2937).equals(name)) {
        parseHexColor(value, style.getBorderColor());
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2938).equals(tag)) {
          readPaletteBlock(parser, style);
        } else if (StringTable.get(2939).equals(tag)) {
          readTintAttributes(parser, style);
        } else if (StringTable.get(2940).equals(tag)) {
          readPointAttributes(parser, style.getShadow());
        } else if (StringTable.get(2941).equals(tag)) {
          readSimpleColor(parser, style.getDisabledColor());
        } else if (StringTable.get(2942).equals(tag)) {
          readSimpleColor(parser, style.getBackgroundColor());
        } else if (StringTable.get(2943).equals(tag)) {
          readPointAttributesLabel(parser, style);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2944).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads an ExtendedConfig. The required flag follows the last of its two block kinds: true after
   * the detail block, false after the option block. The retry count uses Integer.parseInt.
   */
  private static void readGroupBlock(XmlReader parser, ExtendedConfig config) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2945).equals(name)) {
        config.setActive(parseFlag(value));
      } else if (StringTable.get(2946).equals(name)) {
        config.setRetryCount(Integer.parseInt(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2947).equals(tag)) {
          config.setRequired(true);
          readFontBlock(parser, config.getDetailBlock());
        } else if (StringTable.get(2948).equals(tag)) {
          config.setRequired(false);
          readEventAttributes(parser, config.getOptionBlock());
        } else if (StringTable.get(2949).equals(tag)) {
          readCommonAttributes(parser, config);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2950).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Sets red, green and blue from one hex attribute; the color's alpha is not touched.
   */
  private static void readSimpleColor(XmlReader parser, Color2 entry) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2951).equals(name)) {
        parseHexColor(value, entry);
      }
    }
  }

  /**
   * Hint and label each raise their own present flag alongside the stored text, so presence is
   * recorded separately from the value.
   */
  private static void readEventAttributes(XmlReader parser, OptionBlock config) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2952).equals(name)) {
        config.setEnabled(parseFlag(value));
      } else if (StringTable.get(2953).equals(name)) {
        config.setHintPresent(true);
        config.setHint(value);
      } else if (StringTable.get(2954).equals(name)) {
        config.setLabelPresent(true);
        config.setLabel(value);
      } else if (StringTable.get(2955).equals(name)) {
        config.setRequired(parseFlag(value));
      }
    }
  }

  /**
   * Text color and highlight take hex colors. The highlight alpha is a separate base-16 attribute,
   * so "FF" gives 255.
   */
  private static void readTintAttributes(XmlReader parser, ThemeStyle style) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2956).equals(name)) {
        parseHexColor(value, style.getTextColor());
      } else if (StringTable.get(2957).equals(name)) {
        parseHexColor(value, style.getHighlight());
      } else if (StringTable.get(2958).equals(name)) {
        style.getHighlight().setAlpha(Integer.parseInt(value, 16));
      }
    }
  }

  /**
   * Reads a detail block's two flags and then its pair list child.
   */
  private static void readFontBlock(XmlReader parser, DetailBlock config) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2959).equals(name)) {
        config.setEnabled(parseFlag(value));
      } else if (StringTable.get(2960).equals(name)) {
        config.setVisible(parseFlag(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2961).equals(tag)) {
          readPairList(parser, config.getParams());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2962).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads attributes only: the theme hint as text.
   */
  private static void readPointAttributesLabel(XmlReader parser, ThemeStyle style) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2963).equals(name)) {
        style.setHint(value);
      }
    }
  }

  /**
   * Reads a ProfileConfig. Locked is true after a field group child and false after an action
   * group child, and the last one read decides.
   */
  private static void readFillBlock(XmlReader parser, ProfileConfig config) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2964).equals(name)) {
        config.setEnabled(parseFlag(value));
      } else if (StringTable.get(2965).equals(name)) {
        config.setVisible(parseFlag(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2966).equals(tag)) {
          config.setLocked(true);
          readStrokeBlock(parser, config.getFieldGroup());
        } else if (StringTable.get(2967).equals(tag)) {
          config.setLocked(false);
          readBorderAttributes(parser, config.getActionGroup());
        } else if (StringTable.get(2968).equals(tag)) {
          readCommonAttributes(parser, config);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2969).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * ColorSet is passed to parseHexColor as a Color2, so it takes red, green and blue from one
   * attribute and alpha in base 16 from another.
   */
  private static void readPointAttributes(XmlReader parser, ColorSet entry) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2970).equals(name)) {
        parseHexColor(value, entry);
      } else if (StringTable.get(2971).equals(name)) {
        entry.setAlpha(Integer.parseInt(value, 16));
      }
    }
  }

  /**
   * Reads attributes only: two flags, direction, alignment and a required flag for the action
   * group.
   */
  private static void readBorderAttributes(XmlReader parser, ActionGroup item) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2972).equals(name)) {
        item.setEnabled(parseFlag(value));
      } else if (StringTable.get(2973).equals(name)) {
        item.setVisible(parseFlag(value));
      } else if (StringTable.get(2974).equals(name)) {
        item.setDirection(parseDirection(value));
      } else if (StringTable.get(2975).equals(name)) {
        item.setAlignment(parseAlignment(value));
      } else if (StringTable.get(2976).equals(name)) {
        item.setRequired(parseFlag(value));
      }
    }
  }

  /**
   * Declares choices by id and assigns up to four of them to the theme. The four attributes on the
   * palette element only name ids, and they are looked up after all children are read, so a child
   * may define an id that the palette element names.
   */
  private static void readPaletteBlock(XmlReader parser, ThemeStyle style) throws IOException {
    String white = null, gray = null, clear = null, dark = null;
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2977).equals(name)) {
        white = value;
      } else if (StringTable.get(2978).equals(name)) {
        gray = value;
      } else if (StringTable.get(2979).equals(name)) {
        clear = value;
      } else if (StringTable.get(2980).equals(name)) {
        dark = value;
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        // Every start tag inside the palette, whatever its name, defines one Choice and stores it
        // under its id. It replaces any choice already stored with that id.
        Choice widget = new Choice();
        String id = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
          String name = parser.getAttributeName(i);
          String value = parser.getAttributeValue(i);
          if (StringTable.get(2981).equals(name)) {
            id = value;
          } else if (StringTable.get(2982).equals(name)) {
            widget.setLabel(value);
          } else if (StringTable.get(2983).equals(name)) {
            widget.setIndex(Integer.parseInt(value));
          } else if (StringTable.get(2984).equals(name)) {
            widget.setSelected(parseFlag(value));
          } else if (StringTable.get(2985).equals(name)) {
            widget.setChecked(parseFlag(value));
          } else if (StringTable.get(2986).equals(name)) {
            widget.setDefault(parseFlag(value));
          } else if (StringTable.get(2987).equals(name)) {
            // The kind attribute maps one recognized string to 4, another to 8, and any other
            // value to 1.
            if (StringTable.get(2988).equals(value)) {
              widget.setKind(4);
            } else if (StringTable.get(2989).equals(value)) {
              widget.setKind(8);
            } else {
              widget.setKind(1);
            }
          } else if (StringTable.get(2990).equals(name)) {
            parseHexColor(value, widget.getColor());
          }
        }
        objectsById.put(id, widget);
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2991).equals(tag)) {
          // Lookups go through the shared table, so they also find choices from earlier palette
          // blocks in the same parse. An id with no stored choice gives null, and that null is set
          // on the style.
          if (white != null) {
            style.setIcon(objectsById.get(white));
          }
          if (gray != null) {
            style.setStartIcon(objectsById.get(gray));
          }
          if (clear != null) {
            style.setEndIcon(objectsById.get(clear));
          }
          if (dark != null) {
            style.setBadgeIcon(objectsById.get(dark));
          }
          break;
        }
      }
    }
  }

  /**
   * Reads six attributes of a field group, with direction and alignment mapped through their parse
   * helpers, and then its pair list child.
   */
  private static void readStrokeBlock(XmlReader parser, FieldGroup config) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(2992).equals(name)) {
        config.setEnabled(parseFlag(value));
      } else if (StringTable.get(2993).equals(name)) {
        config.setVisible(parseFlag(value));
      } else if (StringTable.get(2994).equals(name)) {
        config.setRequired(parseFlag(value));
      } else if (StringTable.get(2995).equals(name)) {
        config.setMasked(parseFlag(value));
      } else if (StringTable.get(2996).equals(name)) {
        config.setDirection(parseDirection(value));
      } else if (StringTable.get(2997).equals(name)) {
        config.setAlignment(parseAlignment(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2998).equals(tag)) {
          readPairList(parser, config.getParams());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(2999).equals(tag)) {
          break;
        }
      }
    }
  }

  private static void readHeaderSection(XmlReader parser, AppModels model) throws IOException {
    // Consumes the first two start tags, normally the root and its first child, and reads three
    // text attributes from the second.
    skipToElement(parser);
    skipToElement(parser);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3000).equals(name)) {
        model.setPrimaryText(value);
      } else if (StringTable.get(3001).equals(name)) {
        model.setSecondaryText(value);
      } else if (StringTable.get(3002).equals(name)) {
        model.setTertiaryText(value);
      }
    }
  }

  /**
   * Reads the item group's six attributes, then common component data and the child list of groups
   * and entries.
   */
  private static void readStyleBlock(XmlReader parser, ItemGroup element) throws IOException {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3003).equals(name)) {
        element.setCode(value);
      } else if (StringTable.get(3004).equals(name)) {
        element.setTitle(value);
      } else if (StringTable.get(3005).equals(name)) {
        element.setActive(parseFlag(value));
      } else if (StringTable.get(3006).equals(name)) {
        element.setExpanded(parseFlag(value));
      } else if (StringTable.get(3007).equals(name)) {
        element.setSelected(parseFlag(value));
      } else if (StringTable.get(3008).equals(name)) {
        element.setDescription(value);
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3009).equals(tag)) {
          readCommonAttributes(parser, element);
        } else if (StringTable.get(3010).equals(tag)) {
          readStyleChildren(parser, element);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3011).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Writes one slot of the section's array. index runs from 1 to 8 here, so the array must hold at
   * least eight slots.
   */
  private static void readSlotAttributes(XmlReader parser, SlotModel section, int index) {
    // index 1 selects slots[0] and index 8 selects slots[7].
    Slot item = section.getSlots()[index - 1];
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3012).equals(name)) {
        item.setLevel(parseDirection(value));
        // levelSet is raised only here, whenever this attribute appears.
        item.setLevelSet(true);
      } else if (StringTable.get(3013).equals(name)) {
        item.setWidth(Integer.parseInt(value));
      } else if (StringTable.get(3014).equals(name)) {
        item.setHeight(Integer.parseInt(value));
      } else if (StringTable.get(3015).equals(name)) {
        // Alignment maps three recognized strings to 0, 1 and 2 and any other value to 3; the
        // initial 0 is always overwritten.
        int type = 0;
        if (StringTable.get(3016).equals(value)) {
          type = 0;
        } else if (StringTable.get(3017).equals(value)) {
          type = 1;
        } else if (StringTable.get(3018).equals(value)) {
          type = 2;
        } else {
          type = 3;
        }
        item.setAlignment(type);
      }
    }
  }

  /**
   * Five child kinds each append one object to the group's items, in document order.
   */
  private static void readStyleChildren(XmlReader parser, ItemGroup element) throws IOException {
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3019).equals(tag)) {
          readShapeBlock(parser, element);
        } else if (StringTable.get(3020).equals(tag)) {
          readDefaultGroupBlock(parser, element);
        } else if (StringTable.get(3021).equals(tag)) {
          readTextBlock(parser, element);
        } else if (StringTable.get(3022).equals(tag)) {
          ItemWrapper wrapper = new ItemWrapper();
          readFieldWrapper(parser, wrapper);
          element.getItems().add(wrapper);
        } else if (StringTable.get(3023).equals(tag)) {
          Attachment item = new Attachment();
          readCompactElement(parser, item);
          element.getItems().add(item);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3024).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads a NamedValue's name and value from attributes. After all attributes are read, it queues
   * the value's choice under the id if one was given. The cursor does not move.
   */
  private static void readIdentity(XmlReader parser, NamedValue value) {
    String id = null;
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String val = parser.getAttributeValue(i);
      if (StringTable.get(3025).equals(name)) {
        value.setName(val);
      } else if (StringTable.get(3026).equals(name)) {
        value.setValue(val);
      } else if (StringTable.get(3027).equals(name)) {
        id = val;
      }
    }
    if (id != null) {
      registerReference(id, value.getChoice());
    }
  }

  /**
   * Builds a CompositeConfig from a name attribute and up to five child kinds and appends it to
   * the group after its closing tag. Each sub-configuration gets the group as parent before it is
   * read.
   */
  private static void readShapeBlock(XmlReader parser, ItemGroup element) throws IOException {
    CompositeConfig description = new CompositeConfig();
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3028).equals(name)) {
        description.setName(value);
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3029).equals(tag)) {
          readIdentity(parser, description.getNamedValue());
        } else if (StringTable.get(3030).equals(tag)) {
          description.getTransactionConfig().setParent(element);
          readFormatBlock(parser, description.getTransactionConfig());
        } else if (StringTable.get(3031).equals(tag)) {
          description.getDeviceConfig().setParent(element);
          readSelectorBlock(parser, description.getDeviceConfig());
        } else if (StringTable.get(3032).equals(tag)) {
          description.getDefaultTemplate().setParent(element);
          readDrawBody(parser, description.getDefaultTemplate());
        } else if (StringTable.get(3033).equals(tag)) {
          // The extended flag is set when this child appears, even if the child is empty.
          description.setExtended(true);
          description.getExtendedConfig().setParent(element);
          readGroupBlock(parser, description.getExtendedConfig());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3034).equals(tag)) {
          break;
        }
      }
    }
    element.getItems().add(description);
  }

  private static void readKeyBlock(XmlReader parser, Header header) throws IOException {
    // The header is read as a plain component: one flag attribute, then its first child as common
    // data.
    readComponentElement(parser, header);
  }

  /**
   * Builds an AccountContent from an identity child and a content pair list child and appends it
   * after the closing tag, even when the element is empty.
   */
  private static void readTextBlock(XmlReader parser, ItemGroup element) throws IOException {
    AccountContent label = new AccountContent();
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3035).equals(tag)) {
          readIdentity(parser, label.getNamedValue());
        } else if (StringTable.get(3036).equals(tag)) {
          readPairList(parser, label.getContent());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3037).equals(tag)) {
          break;
        }
      }
    }
    element.getItems().add(label);
  }

  private static void readValueBlock(XmlReader parser, Session session) throws IOException {
    // Advances one tag and reads it as the session settings pair list, so the settings must be the
    // first child.
    parser.nextTag();
    readPairList(parser, session.getSettings());
  }

  /**
   * Builds a DefaultGroup from a name attribute and up to four child kinds and appends it after
   * its closing tag. Each sub-configuration gets the group as parent before it is read.
   */
  private static void readDefaultGroupBlock(XmlReader parser, ItemGroup element) throws IOException {
    DefaultGroup group = new DefaultGroup();
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3038).equals(name)) {
        group.setName(value);
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3039).equals(tag)) {
          readIdentity(parser, group.getNamedValue());
        } else if (StringTable.get(3040).equals(tag)) {
          group.getDefaultConfig().setParent(element);
          readFillBlock(parser, group.getDefaultConfig());
        } else if (StringTable.get(3041).equals(tag)) {
          group.getDefaultTemplate().setParent(element);
          readDrawBody(parser, group.getDefaultTemplate());
        } else if (StringTable.get(3042).equals(tag)) {
          group.getExtendedConfig().setParent(element);
          group.setExtended(true);
          readGroupBlock(parser, group.getExtendedConfig());
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3043).equals(tag)) {
          break;
        }
      }
    }
    element.getItems().add(group);
  }

  private static void readAttrBlock(XmlReader parser, Session session) throws IOException {
    // Marks the session expanded before anything else, so the flag is set even when the element
    // has no attributes or children.
    session.setExpanded(true);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3044).equals(name)) {
        session.setEnabled(parseFlag(value));
      }
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3045).equals(tag)) {
          readCommonAttributes(parser, session);
        } else if (StringTable.get(3046).equals(tag)) {
          readValueBlock(parser, session);
        } else if (StringTable.get(3047).equals(tag)) {
          readTargetBlockItems(parser, session);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3048).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Reads the account list binding: common component data and group content children until the
   * closing name.
   */
  private static void readSectionBlock(XmlReader parser, ListBinding container) throws IOException {
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3049).equals(tag)) {
          readCommonAttributes(parser, container);
        } else if (StringTable.get(3050).equals(tag)) {
          readGroupContent(parser, container);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3051).equals(tag)) {
          break;
        }
      }
    }
  }

  private static void readTargetBlockItems(XmlReader parser, Session session) throws IOException {
    // The title comes from a namespace-less attribute lookup and is set only when that attribute
    // exists. Children of two kinds then append a ReaderConfig or a TerminalConfig to the session.
    String modeAttr = parser.getAttributeValue(null, StringTable.get(3052));
    if (modeAttr != null) {
      session.setTitle(modeAttr);
    }
    for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3053).equals(tag)) {
          readLayoutBlock(parser, session);
        }
        if (StringTable.get(3054).equals(tag)) {
          readTargetBlock(parser, session);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3055).equals(tag)) {
          break;
        }
      }
    }
  }

  /**
   * Builds a SlotModel owned by the container from four attributes and three child kinds, and
   * appends it after its closing tag.
   */
  private static void readBlockContent(XmlReader parser, ListBinding container) throws IOException {
    SlotModel section = new SlotModel();
    section.setParent(container);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3056).equals(name)) {
        section.setLabel(value);
      } else if (StringTable.get(3057).equals(name)) {
        // Presence of a code sets enabled; the code itself goes through Integer.parseInt.
        section.setEnabled(true);
        section.setCode(Integer.parseInt(value));
      } else if (StringTable.get(3058).equals(name)) {
        section.setPinned(parseFlag(value));
      } else if (StringTable.get(3059).equals(name)) {
        // parseStyleKind turns the priority text into 2, 0 or, for any other value, 1.
        section.setPriority(parseStyleKind(value));
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3060).equals(tag)) {
          readSectionDetails(parser, section);
        } else if (StringTable.get(3061).equals(tag)) {
          readFieldAttributes(parser, section.getDefaults());
        } else if (StringTable.get(3062).equals(tag)) {
          readCommonAttributes(parser, section);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3063).equals(tag)) {
          break;
        }
      }
    }
    container.getItems().add(section);
  }

  /**
   * Builds a TerminalConfig owned by the session from a title and an icon path, then reads common
   * data and its primary, secondary and fallback targets. It is appended after its closing tag.
   */
  private static void readTargetBlock(XmlReader parser, Session session) throws IOException {
    TerminalConfig binding = new TerminalConfig();
    binding.setParent(session);
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (StringTable.get(3064).equals(name)) {
        binding.setTitle(value);
      } else if (StringTable.get(3065).equals(name)) {
        binding.setIconPath(value);
      }
    }
    if (!parser.isEmptyElementTag()) for (;;) {
      parser.nextTag();
      int event = parser.getEventType();
      if (event == START_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3066).equals(tag)) {
          readCommonAttributes(parser, binding);
        } else if (StringTable.get(3067).equals(tag)) {
          readEntryList(parser, binding);
        } else if (StringTable.get(3068).equals(tag)) {
          readPageList(parser, binding);
        } else if (StringTable.get(3069).equals(tag)) {
          readSubPageList(parser, binding);
        }
      }
      if (event == END_TAG) {
        String tag = parser.getName();
        if (StringTable.get(3070).equals(tag)) {
          break;
        }
      }
    }
    session.getItems().add(binding);
  }
}
