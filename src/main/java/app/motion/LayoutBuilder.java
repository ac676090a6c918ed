/*
 * Builds Android view trees for screens. buildLayout wraps a scrollable content column in either
 * an asset background image or a solid colour, attaches that to the caller's parent, and returns
 * the inner column so the caller can add content to it. setupProgressBar builds a ProgressBar
 * whose fill colour and optional label come from a ProgressBarModel. The smaller helpers convert
 * colours, map screen density to a scale, scale sizes and load images from assets. Views are
 * created with the activity returned by DPMobileApplication.getCurrentActivity(), so that activity
 * must be available whenever these methods run.
 */
package app.motion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import strings.StringTable;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.screen.ProgressBarModel;

import ui.view.style.LayoutStyles;

import ui.view.factory.ImageBackground;
import ui.view.factory.LayoutUtils;
import ui.view.factory.ViewFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Utilities for creating the layout views.
 */
public class LayoutBuilder implements LayoutStyles {

    /**
     * Makes a colour string from three channel values, which setupProgressBar passes straight to
     * Color.parseColor. Integer.toHexString gives one digit for values 0–15 and two for 16–255, so
     * 10 becomes "a" and is padded, while 200 becomes "c8" and is left as it is.
     */
    public static String toHexColor(int r, int g, int b) {
        String rs = Integer.toHexString(r);
        String gs = Integer.toHexString(g);
        String bs = Integer.toHexString(b);
        // Table string that is put in front of any channel that came out as a single hex digit.
        String pad = StringTable.get(3252);

        if (rs.length() == 1) {
            rs = pad + rs;
        }

        if (gs.length() == 1) {
            gs = pad + gs;
        }

        if (bs.length() == 1) {
            bs = pad + bs;
        }
        // The channel strings are joined in red, green, blue order after a table prefix.
        return StringTable.get(3253) + rs + gs + bs;
    }

    /**
     * Maps the screen density to a scale value.
     *
     * @param displayMetrics the display metrics of the screen.
     * @return the scale value.
     */
    public static int getDensityScale(DisplayMetrics displayMetrics) {
        // The density is checked against ascending upper bounds and the first match wins, so a
        // density of 213 fails the 120 and 160 checks and returns 100. Anything above 480 gets
        // 600.
        if (displayMetrics.densityDpi <= 120) {
            return 25;
        }
        if (displayMetrics.densityDpi <= 160) {
            return 40;
        }
        if (displayMetrics.densityDpi <= 240) {
            return 100;
        }
        if (displayMetrics.densityDpi <= 320) {
            return 150;
        }
        if (displayMetrics.densityDpi <= 480) {
            return 300;
        }

        return 600;
    }

