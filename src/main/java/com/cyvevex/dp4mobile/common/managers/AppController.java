/*
 * Routes each tap on the shown screen to a stack of flow controllers, or starts a flow from the
 * home menu when the stack is empty. A controller comes in through pushController, which also
 * resets the remembered event. The top of the deque answers, and in this class only reset empties
 * it. askingStep captures the top controller and its current event so that a later, asynchronous
 * answer, such as a fingerprint prompt's, can replay that step. Startup must call initialize and
 * then setHost before anything that draws, and openNotification consumes the pending push exactly
 * once.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.controllers.AbstractController;
import com.cyvevex.dp4mobile.common.managers.controllers.ApprovalFlow;
import com.cyvevex.dp4mobile.common.managers.controllers.ActivationStateImpl;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.managers.controllers.FormOperation;
import com.cyvevex.dp4mobile.common.managers.controllers.NameChangeController;
import com.cyvevex.dp4mobile.common.managers.controllers.PinChangeController;
import com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelController;
import com.cyvevex.dp4mobile.common.managers.controllers.TransactionController2;
import com.cyvevex.dp4mobile.common.managers.controllers.TransactionController;
import com.cyvevex.dp4mobile.common.managers.controllers2.NoticeTask;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import java.util.ArrayDeque;
import java.util.Deque;

import platform.core.ui.flow.host.ControllerHost;

/**
 * The app's navigation core: the one instance that the controllers and tasks reach through
 * getInstance(). It knows the host that shows the screens and the controllers running on it (the
 * last one pushed answers the taps), and opens the home menu.
 */
public class AppController implements View.OnClickListener {
    /**
     * Set by initialize, so getInstance returns null before that call; calling initialize again
     * replaces the instance and starts a new, empty controller stack.
     */
    private static AppController instance;

    private ControllerHost host;
    /**
     * push adds on top and peek reads the top, so the newest flow is the one that answers; the
     * field is package-visible, so classes in this package can reach the stack directly.
     */
    final Deque<AbstractController> controllers = new ArrayDeque<>();
    /**
     * Zero until setServerTime is first called.
     */
    private long serverTime;
    private Notifier notifier;
    /** The tap that the running controller handles now; -1 while a flow starts (proceed). */
    private int event = -1;

    /** Told the value that the server gave for a handled push notification. */
    public interface Notifier {
        void updateToken(String token);
    }

