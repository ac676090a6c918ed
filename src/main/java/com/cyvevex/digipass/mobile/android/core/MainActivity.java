/*
 * Runs the whole app in one Activity. onCreate builds an empty vertical root, registers the host
 * with AppController and shows the splash. It then posts either the home menu followed by the
 * opening push's flow, or a server settings check, to run after the first layout. Controllers
 * change the screen only through the host object: show rebuilds the root from a Screen's elements
 * via render, and showMessage puts dialogs over it. A scan screen goes through the camera
 * permission to the scanner Activity, whose result fills the scanned-text field and is reported to
 * AppController.handleAction; back goes to the running controller first.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.cynergybank.authenticator.R;

import app.mobile.client.android.common.notification.PushNotificationManager;
import app.motion.LayoutBuilder;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKConstants;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.managers.UriRouter;
import com.cyvevex.dp4mobile.common.managers.controllers.AbstractController;
import com.cyvevex.dp4mobile.common.managers.controllers2.ServerSettingsTask;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.screen.ButtonRow;
import com.cyvevex.dp4mobile.common.models.screen.InputField;
import com.cyvevex.dp4mobile.common.models.screen.TextRow;
import com.cyvevex.dp4mobile.common.models.screen.TextItem;
import com.cyvevex.dp4mobile.common.models.screen.Screen;
import com.cyvevex.dp4mobile.common.models.screen.Section;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import platform.core.ui.flow.host.ControllerHost;
import strings.StringTable;
import ui.view.factory.ViewFactory;
import ui.view.style.LayoutStyles;

/**
 * The app's one screen: the splash, then the home menu, then whatever the controllers show. It
 * hosts the controllers: it renders their screens through the view builders and hands the taps
 * (to AppController) and back (to the running controller) on to them.
 */
public class MainActivity extends Activity {
    /** The splash image, an asset. */
    static final String SPLASH = "splash.png";