    /**
     * Builds the layout definition.
     *
     * @param linearLayout the parent to which the built views are added.
     * @param backgroundImageUrl the asset name of a background image.
     * @param backgroundColor A background color.
     * @param imageRepeat The repeat rule for the background.
     * @param centerVertically Whether to align in the vertical.
     * @param fillScreen Whether the scroll view gets the container layout parameters.
     * @return the layout hosting the content.
     */
    @SuppressLint("NewApi")
    public static LinearLayout buildLayout(
            ViewGroup linearLayout,
            String backgroundImageUrl,
            Color2 backgroundColor,
            String imageRepeat,
            boolean centerVertically,
            boolean fillScreen)
            throws ControllerException {

        // Every view built below uses this activity as its Context.
        Activity context = DPMobileApplication.getCurrentActivity();

        // The scroll view exists on every path but is only attached to the parent when an image or
        // a colour is supplied.
        ScrollView vScroll = new ScrollView(context);
        if (fillScreen) {
            vScroll.setLayoutParams(LayoutStyles.CONTAINER_PARAMS);
        }

        LinearLayout copyLayout = new LinearLayout(context);
        copyLayout.setOrientation(LinearLayout.VERTICAL);
        // This default column is returned as is, never attached, when both backgroundImageUrl and
        // backgroundColor are null.
        copyLayout.setLayoutParams(LayoutStyles.CONTAINER_PARAMS);

        // Image path. The nesting becomes parent > linear0 > linear > vScroll > column, and linear
        // carries the image drawable.
        if (backgroundImageUrl != null) {
            // Throws ControllerException before any view is attached if the asset cannot be
            // opened.
            BitmapDrawable backgroundImage = loadBitmapDrawable(backgroundImageUrl);

            final LinearLayout linear = new LinearLayout(context);
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setLayoutParams(LayoutStyles.CONTAINER_PARAMS);

            // setGravity replaces the gravity rather than adding to it, so when both flags are
            // true the final gravity is FILL_VERTICAL.
            if (centerVertically) {
                linear.setGravity(Gravity.CENTER_VERTICAL);

                if (fillScreen) {
                    linear.setGravity(Gravity.FILL_VERTICAL);
                }
            }

            final LinearLayout linear0 = new LinearLayout(context);
            linear0.setOrientation(LinearLayout.VERTICAL);
            linear0.setLayoutParams(LayoutStyles.CONTAINER_PARAMS);

            ImageBackground imageBackGround =
                    new ImageBackground(linear, backgroundImage, imageRepeat);
            // Only for this repeat value does the outer layer get a solid colour behind the image,
            // and in that case backgroundColor must be non-null.
            if (StringTable.get(3254).equals(imageRepeat)) {
                linear0.setBackgroundColor(
                        Color.rgb(
                                backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue()));
            }
            // setBackground only exists from API 16, so older devices use the deprecated setter.
            // The NewApi lint suppression on this method covers that call.
            if (Build.VERSION.SDK_INT < 16) {
                linear.setBackgroundDrawable(imageBackGround);
            } else {
                linear.setBackground(imageBackGround);
            }

            vScroll.setBackgroundColor(Color.TRANSPARENT);
            vScroll.setScrollbarFadingEnabled(true);

            linear.addView(vScroll);

            linear0.addView(linear);

            // The default column is replaced by one built by createColumn, and that new column is
            // the one nested in the scroll view and returned.
            copyLayout = createColumn(context);
            copyLayout.setBackgroundColor(Color.TRANSPARENT);
            vScroll.addView(copyLayout);

            linearLayout.addView(linear0);
        } else if (backgroundColor != null) {
            vScroll.setBackgroundColor(
                    Color.rgb(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue()));
            vScroll.setScrollbarFadingEnabled(false);

            copyLayout = createColumn(context);
            vScroll.addView(copyLayout);

            applyBackground(backgroundColor, copyLayout);

            linearLayout.addView(vScroll);
        }

        // This runs after createColumn, so it overrides the TOP and CENTER_HORIZONTAL gravity that
        // createColumn set on the returned column.
        if (centerVertically) {
            copyLayout.setGravity(Gravity.CENTER_VERTICAL);

            if (fillScreen) {
                copyLayout.setGravity(Gravity.FILL_VERTICAL);
            }
        }

        return copyLayout;
    }

    /**
     * Makes a transparent vertical column with the shared column spacing and layout params, with
     * its children stacked from the top and centred horizontally.
     */
    private static LinearLayout createColumn(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        LayoutUtils.applySpacing(linearLayout, LayoutStyles.COLUMN_SPACING);
        linearLayout.setLayoutParams(LayoutStyles.COLUMN_PARAMS);
        linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        return linearLayout;
    }

    /**
     * Uses only the red, green and blue channels, so the colour is always drawn fully opaque.
     */
    public static void applyBackground(Color2 backgroundColor, ViewGroup copyLayout) {
        copyLayout.setBackgroundColor(
                Color.rgb(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue()));
    }

    /**
     * Scales the size by the application's scale value, read as a percentage.
     *
     * @param size the size to scale.
     * @return the scaled value.
     */
    public static int scaleForScreen(int size) {
        // getScreenDensity is read as a percentage, so a value of 150 gives a ratio of 1.5.
        double ratio = DPMobileApplication.getScreenDensity() / 100.0;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest integer. With
        // a ratio of 1.5 and a size of 20 that is 30.5, which becomes 30.
        return (int) (ratio * size + 0.5);
    }

