/*
 * Feeds XmlModelParser.parseModel small XML documents written with string-table tag and attribute
 * names, and checks the models it builds. parse wraps sections in a root element with a header
 * element, and listItems wraps items in the account list section and returns the account model's
 * items. PALETTE supplies colour choices named "red" and "blue" with the hex values FF0000 and
 * 0000FF, plus a theme value of 102030. Tests cover attribute mapping, colour references resolved
 * wherever the palette sits, flag and enumeration values, request bodies, text lookup fallback,
 * and the exceptions for malformed input.
 */
package com.cyvevex.dp4mobile.common.models.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.account.ColorItem;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.ItemGroup;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.activation.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlModelParserTest {
    /** The palette of the card section: red and blue, the last choice closing the palette. */
    private static final String PALETTE = "<s2913><s2763 s2936=\"theme\" s2937=\"102030\"><s2938 s2977=\"red\">"
            + "<c s2981=\"red\" s2982=\"Red\" s2990=\"FF0000\"/><s2991 s2981=\"blue\" s2990=\"0000FF\"/></s2938>"
            + "<s2944/></s2763><s2766/></s2913>";

    /**
     * Encodes the document as UTF-8 before parsing; any parse failure reaches the caller as
     * ControllerException.
     */
    static AppModels parse(String sections) throws ControllerException {
        String xml = "<s2915><h s3000=\"name\" s3001=\"2\" s3002=\"en\"/>" + sections + "</s2915>";
        return XmlModelParser.parseModel(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Items are placed inside the list section together with its closing child elements; the
     * parsed account model's items come back in document order.
     */
    private static List<Object> listItems(String items) throws ControllerException {
        return parse("<s2910><s3050>" + items + "<s2692/></s3050><s3051/></s2910>").getAccountModel().getItems();
    }

    /**
     * Checks the three components one by one, so a failure shows which channel differs.
     */
    private static void assertColor(int red, int green, int blue, Color2 color) {
        assertEquals(red, color.getRed());
        assertEquals(green, color.getGreen());
        assertEquals(blue, color.getBlue());
    }

    @Test
    public void twoItemsInTheItemGroupAndTheSessionKeepTheirAttributesAndColours() throws Exception {
        AppModels model = parse("<s2909 s3003=\"ops\" s3004=\"Operations\" s3005=\"s2833\"><s3010>"
                + "<s3020 s3038=\"first\"><s3039 s3025=\"First\" s3026=\"one\" s3027=\"red\"/><s3043/></s3020>"
                + "<s3019 s3028=\"second\"><s3029 s3025=\"Second\" s3026=\"two\" s3027=\"blue\"/><s3034/></s3019>"
                + "<s3024/></s3010><s3011/></s2909>"
                + "<s2911 s3044=\"s2833\"><s3047 s3052=\"online\">"
                + "<s3053 s2803=\"reader\" s2804=\"4\" s2805=\"8\" s2808=\"s2833\"/>"
                + "<s3054 s3064=\"terminal\" s3065=\"Label\"><s3066 s2850=\"texts\"><s2856>"
                + "<s2877 s2864=\"send\" s2868=\"Send\" s2869=\"icon\" s2871=\"blue\"/></s2856><s2859/></s3066><s3070/></s3054>"
                + "<s3055/></s3047><s3048/></s2911>" + PALETTE);

        ItemGroup group = model.getItemGroup();
        assertEquals("Operations", group.getTitle());
        assertTrue(group.isActive());
        // Group items keep document order, and the element type decides the class: the first
        // element yields a DefaultGroup, the second a CompositeConfig.
        DefaultGroup first = (DefaultGroup) group.getItems().get(0);
        CompositeConfig second = (CompositeConfig) group.getItems().get(1);
        assertEquals(2, group.getSlotItems().size());
        assertEquals("first", first.getName());
        assertEquals("one", first.getNamedValue().getValue());
        // The reference "red" resolves to the palette choice with hex FF0000, giving 255, 0, 0
        // together with the label "Red".
        assertColor(255, 0, 0, first.getNamedValue().getChoice().getColor());
        assertEquals("Red", first.getNamedValue().getChoice().getLabel());
        assertEquals("second", second.getName());
        assertEquals("Second", second.getNamedValue().getName());
        // "blue" declares no label, so only its colour 0000FF, giving 0, 0, 255, is checked.
        assertColor(0, 0, 255, second.getNamedValue().getChoice().getColor());

        Session session = model.getUiModel();
        assertTrue(session.isEnabled());
        assertEquals("online", session.getTitle());
        ReaderConfig reader = (ReaderConfig) session.getItems().get(0);
        TerminalConfig terminal = (TerminalConfig) session.getItems().get(1);
        assertEquals(2, session.getItems().size());
        assertEquals("reader", reader.getName());
        assertEquals(4, reader.getIndex());
        assertEquals(8, reader.getLimit());
        // The hidden, active and enabled flags all come from attributes whose value is s2833.
        assertTrue(reader.isHidden());
        assertEquals("terminal", terminal.getTitle());
        assertEquals("Label", terminal.getIconPath());
        assertEquals("texts", terminal.getId());
        assertEquals("Send", terminal.getMessage("send").getText());
        assertEquals("icon", terminal.getLink("send").getIcon());
        assertColor(0, 0, 255, terminal.getLink("send").getChoice().getColor());
        // The theme's six hex digits 102030 split into the pairs 0x10, 0x20 and 0x30 for the
        // border colour.
        assertColor(0x10, 0x20, 0x30, model.getConfigModel().getTheme().getBorderColor());
    }

    @Test
    public void flagsAreTrueOnlyForTheTrueValue() throws Exception {
        // Only the value s2833 sets the flag; the literal text "true" leaves it false.
        List<Object> items = listItems("<s2686 s3058=\"s2833\"/><s2686 s3058=\"true\"/>");
        assertTrue(((SlotModel) items.get(0)).isPinned());
        assertFalse(((SlotModel) items.get(1)).isPinned());
    }

    @Test
    public void alignmentsDirectionsAndKindsMapTheirValues() throws Exception {
        List<Object> items = listItems("<s2688 s2705=\"s2847\"/><s2688 s2705=\"s2848\"/><s2688 s2705=\"other\"/>"
                + "<s2686 s3059=\"s2827\"><s3060 s2671=\"s2860\"><s2676 s3015=\"s3017\" s3012=\"s2861\"/><s2682/></s3060>"
                + "<s3063/></s2686><s2686 s3059=\"s2828\"/><s2686 s3059=\"other\"/>");
        // Level maps s2847 to 0 and s2848 to 1, and any other value to 2.
        assertEquals(0, ((TerminalConfig) items.get(0)).getLevel());
        assertEquals(1, ((TerminalConfig) items.get(1)).getLevel());
        assertEquals(2, ((TerminalConfig) items.get(2)).getLevel());
        SlotModel slot = (SlotModel) items.get(3);
        assertEquals(2, slot.getPriority());
        // The nested element fills the slot array: slot 0 gets level 1, and slot 2 gets level 0
        // with isLevelSet true and alignment 1.
        assertEquals(1, slot.getSlots()[0].getLevel());
        assertEquals(0, slot.getSlots()[2].getLevel());
        assertTrue(slot.getSlots()[2].isLevelSet());
        assertEquals(1, slot.getSlots()[2].getAlignment());
        // Priority maps s2827 to 2, s2828 to 0, and any other value to 1.
        assertEquals(0, ((SlotModel) items.get(4)).getPriority());
        assertEquals(1, ((SlotModel) items.get(5)).getPriority());
    }

    @Test
    public void coloursReadHexAndAlpha() throws Exception {
        // The alpha attribute is hex too: "80" gives 128, just as the middle pair of FF8000 gives
        // green 128.
        ColorItem color = (ColorItem) listItems("<s2689 s2712=\"FF8000\" s2713=\"80\"/>").get(0);
        assertColor(255, 128, 0, color.getColor());
        assertEquals(128, color.getColor().getAlpha());
        try {
            // Four hex digits are too short for the six-digit colour; the resulting
            // StringIndexOutOfBoundsException is wrapped in ControllerException.
            listItems("<s2689 s2712=\"FF80\"/>");
            fail();
        } catch (ControllerException e) {
            assertTrue(e.getCause() instanceof StringIndexOutOfBoundsException);
        }
    }

    @Test
    public void referencesResolveToPaletteChoicesDeclaredAnywhere() throws Exception {
        // The reference comes before PALETTE in the document and still resolves to blue, so
        // references are resolved after the whole document is read.
        AppModels model = parse("<s2907 s2744=\"blue\"/>" + PALETTE + "<s2908><s2859 s2850=\"id\">"
                + "<s2852 s2865=\"Name\" s2870=\"open\" s2871=\"missing\"/></s2859></s2908>");
        assertColor(0, 0, 255, model.getSecureForm().getOptions().getColor());
        assertEquals("Red", model.getConfigModel().getTheme().getIcon().getLabel());
        assertEquals("open", model.getHeader().getNamedValue().getValue());
        // An unknown reference yields a choice whose label is null rather than a null choice.
        assertNull(model.getHeader().getNamedValue().getChoice().getLabel());
    }

    @Test
    public void pairListsBuildJsonOrKeyValueBodies() throws Exception {
        ReaderConfig json = (ReaderConfig) listItems("<s2687><s2811><p s2841=\"op=sync\" s2840=\"q\" s2842=\"s2843\">"
                + "<a s2845=\"a\" s2840=\"1\"/><s2846 s2845=\"b\" s2840=\"2\"/></p><s2815/></s2811></s2687>").get(0);
        // With s2842 set to s2843, the pairs become a JSON object in document order; the query and
        // value attributes are kept alongside it.
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", json.getPrimary().getBody());
        assertEquals("op=sync", json.getPrimary().getQuery());
        assertEquals("q", json.getPrimary().getValue());
        ReaderConfig pairs = (ReaderConfig) listItems("<s2687><s2811><p s2842=\"s2844\">"
                + "<a s2845=\"a\" s2840=\"1\"/><s2846 s2845=\"b\" s2840=\"2\"/></p><s2815/></s2811></s2687>").get(0);
        // With s2844, the same pairs become key=value parts joined by "&".
        assertEquals("a=1&b=2", pairs.getPrimary().getBody());
    }

    @Test
    public void textsFallBackToTheParentThenTheCard() throws Exception {
        AppModels model = parse("<s2910><s3049><s2853><s2880 s2864=\"k\" s2865=\"List\"/></s2853><s2859/></s3049>"
                + "<s3050><s2687/><s2692/></s3050><s3051/></s2910>"
                + "<s2913><s2761><s2855><s2878 s2864=\"c\" s2865=\"Card\"/></s2855><s2859/></s2761><s2766/></s2913>");
        ReaderConfig reader = (ReaderConfig) model.getAccountModel().getItems().get(0);
        // The reader declares no texts of its own, so "k" is found in the list section's texts and
        // "c" in the card section's.
        assertEquals("List", reader.getMessage("k").getText());
        assertEquals("Card", reader.getMessage("c").getText());
        // A key defined nowhere yields null rather than an exception.
        assertNull(reader.getMessage("none"));
    }

    @Test
    public void malformedElementsFailWithTheParsersException() {
        try {
            listItems("<s2686 s3057=\"six\"/>");
            fail();
        } catch (ControllerException e) {
            // A non-numeric value gives a ControllerException whose message starts with s2916 and
            // whose cause is exactly NumberFormatException.
            assertTrue(e.getMessage().startsWith("s2916"));
            assertSame(NumberFormatException.class, e.getCause().getClass());
        }
        try {
            parse("<s2906>");
            fail();
        } catch (ControllerException e) {
            // An unclosed element fails with an IOException as the cause.
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