    /**
     * The one content view. show clears and refills it, so views found by id here (SCANNED_TEXT,
     * the progress bar) live only until the next screen is shown.
     */
    private LinearLayout root;
    /**
     * The last Screen given to show. It is null until the first one, which getState reports as
     * state 0.
     */
    private Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so code that reaches the current Activity through
        // DPMobileApplication finds this instance; onResume sets it again when the Activity comes
        // back.
        DPMobileApplication.setCurrentActivity(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        // Registered before the posted steps below run, because they show their screens through
        // this host.
        AppController.getInstance().setHost(host);
        // The push that launched the Activity, if any, is kept on AppController so that
        // openNotification can run its flow after the home menu.
        AppController.getInstance().notification = PushNotificationManager.onPushIntent(getIntent(), true);
        try {
            // As a push does, the accounts are loaded when none is in memory yet.
            if (BackupManager.getInstance().getBackup().getAccounts().isEmpty()) {
                AppController.getInstance().loadAccounts(true);
            }
            ViewFactory.showSplashScreen(this, root, SPLASH);
            // With a server set, its check of the device's setup ends the splash (completeSetup's home menu);
            // the flow of the push that opened the app follows the home menu.
            if (UtilitiesSDK.isEmpty(SessionHolder.getInstance().getServerMessages().getServerUrl())) {
                // Posted so the splash is laid out and drawn before the home menu replaces it.
                // Inside the lambda, openHome runs first so that the push's flow ends up on top of
                // the home menu.
                root.post(() -> { AppController.getInstance().openHome(); AppController.getInstance().openNotification(); });
            } else {
                // The task is started with this host, so its screens and errors come back to this
                // Activity.
                root.post(() -> new ServerSettingsTask(host).start(ServerSettingsTask.class.getName(), null, null));
            }
            if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
                // Runnables posted to the same view run in the order they were posted, so the link
                // is routed after the home menu or the settings check has been queued.
                root.post(() -> UriRouter.handleUri(getIntent().getDataString()));
            }
        } catch (ControllerException e) {
            // A ControllerException here skips every remaining step, including the posts not yet
            // queued, and shows only the error dialog.
            host.showError(MessageFactory.fromException(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPMobileApplication.setCurrentActivity(this);
        // Registered again on every resume, so the host points at the visible instance after a
        // return from another Activity such as the scanner.
        AppController.getInstance().setHost(host);
    }

    /** The host that the controllers drive: this Activity's screen. */
    final ControllerHost host = new ControllerHost() {
        @Override
        public int getState() {
            // State 0 stands for no screen shown yet.
            return screen == null ? 0 : screen.getState();
        }

        @Override
        public String getString(int id) {
            // Reads a field of the current screen by the view id its element was built with. A
            // missing view, or one that is not a TextView, gives null rather than an error.
            View field = root.findViewById(id);
            return field instanceof TextView ? ((TextView) field).getText().toString() : null;
        }

        @Override
        public void show(Screen next) {
            // Stored first, so getState answers for the new screen even if building its views
            // fails below.
            screen = next;
            // The old screen's views, including any progress bar, are dropped before the new
            // column is built.
            root.removeAllViews();
            try {
                LinearLayout column = LayoutBuilder.buildLayout(root, null, LayoutStyles.BACKGROUND, null, false, true);
                column.addView(ViewFactory.createTextView(MainActivity.this, next.getTitle().toString(), LayoutStyles.TITLE_STYLE, null));
                for (Object element : next.getElements()) {
                    render(element, column);
                }
                // The scanner starts only for the SCAN state, and only after the views are built,
                // so SCANNED_TEXT exists by the time the result arrives.
                if (next.getState() == ScreenFactory.SCAN) {
                    // The scanner refuses to open without the camera permission (its hidden name 4): asked for first.
                    if (checkSelfPermission(StringTable.get(4)) == PackageManager.PERMISSION_GRANTED) {
                        openScanner();
                    } else {
                        // SCAN doubles as the permission request code, which
                        // onRequestPermissionsResult matches.
                        requestPermissions(new String[] { StringTable.get(4) }, ScreenFactory.SCAN);
                    }
                }
            } catch (ControllerException e) {
                // Whatever was built before the failure stays under the error dialog.
                showError(MessageFactory.fromException(e));
            }
        }

        @Override
        public void showError(Screen error) {
            // Errors use the same dialog as plain messages.
            showMessage(error);
        }

        /**
         * A message over the current screen, which stays as it is under it. A message with a
         * button row asks: the chosen button's code goes to the running controller's onProgress.
         */
        @Override
        public void showMessage(Screen message) {
            // The labels of all TextItems are joined with no separator into the single dialog
            // message.
            StringBuilder text = new StringBuilder();
            // Every message starts with a plain OK button that only closes the dialog.
            AlertDialog.Builder dialog = ViewFactory.createTitleDialog(MainActivity.this, message).setPositiveButton(R.string.ok, null);
            for (Object element : message.getElements()) {
                if (element instanceof TextItem) {
                    text.append(((TextItem) element).getLabel().getText());
                } else if (element instanceof ButtonRow) {
                    ButtonRow answers = (ButtonRow) element;
                    // A ButtonRow replaces that OK. The first label becomes the negative button
                    // and the second label the positive one, and each sends its own code. If there
                    // are several rows, the last one wins.
                    dialog.setNegativeButton(answers.getFirstLabel().getText(), (shown, which) -> answer(answers.getFirstCode()))
                            .setPositiveButton(answers.getSecondLabel().getText(), (shown, which) -> answer(answers.getSecondCode()));
                }
            }
            dialog.setMessage(text).show();
        }

        // The answer is dropped when no controller is running any more, for example when the flow
        // ended while the dialog was open.
        private void answer(int code) {
            AbstractController controller = AppController.getInstance().getCurrentController();
            if (controller != null) {
                controller.onProgress(code);
            }
        }

        @Override
        public void navigateNext() {
            // Ending a flow returns to the home menu rather than to a previous screen.
            AppController.getInstance().openHome();
        }

        @Override
        public void start() {
            // Restarts by recreating the Activity, which runs onCreate and all its startup steps
            // again.
            recreate();
        }

        @Override
        public void finish() {
            // Qualified so it calls the Activity's finish and not this host method.
            MainActivity.this.finish();
        }

        @Override
        public void showDialog(Dialog dialog) {
            dialog.show();
        }

        @Override
        public void setProgress(int percent) {
            // The bar is created on the first progress call of a screen and reused by later calls
            // until show clears the root. Because it is added to root after the column, it sits at
            // the bottom. For example, setProgress(40) and then setProgress(80) move the same bar.
            ProgressBar bar = root.findViewById(R.id.progress_bar);
            if (bar == null) {
                bar = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
                bar.setId(R.id.progress_bar);
                root.addView(bar);
            }
            // Made determinate so the value is shown; the default maximum of 100 lets percent be
            // used as it is.
            bar.setIndeterminate(false);
            bar.setProgress(percent);
        }
    };

    /**
     * Maps each screen element type to its view builder. MenuEntry is laid out with the display
     * metrics and Color2 becomes a separator. An element of any other type is skipped, with no
     * view and no error.
     */
    private void render(Object element, LinearLayout column) {
        if (element instanceof InputField) {
            ViewFactory.addEditField(this, (InputField) element, column, false, null, LayoutStyles.TEXT_STYLE);
        } else if (element instanceof ButtonRow) {
            ViewFactory.addButtonRow(this, (ButtonRow) element, column, false, null, LayoutStyles.BUTTON_STYLE);
        } else if (element instanceof com.cyvevex.dp4mobile.common.models.screen.MenuEntry) {
            ViewFactory.addTableSection((com.cyvevex.dp4mobile.common.models.screen.MenuEntry) element, column, 0, getResources().getDisplayMetrics(), false, false, null);
        } else if (element instanceof TextItem) {
            column.addView(ViewFactory.createCopyableText((TextItem) element));
        } else if (element instanceof Section) {
            ViewFactory.addSection(this, (Section) element, column, false, null);
        } else if (element instanceof TextRow) {
            ViewFactory.addTextRow(this, (TextRow) element, column, false, null);
        } else if (element instanceof Color2) {
            ViewFactory.addSeparator((Color2) element, column, 0, false, false, null);
        }
    }

    private void openScanner() {
        // Request code SCAN routes the scanner's answer to onActivityResult; the extra asks for
        // the QR code type.
        startActivityForResult(new Intent(MainActivity.this, QRCodeScannerSDKActivity.class)
                .putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE, QRCodeScannerSDKConstants.QR_CODE), ScreenFactory.SCAN);
    }

    /** The camera permission asked for by the scan: granted, the scanner opens; refused, that is told and the scan ends as a cancelled one. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ScreenFactory.SCAN) {
            // An empty grantResults, as from an interrupted request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openScanner();
            } else {
                host.showMessage(MessageFactory.createMessage(getString(R.string.camera_refused)));
                // After a refusal, action 0 tells the flow that the scan ended without a result.
                AppController.getInstance().handleAction(0);
            }
        }
    }

    /**
     * The scanner's answer: its text in the scan screen's field, then 17 to the flow, or 0 if none;
     * the scanner's error is told, then 0 to the flow as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScreenFactory.SCAN) {
            if (resultCode == QRCodeScannerSDKConstants.RESULT_ERROR) {
                // An error result is expected to carry the scanner's exception, whose error code
                // is put into the message.
                QRCodeScannerSDKException error = (QRCodeScannerSDKException) data.getSerializableExtra(QRCodeScannerSDKConstants.OUTPUT_EXCEPTION);
                host.showMessage(MessageFactory.createMessage(getString(R.string.scan_failed, error.getErrorCode())));
            } else if (resultCode == RESULT_OK) {
                ((TextView) root.findViewById(ScreenFactory.SCANNED_TEXT)).setText(data.getStringExtra(QRCodeScannerSDKConstants.OUTPUT_RESULT));
            }
            // Every result of a scan request reaches the flow. The text is placed first, so the
            // controller can read it through getString(SCANNED_TEXT) when it handles 17.
            AppController.getInstance().handleAction(resultCode == RESULT_OK ? 17 : 0);
        }
    }

    /** Back leaves the running flow (its controller's cancel), or the app from the home menu. */
    @Override
    public void onBackPressed() {
        AbstractController controller = AppController.getInstance().getCurrentController();
        if (controller != null) {
            controller.cancel();
        } else {
            super.onBackPressed();
        }
    }
}