    /**
     * Creates and setup the progress bar.
     *
     * @param progressBar      the progress bar.
     * @param _progressbar         the model providing the colour and the label of the progress bar.
     * @param verticalLayout     the layout for adding the progress bar.
     * @param granularityInMs  the maximum value of the progress bar.
     * @param addProgressBarToList if true the created layout holding the progress bar is added
     *                         to the argument {@code list}.
     * @param list             the list on which adding the created layout.
     */
    @SuppressLint("NewApi")
    public static void setupProgressBar(
            ProgressBar progressBar,
            ProgressBarModel _progressbar,
            LinearLayout verticalLayout,
            int granularityInMs,
            boolean addProgressBarToList,
            ArrayList<View> list) {

        LinearLayout progressBarLayout =
                new LinearLayout(DPMobileApplication.getCurrentActivity());
        progressBarLayout.setOrientation(LinearLayout.VERTICAL);
        progressBarLayout.setLayoutParams(LayoutStyles.CONTAINER_PARAMS);

        // ProgressBar progress values are measured against this maximum, so callers set progress
        // in the same unit.
        progressBar.setMax(granularityInMs);

        // Create custom shape for Drawable
        String colorString =
                toHexColor(
                        _progressbar.getColor().getRed(),
                        _progressbar.getColor().getGreen(),
                        _progressbar.getColor().getBlue());
        // RoundRectShape takes an x and y radius for each of the four corners, which is eight
        // values, giving a 5-pixel radius on every corner.
        final float[] outerR =
                new float[]{
                        5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F
                };
        ShapeDrawable progressDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        progressDrawable.getPaint().setColor(Color.parseColor(colorString));
        // ProgressBar sets the drawable level from progress divided by max, and a horizontal
        // ClipDrawable anchored LEFT shows that share of the shape from the left edge.
        ClipDrawable progress =
                new ClipDrawable(
                        progressDrawable,
                        Gravity.LEFT,
                        ClipDrawable.HORIZONTAL);

        //set the clipDrawable to the progressBar.
        progressBar.setProgressDrawable(progress);

        // Background of the progress bar
        int buildVersion = Build.VERSION.SDK_INT;
        Drawable back;
        // The two-argument getDrawable, which takes a theme, is used from API level 22 upward, and
        // the one-argument form is used below that.
        if (buildVersion < Build.VERSION_CODES.LOLLIPOP_MR1) {

            back =
                    DPMobileApplication
                            .getCurrentActivity()
                            .getResources()
                            .getDrawable(android.R.drawable.progress_horizontal);
        } else {
            back =
                    DPMobileApplication
                            .getCurrentActivity()
                            .getResources()
                            .getDrawable(android.R.drawable.progress_horizontal, null);
        }

        if (buildVersion < Build.VERSION_CODES.JELLY_BEAN) {
            progressBar.setBackgroundDrawable(back);
        } else {
            progressBar.setBackground(back);
        }

        // Gives the bar a fixed resource id so that it can be found again later with findViewById.
        progressBar.setId(R.id.progress_bar);

        progressBarLayout.addView(progressBar);

        // getLabel() must be non-null. The label view is added only when its text is non-empty,
        // and it goes below the bar.
        if (!UtilitiesSDK.isEmpty(_progressbar.getLabel().getText())) {
            TextView progressTextView = new TextView(DPMobileApplication.getCurrentActivity());

            progressTextView =
                    ViewFactory.createTextView(
                        DPMobileApplication.getCurrentActivity(),
                        _progressbar.getLabel().getText(),
                        _progressbar.getLabel().getStyle(),
                        null);

            progressBarLayout.addView(progressTextView);
            // Applied after createTextView has already applied the label's own style, so any
            // attributes this label style sets take precedence.
            TextStyler.applyStyle(progressTextView, _progressbar.getLabelStyle());
        }

        verticalLayout.addView(progressBarLayout);

        // When this flag is true, list must be non-null. What gets added is the wrapper layout,
        // not the bar itself.
        if (addProgressBarToList) {
            list.add(progressBarLayout);
        }
    }

    /**
     * Loads the bitmap file in an {@link android.graphics.drawable.BitmapDrawable}.
     *
     * @param fileName the name of the file to load.
     * @return the drawable.
     */
    public static BitmapDrawable loadBitmapDrawable(String fileName)
            throws ControllerException {
        InputStream is = null;
        try {
            AssetManager am = DPMobileApplication.getAssetManager();
            // Asset paths are built as a table prefix followed by the file name.
            String resourceName = StringTable.get(3256) + fileName;
            is = am.open(resourceName);

            return new BitmapDrawable(
                    DPMobileApplication.getCurrentActivity().getResources(), is);
        } catch (IOException e) {
            // A failure to open the asset is rethrown with the file name in the message and the
            // IOException kept as the cause.
            throw new ControllerException(StringTable.get(3257) + fileName, e);
        } finally {
            // The stream is closed on both the success path and the failure path. A failure to
            // close it is also reported as a ControllerException.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new ControllerException(StringTable.get(3255), e);
                }
            }
        }
    }
}