    public static void initialize() {
        instance = new AppController();
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * Loads the accounts from the account store; at the app's start (check) also checks them
     * (processAccounts drops the ones not activated, pending, disabled or unreadable) and renews
     * their push registration.
     */
    public void loadAccounts(boolean check) throws ControllerException {
        // The restore runs in both cases, and first, so processAccounts and the push refresh work
        // on the restored accounts.
        BackupManager.getInstance().restore();
        if (check) {
            BackupManager.getInstance().processAccounts();
            NotificationManager2.refreshIfNeeded();
        }
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public ControllerHost getHost() {
        return host;
    }

    public void setHost(ControllerHost host) {
        this.host = host;
    }

    /** The state number of the screen shown now (0 before any). */
    public int getState() {
        // The null check lets callers ask for the state before setHost has run.
        return host == null ? 0 : host.getState();
    }

    /** The user of the account that the flow acts on (AppContext's current account), or null. */
    public String getUserId() {
        AccountEntry account = AppContext.getInstance().getCurrentAccount();
        return account == null ? null : account.getUserId();
    }

    /** The language that the server answers in. */
    public String getLocale() {
        // Only the language part of the default locale is returned, for example "en" for English
        // (United Kingdom); the country is dropped.
        return Locale.getDefault().getLanguage();
    }

    /** The server's time (milliseconds since 1970) of the last reply that carried it. */
    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /** Shows the home menu: the catalog's operations and the app's own. */
    public void openHome() {
        // Assumes setHost has run: with a null host this throws NullPointerException.
        host.show(ScreenFactory.createHome());
    }

    /** The app was opened by a link (FeatureFlags.isLaunchedExternally). */
    public void setExternalLaunch(boolean external) {
        FeatureFlags.setLaunchedExternally(external);
    }

    /** The controller now answers the host's taps and back, until exitToMenu releases it. */
    public void pushController(AbstractController controller) {
        controllers.push(controller);
        // A new controller starts at its proceed step, so the previous controller's tap must not
        // be replayed for it by askingStep.
        event = -1;
    }

    /**
     * The step of the running flow that asks the user now (the tap it handles, or its start), to be
     * taken again with the answer: the flow runs again, from where it asked.
     */
    public Runnable askingStep() {
        // The flow and its event are captured now, not when the runnable runs, because by then the
        // stack top or the event may have changed.
        AbstractController flow = getCurrentController();
        int step = event;
        return () -> {
            // If another flow took the top in the meantime, or reset emptied the stack, the
            // captured flow is pushed back so it answers again; pushController clears event, which
            // is why event is set after it.
            if (getCurrentController() != flow) {
                pushController(flow);
            }
            event = step;
            // Example: event -1, captured right after pushController, reruns proceed; event 7
            // reruns onEvent(7).
            if (step < 0) {
                flow.proceed();
            } else {
                flow.onEvent(step);
            }
        };
    }

    /** Set while the screen is drawn again after a task reported an error. */
    public boolean suppressRefresh;

    /** The push notification that opened the app (PushNotificationManager.onPushIntent), until openNotification starts its flow. */
    public NotificationModel notification;

    /**
     * A task starts its work: the host shows its progress. (The controllers' onProgress takes the
     * answers of the user and of the SDK, which a task's start is not: a data entry would end there.)
     */
    public void start() {
        if (host != null) {
            // Skipped while no host is attached, so a task started before setHost shows no
            // progress.
            host.setProgress(0);
        }
    }

    /** Draws the home menu again when no flow runs; a running flow keeps its screen. */
    public void refresh() {
        // Both checks are needed: a flow on the stack owns the screen, and openHome would throw
        // without a host.
        if (getCurrentController() == null && host != null) {
            openHome();
        }
    }

    /** Ends the running flows: back to the home menu. */
    public void reset() {
        // The controllers are dropped without being told, and the next tap goes to the home-menu
        // dispatch in handleAction.
        controllers.clear();
        openHome();
    }

    /**
     * The server has finished the device's setup: the flows end on the home menu, over which the
     * server's notice for the layout's panel shows, when the catalog's layout has one.
     */
    public void completeSetup() {
        // The order matters: reset empties the stack first, so a flow that openNotification starts
        // sits alone on top of the home menu.
        reset();
        openNotification();
        // A panel index below zero skips the notice task; 0 or more starts it with the current
        // host.
        if (SessionHolder.getSession().getContext().getPanelIndex() >= 0) {
            new NoticeTask(host).start(NoticeTask.class.getName(), null, null);
        }
    }

    /**
     * Over the home menu, the flow that the opening push's action names in the catalog's session,
     * on the push's account (NotificationManager2 made it current): a reader's transactions from
     * the server, or a terminal's secure message, which the server keeps under the push's
     * challenge key (server mode, pushed and started as UriLaunchManager.startSelectedOperation
     * starts a link's). An unknown action or no push leaves the home menu.
     */
    public void openNotification() {
        // The field is cleared before the search, so the same push is never opened twice, even
        // when nothing matches or proceed throws.
        NotificationModel opened = notification;
        notification = null;
        if (opened == null) {
            return;
        }
        for (ErrorMessages item : SessionHolder.getInstance().getUiModel().getItems()) {
            // Readers are matched by name against the push's transaction action id, and terminals
            // by title against its secure-channel action id; the first match in item order wins
            // and ends the search.
            if (item instanceof ReaderConfig && ((ReaderConfig) item).getName().equals(opened.getTdsActionId())) {
                TransactionController2 transactions = new TransactionController2((ReaderConfig) item, host);
                // Pushed before proceed, so the controller is already on top and receives taps
                // while it runs.
                pushController(transactions);
                transactions.proceed();
                return;
            } else if (item instanceof TerminalConfig && ((TerminalConfig) item).getTitle().equals(opened.getSecureChannelActionId())) {
                // Server mode, the push's challenge key and its action id are all set before
                // proceed, so they are in place when the flow starts.
                SecureChannelController channel = new SecureChannelController(host, (TerminalConfig) item);
                pushController(channel);
                channel.setServerMode();
                channel.setChallenge(opened.getChallengeKey());
                channel.setActionId(opened.getSecureChannelActionId());
                channel.proceed();
                return;
            }
        }
    }

    /** The controller that answers the host, or null on the home menu. */
    public AbstractController getCurrentController() {
        return controllers.peek();
    }

    /**
     * A tap on a button or menu entry of the screen shown, by its code: the running controller
     * takes it; on the home menu it starts the entry's flow.
     */
    public void handleAction(int code) {
        // While a flow runs, every code goes to it, including codes that would start another flow
        // on the home menu.
        AbstractController current = getCurrentController();
        if (current != null) {
            // Recorded before onEvent, so askingStep can capture this tap if it is called during
            // the event.
            event = code;
            current.onEvent(code);
        } else if (code >= ScreenFactory.SLOT && code < ScreenFactory.SLOT + 1000) {
            // Slot codes start a signing flow: SLOT+n, with n from 0 to 999, opens slot n, so
            // SLOT+2 gives index 2.
            TransactionController sign = new TransactionController(host, code - ScreenFactory.SLOT);
            pushController(sign);
            sign.proceed();
        } else if (code == ScreenFactory.CHANGE_PIN) {
            // The branches are tested in order, so when code ranges overlap, the earlier branch
            // wins.
            PinChangeController change = new PinChangeController(host);
            pushController(change);
            change.proceed();
        } else if (code == ScreenFactory.RESPONSE_CODE) {
            ApprovalFlow approval = new ApprovalFlow(host);
            pushController(approval);
            approval.proceed();
        } else if (code >= ScreenFactory.OPERATION && code - ScreenFactory.OPERATION < operations().size()) {
            // OPERATION+k opens entry k of operations() only when k is below the list size; a
            // larger k falls through to the later branches.
            GroupEntry operation = operations().get(code - ScreenFactory.OPERATION);
            // A DefaultGroup entry gets a form flow, and any other entry gets an activation flow.
            DataEntryController entry = operation instanceof DefaultGroup ? new FormOperation(host) : new ActivationStateImpl(host);
            // selectedItem is set before the flow is pushed and started, so the flow has its entry
            // from the first step.
            entry.selectedItem = operation;
            pushController(entry);
            entry.proceed();
        } else if (code >= ScreenFactory.NOTE && code < ScreenFactory.ATTACHMENT + 1000) {
            // A note or attachment of the catalog's item group: the data entry's dispatcher for that list opens it.
            try {
                // This FormOperation is never pushed: it only dispatches the selection, and a
                // failure is shown through host.showError instead of reaching the caller.
                new FormOperation(host).handleSelection(code);
            } catch (ControllerException e) {
                host.showError(MessageFactory.fromException(e));
            }
        } else if (code == ScreenFactory.HOME) {
            openHome();
        } else if (code == ScreenFactory.RENAME_ACCOUNT) {
            NameChangeController rename = new NameChangeController(host);
            pushController(rename);
            rename.proceed();
        } else if (code == ScreenFactory.TRANSACTIONS) {
            // The server's transactions for the catalog's (first) reader.
            for (Object item : EncryptedResourceManager.getActiveCatalog().getAccountModel().getItems()) {
                // Only the first ReaderConfig in the account model starts a flow; with none, the
                // tap does nothing.
                if (item instanceof ReaderConfig) {
                    TransactionController2 transactions = new TransactionController2((ReaderConfig) item, host);
                    pushController(transactions);
                    transactions.proceed();
                    break;
                }
            }
        } else if (code == ScreenFactory.SCAN) {
            // A secure-channel message for the catalog's (first) terminal.
            for (Object item : EncryptedResourceManager.getActiveCatalog().getAccountModel().getItems()) {
                // Only the first TerminalConfig starts a scan; with none, the tap does nothing.
                if (item instanceof TerminalConfig) {
                    SecureChannelController scan = new SecureChannelController(host, (TerminalConfig) item);
                    pushController(scan);
                    scan.proceed();
                    break;
                }
            }
        }
    }

    /**
     * Read from the active catalog on every call, so it follows a catalog replaced with
     * setActiveCatalog; it throws when no catalog is installed yet.
     */
    private static java.util.List<GroupEntry> operations() {
        return EncryptedResourceManager.getActiveCatalog().getItemGroup().getSlotItems();
    }

    @Override
    public void onClick(View view) {
        // Every clickable view must carry an Integer tag holding its action code: a missing tag
        // unboxes null and throws NullPointerException, and a tag of another type throws
        // ClassCastException.
        handleAction((Integer) view.getTag());
    }

    /** Opens the request's address (a reply to the app that launched this one). */
    public void handleRequest(RequestParams params) throws ControllerException {
        // Resolved through the application's current activity; the URL is parsed exactly as the
        // request gives it.
        DPMobileApplication.getCurrentActivity()
                .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params.getUrl())));
    }

    /** A task had nothing to show: the home menu again, once no flow runs. */
    public void closeDialog() {
        refresh();
    }
}
