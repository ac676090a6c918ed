/*
 * A DialogFragment built entirely in code for a fingerprint scan. It has a header with an optional
 * drawable icon and a title, a center message line, and a footer with a dismiss button and an
 * optional cancel button, all colored from PromptTexts. The authenticator shows it and calls
 * showMessage for failed attempts and help, while the buttons call back into the
 * FingerprintSession. The fragment is retained across configuration changes. onDestroyView and
 * onResume tie its lifetime to the session: any other teardown stops the scan, and resuming after
 * the scan has ended closes the dialog.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.biometricsensor.PromptTexts;

@Deprecated
public class FingerprintDialog extends DialogFragment {
    /**
     * Read only in onCreateView to build the views.
     */
    private PromptTexts texts;
    private FingerprintSession session;
    private TextView messageView;
    /**
     * Time of the latest showMessage in epoch ms; each hide timer compares against it, so only the
     * newest message's timer hides the line.
     */
    private long messageTime = 0;

    public FingerprintDialog(FingerprintSession session, PromptTexts texts) {
        this.session = session;
        this.texts = texts;
    }

    /**
     * For the framework, which restores a shown dialog when the activity comes back after its
     * process ended. That process's run is gone, so onResume closes the dialog.
     */
    public FingerprintDialog() {
        this(FingerprintAuthenticator.getInstance(), new PromptTexts(null, null, null, null, null, 0, 0, 0));
    }

    /**
     * Scales by display density and truncates; for example 13 dp at density 1.5 is 19.5, giving 19
     * px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
        return (int) px;
    }

    public void showMessage(final String message) {
        // Needs onCreateView to have run, since messageView is created there.
        this.messageTime = System.currentTimeMillis();
        messageView.setText(message);
        messageView.setContentDescription(message);
        messageView.setVisibility(View.VISIBLE);
        messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        messageView.setFocusable(true);
        messageView.setFocusableInTouchMode(true);
        // Focus is asked for 100 ms later, after the text and visibility change, so it lands on
        // the updated message.
        messageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                messageView.requestFocus();
            }
        }, 100);
        messageView.postDelayed( new Runnable() {
            @Override
            public void run() {
                // Example: messages at 0 and 1500 ms; the first timer fires at 2000 ms, sees 500
                // ms elapsed and leaves the line shown, and the second fires at 3500 ms, sees 2000
                // ms and hides it.
                if (System.currentTimeMillis() - FingerprintDialog.this.messageTime >= 2000) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its session and texts, when the activity is recreated for a
        // configuration change; onDestroyView depends on that.
        setRetainInstance(true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before content is set, which the framework does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the window does not close the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        LinearLayout mainLayout = new LinearLayout(getActivity());

        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(texts.getBackgroundColor());

        RelativeLayout header = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams hrlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int hpadding = dpToPx(24);
        int vpadding = dpToPx(12);
        hrlp.setMargins(hpadding, vpadding, hpadding, 0);
        header.setLayoutParams(hrlp);

        ImageView titleIcon = new ImageView(getActivity());
        // The generated id lets the title's END_OF rule anchor to the icon.
        titleIcon.setId(View.generateViewId());

        if (this.texts.isIconEnabled()) {
            Resources res = getActivity().getResources();
            String iconName = this.texts.getIconName();
            String pkg = getActivity().getPackageName();
            // The drawable is looked up by name in the app's own package, under a resource type
            // taken from StringTable; getIdentifier gives 0 when nothing matches.
            titleIcon.setImageResource(res.getIdentifier(iconName, StringTable.get(4290), pkg));

            int size = dpToPx(40);
            titleIcon.setMaxHeight(size);
            titleIcon.setMaxWidth(size);

            titleIcon.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams riconLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = dpToPx(20);
            riconLp.setMargins(0, 0, padding, padding);
            riconLp.addRule(RelativeLayout.ALIGN_PARENT_START);
            riconLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleIcon.setLayoutParams(riconLp);

            header.addView(titleIcon);
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        TextView title = new TextView(getActivity());
        title.setTextColor(texts.getTextColor());
        title.setText(this.texts.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.addRule(RelativeLayout.END_OF, titleIcon.getId());
        title.setLayoutParams(tlp);

        header.addView(title);

        // Footer buttons
        RelativeLayout footer = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams frlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int pfplp = dpToPx(12);
        frlp.setMargins(pfplp, 0, pfplp, pfplp);
        footer.setLayoutParams(frlp);
        footer.setGravity(Gravity.END);

        Button dismiss;
        // The borderless material style exists only from Lollipop on, so older devices get a plain
        // button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dismiss = new Button(getActivity());
        } else {
            dismiss = new Button(getActivity(), null, 0, android.R.style.Widget_Material_Button_Borderless);
        }
        dismiss.setId(View.generateViewId());
        dismiss.setTextColor(this.texts.getTextColor());
        dismiss.setGravity(Gravity.END);
        dismiss.setMaxWidth(dpToPx(120));
        dismiss.setText(this.texts.getDismissButtonText());
        dismiss.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismiss.setTypeface(null, Typeface.BOLD);
        dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going through the session clears its dialog reference; the resulting
                // onDestroyView then stops the scan, and the platform's cancel error (code 5) is
                // then reported as onCanceled.
                session.dismissDialog();
            }
        });

        RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        dlp.addRule(RelativeLayout.CENTER_VERTICAL);
        footer.addView(dismiss, dlp);

        // Add optional cancel button
        if (this.texts.isCancelButtonEnabled()) {
            Button cancel;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cancel = new Button(getActivity());
            } else {
                cancel = new Button(getActivity(), null, 0, android.R.style.Widget_Material_Button_Borderless);
            }
            cancel.setTextColor(this.texts.getTextColor());
            cancel.setPaddingRelative(0, 0, pfplp, 0);
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cancel.setTypeface(null, Typeface.BOLD);
            cancel.setGravity(Gravity.END);
            cancel.setText(this.texts.getCancelButtonText());
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports onUserCancelled at once; userCancelled then suppresses the
                    // onCanceled that the stopped scan's cancel error would otherwise send.
                    session.cancelByUser();
                }
            });

            RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.addRule(RelativeLayout.ALIGN_PARENT_START);
            // Placed to the start of the dismiss button, so it relies on the id generated for it.
            clp.addRule(RelativeLayout.START_OF, dismiss.getId());
            clp.addRule(RelativeLayout.CENTER_VERTICAL);

            footer.addView(cancel, clp);
        }

        LinearLayout center = new LinearLayout(getActivity());
        center.setLayoutTransition(new LayoutTransition());
        center.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams clh = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clh.setMargins(hpadding, 0, hpadding, 0);

        messageView = new TextView(getActivity());
        // INVISIBLE rather than GONE keeps the line's space, so the footer does not move when a
        // message appears.
        messageView.setVisibility(View.INVISIBLE);
        messageView.setTextColor(this.texts.getMessageTextColor());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        center.addView(messageView);

        mainLayout.addView(header);
        mainLayout.addView(center, clh);
        mainLayout.addView(footer);

        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        // On a configuration change the retained dialog shows again in the new activity, so the
        // old window's late dismiss message must not remove it.
        boolean changing = getActivity().isChangingConfigurations();
        if (changing) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();

        // Any teardown of the view ends the sensor session, except a configuration change.
        if (!changing) {
            session.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!session.isInProgress()) {
            // Also closes a dialog whose scan ended, by success or error, while the activity was
            // away.
            dismiss();
        }
    }
}
