/*
 * Holds one card's display and behaviour state as plain mutable fields, and registers a fixed set
 * of string entries through methods inherited from ErrorMessages. The constructor gives every
 * field a default and builds each nested object and the item list. None of those has a setter, so
 * their getters never return null and hand out the card's own instances for in-place edits. A few
 * accessors read existing state under other names, so one setter can change several answers.
 */
package com.cyvevex.dp4mobile.common.models.activation.card;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.timer.TimerModel;
import com.cyvevex.dp4mobile.common.models.activation.transform.AffineTransform;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class CardModel extends ErrorMessages {

    /**
     * title gets a string-table default in the constructor; subtitle is never assigned there, so
     * it stays null until setSubtitle runs.
     */
    private String title;
    private String subtitle;

    /**
     * expanded is not set by the constructor and so starts false, like the other flags.
     */
    private boolean expanded;
    private boolean highlighted;

    private boolean animated;
    private boolean hidden;
    private boolean loaded;

    private boolean sticky;
    private boolean closed;
    private boolean ready;
    private boolean dimmed;

    /**
     * Starts at 1; setColumns stores any int, including zero or a negative value, with no check.
     */
    private int columns;

    private LayoutSettings layout;

    /**
     * Backs both getProgress and getPinCache, which return this same TimerModel.
     */
    private TimerModel progress;

    private AffineTransform chart;

    private String caption;

    /**
     * Created once in the constructor and never reassigned, so getItems always returns the same
     * list.
     */
    private List<RequestParams> items;

    private ThemeStyle theme;

    private StatusView badge;

    private EmptyView placeholder;

    /**
     * There is no explicit super call, so the no-argument ErrorMessages constructor runs first;
     * the add* registrations below run only after every field has its default.
     */
    public CardModel() {

        this.highlighted = false;
        this.dimmed = false;
        // animated is the only flag that starts true.
        this.animated = true;
        this.sticky = false;
        this.columns = 1;

        // Goes through setTitle rather than the field, so anything added to setTitle also applies
        // to the default title.
        setTitle(StringTable.get(805));

        loaded = false;
        ready = false;
        closed = false;

        this.layout = new LayoutSettings();

        caption = null;

        this.items = new ArrayList<RequestParams>();

        this.theme = new ThemeStyle();

        this.placeholder = new EmptyView();

        this.progress = new TimerModel();

        this.chart = new AffineTransform();

        this.badge = new StatusView();

        this.hidden = false;

        addField(StringTable.get(806), StringTable.get(807));
        addNestedField(StringTable.get(808), StringTable.get(809), StringTable.get(810));
        // Each addPair reads both of its arguments from one table index.
        addPair(StringTable.get(811), StringTable.get(811));
        addPair(StringTable.get(812), StringTable.get(812));
        addPair(StringTable.get(813), StringTable.get(813));
        addPair(StringTable.get(814), StringTable.get(814));
        addPair(StringTable.get(815), StringTable.get(815));

        // Every addAttribute call below pairs an even table index with the odd index right after
        // it, from 816 through 873.
        addAttribute(StringTable.get(816), StringTable.get(817));
        addAttribute(StringTable.get(818), StringTable.get(819));
        addAttribute(StringTable.get(820), StringTable.get(821));
        addAttribute(StringTable.get(822), StringTable.get(823));
        addAttribute(StringTable.get(824), StringTable.get(825));
        addAttribute(StringTable.get(826), StringTable.get(827));
        addAttribute(StringTable.get(828), StringTable.get(829));
        addAttribute(StringTable.get(830), StringTable.get(831));
        addAttribute(StringTable.get(832), StringTable.get(833));
        addAttribute(StringTable.get(834), StringTable.get(835));
        addAttribute(StringTable.get(836), StringTable.get(837));
        addAttribute(StringTable.get(838), StringTable.get(839));
        addAttribute(StringTable.get(840), StringTable.get(841));
        addAttribute(StringTable.get(842), StringTable.get(843));
        addAttribute(StringTable.get(844), StringTable.get(845));
        addAttribute(StringTable.get(846), StringTable.get(847));
        addAttribute(StringTable.get(848), StringTable.get(849));
        addAttribute(StringTable.get(850), StringTable.get(851));
        addAttribute(StringTable.get(852), StringTable.get(853));
        addAttribute(StringTable.get(854), StringTable.get(855));
        addAttribute(StringTable.get(856), StringTable.get(857));
        addAttribute(StringTable.get(858), StringTable.get(859));
        addAttribute(StringTable.get(860), StringTable.get(861));
        addAttribute(StringTable.get(862), StringTable.get(863));
        addAttribute(StringTable.get(864), StringTable.get(865));
        addAttribute(StringTable.get(866), StringTable.get(867));
        addAttribute(StringTable.get(868), StringTable.get(869));
        addAttribute(StringTable.get(870), StringTable.get(871));
        addAttribute(StringTable.get(872), StringTable.get(873));

    }

    /**
     * Returns the same object as getPinCache, so an edit made through either accessor is visible
     * through the other.
     */
    public TimerModel getProgress() {
        return progress;
    }

    public LayoutSettings getLayout() {
        return layout;
    }

    public ThemeStyle getTheme() {
        return theme;
    }

    public int getColumns() {
        return columns;
    }

    public AffineTransform getChart() {
        return chart;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * This flag also decides isLegacyBackupSupported, which returns it.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * This flag also decides isBiometricEnabled, which returns it.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    /**
     * Returns the live list, not a copy; adding or removing items here changes the card.
     */
    public List<RequestParams> getItems() {
        return items;
    }

    /**
     * Named for the status view, but returns the badge field built in the constructor.
     */
    public StatusView getStatusView() {
        return badge;
    }

    public EmptyView getPlaceholder() {
        return placeholder;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** The PIN cache's settings (the card's timer block). */
    public TimerModel getPinCache() {
        return progress;
    }

    /**
     * Backups made under the older keys, and those of the earlier version, are read too: the
     * card's flag s2782 (inferred: the one card flag of the configuration that nothing else reads).
     */
    public boolean isLegacyBackupSupported() {
        // Starts false, because the constructor clears closed, and changes only through setClosed.
        return isClosed();
    }

    /**
     * The key material of the default credential, hex: the template that an account not yet
     * activated reads its PIN rules from (the app's static properties); no fallback is shipped.
     */
    public String getDefaultCredential() {
        // Looks the key up on every call and keeps no cached copy here, so a property changed
        // later is seen on the next call.
        return com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties.getProperty("defaultCredential");
    }

    /**
     * Always returns null, whatever the card's state.
     */
    public String getFallbackCredential() {
        return null;
    }

    /** A biometric unlock is offered: the card's ready flag, as the session's current view tells. */
    public boolean isBiometricEnabled() {
        // False for a new card, since ready starts false; only setReady changes it.
        return isReady();
    }
}
