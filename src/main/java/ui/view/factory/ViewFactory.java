/*
 * Builds the Android views for a screen model and adds each to a caller's LinearLayout: button
 * rows, labelled edit fields, two-column text rows, copyable text, menu entries, sections,
 * separators and a splash image. Text styling goes through applyTextStyle. That method loads a
 * font from assets via loadTypeface, then sets alignment, optional padding, typeface flags, colour
 * and dip size. Clicks on buttons and menu entries go to the controller from ViewCallbacks, and
 * long clicks on menu entries and separators send it action 20. Density-specific styles and
 * offsets come from switches on the application's screen density.
 */
package ui.view.factory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import strings.StringTable;

import co.uk.cynergybank.authenticator.R;

import app.motion.LayoutBuilder;
import app.motion.ViewIds;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ViewCallbacks;
import com.cyvevex.dp4mobile.common.models.view.text.TextStyle;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.screen.InputField;
import com.cyvevex.dp4mobile.common.models.screen.TextRow;
import com.cyvevex.dp4mobile.common.models.screen.TextItem;
import com.cyvevex.dp4mobile.common.models.screen.MenuEntry;
import com.cyvevex.dp4mobile.common.models.screen.Section;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import ui.view.style.LayoutStyles;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements LayoutStyles so that ROW_STYLE, ROW_LAYOUT_PARAMS and the density-specific STYLE_*
 * constants are in scope; every member shown is static, so callers use the class without an
 * instance.
 */
public class ViewFactory implements LayoutStyles {
    
    /**
     * Share of the display width that a separator takes, in percent; addSeparator multiplies by it
     * and then divides by 100, so a 1080 px wide display gives a 972 px separator.
     */
    private static int separatorWidthPercent = 90;
    /**
     * Corner radius in pixels given to every PaintDrawable that applyBackgroundStyle creates.
     */
    private static int cornerRadius;

    static {
        // Runs once when the class is loaded, so it happens before any StringTable.get call in the
        // methods below.
        StringTable.register(ViewFactory.class, 71);
    }
    
    /**
     * getAlignment() equal to 1 centres the text, 8 right-aligns it with 2dp right padding, and any other
     * value left-aligns it.
     */
    private static void applyAlignment(TextStyle style, TextView textView) {
        if (style.getAlignment() == 1) {
            textView.setGravity(Gravity.CENTER);
        } else if (style.getAlignment() == 8) {
            // Only right alignment changes padding: the right side is set to 2 scaled by
            // LayoutBuilder.scaleForScreen so the text does not touch the edge, and the other
            // padding sides become 0.
            textView.setPadding(0, 0, LayoutBuilder.scaleForScreen(2), 0);
            textView.setGravity(Gravity.RIGHT);
        } else {
            textView.setGravity(Gravity.LEFT);
        }
    }
    
    /**
     * Returns a builder that has not been shown yet, so callers add content and buttons, then
     * create and show it. The title is a 20 sp TextView with 10 px padding holding the screen
     * title. Because it is not cancelable, the back key and touches outside do not dismiss the
     * dialog.
     */
    public static AlertDialog.Builder createTitleDialog(Context context, com.cyvevex.dp4mobile.common.models.screen.Screen model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        TextView titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setText(model.getTitle());
        titleView.setPadding(10, 10, 10, 10);
        
        builder.setCustomTitle(titleView);
        builder.setCancelable(false);
        
        return builder;
    }

    public static void addButtonRow(Context context, com.cyvevex.dp4mobile.common.models.screen.ButtonRow model, LinearLayout linearLayout, boolean saveToArrayList, ArrayList<View> elementList, TextStyle style) {
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setBackgroundColor(Color.TRANSPARENT);
        buttonRow.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        LayoutUtils.applyStyle(buttonRow, LayoutStyles.ROW_STYLE);
        
        buttonRow.setWeightSum(1.0f);
        
        buttonRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Both buttons use this one LayoutParams object. Width 0 and weight 0.5 inside a weight
        // sum of 1.0 give each button exactly half of the row width.
        LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        
        Button button1 = createButton(context, model.getFirstCode(), model.getFirstLabel().getText(), rowLayout, style);
        Button button2 = createButton(context, model.getSecondCode(), model.getSecondLabel().getText(), rowLayout, style);
        
        buttonRow.addView(button1);
        // Both buttons share one listener, the app's controller from ViewCallbacks.controller().
        button1.setOnClickListener(ViewCallbacks.controller());
        buttonRow.addView(button2);
        button2.setOnClickListener(ViewCallbacks.controller());
        linearLayout.addView(buttonRow);
    }
    
    /**
     * Creates an ActionButton that carries the model code, and ViewIds.applyButtonId tags it with
     * the same code. The style is optional: with null the platform text defaults stay, otherwise
     * applyTextStyle sets the font, colour, size and alignment, with no extra padding.
     */
    public static ActionButton createButton(Context context, int id, String text, LinearLayout.LayoutParams rowLayout, TextStyle style) {
        ActionButton button = new ActionButton(context, id);
        ViewIds.applyButtonId(button, id);
        button.setText(text);
        button.setLayoutParams(rowLayout);
        if (style != null) {
            applyTextStyle(context, button, style, null);
        }
        return button;
    }
    
    /**
     * Sentinel values: an id of -1 means no view id and a maxLength of -1 means no length filter;
     * a null value or hint leaves that part unset. Masked numeric fields show dots unless they are
     * menu options, while masked text fields are always masked. Disabled fields cannot be clicked,
     * focused or edited.
     */
    private static EditText createEditText(Context context, int id, String value, String hint, boolean numeric, int maxLength, boolean masked, boolean disabled, boolean isMenuOption, TextStyle style) {
        EditText editText = new EditText(context){
            @Override
            protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // Every text change reports typing to ViewCallbacks before the normal TextView
                // handling, including the change made by setText when an initial value is given
                // further down.
                ViewCallbacks.onUserTyping();
                super.onTextChanged(text, start, lengthBefore, lengthAfter);
            }
        };
        
        // The platform drops touches while another window covers this field.
        editText.setFilterTouchesWhenObscured(true);
        // Stops the full-screen extract editor in landscape, so typing stays in the field itself.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setHorizontallyScrolling(false);
        // Multi-line first: setSingleLine drops the transformation method, so the mask below stays.
        editText.setSingleLine(false);

        ViewIds.applyEditTextId(editText, id);
        if(id != -1) {
            editText.setId(id);
        }
        if(numeric) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            if(masked && !isMenuOption) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }
            // DigitsKeyListener(false, false) accepts only the digits 0 to 9, with no sign and no
            // decimal point.
            editText.setKeyListener(new DigitsKeyListener(false, false));
        }
        else {
            if(masked) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }
            // The visible-password variation and the no-suggestions flag keep the keyboard from
            // offering or storing words. The multi-line flag matches the setSingleLine(false)
            // above.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard and switches the field to a single line. Losing
                // focus hides the keyboard, and the field goes back to multi-line only when it is
                // empty, so the hint can wrap again.
                InputMethodManager input = context.getSystemService(InputMethodManager.class);
                if (hasFocus) {
                    input.showSoftInput(editText, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    editText.setSingleLine(true);

                } else {
                    input.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    if ((editText.getText()).length() == 0) {
                        editText.setSingleLine(false);
                    }
                }
                // Both branches above call setSingleLine, so a masked field gets its password mask
                // back after every focus change.
                if (masked) {
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        editText.setEllipsize(TextUtils.TruncateAt.END);
        
        if(hint != null) {
            if (style == null) {
                editText.setHint(hint);
            } else {
                // With a style, the hint uses the style's font (which may be null) and a pixel
                // size equal to the style size times scaledDensity: size 14 at a scaledDensity of
                // 3 gives 42 px. Alignment is set from the style only in this branch.
                Typeface customFont = loadTypeface(context, style);
                float textSize = style.getSize() * context.getResources().getDisplayMetrics().scaledDensity;
                StyledHint hintText = new StyledHint(customFont, hint, null, textSize);
                applyAlignment(style, editText);
                editText.setHint(hintText);
            }
        }
        
        if(maxLength != -1) {
            // Replaces any existing input filters with a single length limit; for example, a
            // maxLength of 8 stops input at 8 characters.
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }
        // The text is set after the filter is installed, so an initial value longer than maxLength
        // is cut down to the limit.
        if(value != null) {
            editText.setText(value);
        }
        if(disabled) {
            editText.setClickable(false);
            editText.setFocusable(false);
            editText.setEnabled(false);
            
        }        
                
        return editText;
    }

    /**
     * Adds a vertical row with the label above the edit field and returns the field so the caller
     * can read the input. The label and field are created on the application's current activity,
     * not on the context passed in. The row goes into elementList only when saveToArrayList is
     * true.
     */
    public static EditText addEditField(Context context, InputField model, LinearLayout linearLayout, boolean saveToArrayList, ArrayList<View> elementList, TextStyle style) {
        LinearLayout editFieldRow = new LinearLayout(context);
        editFieldRow.setOrientation(LinearLayout.VERTICAL);
        editFieldRow.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        LayoutUtils.applyStyle(editFieldRow, LayoutStyles.ROW_STYLE);
        editFieldRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT));
        
        TextView labelText = createTextView(DPMobileApplication.getCurrentActivity(), model.getLabel().getText(), model.getLabel().getStyle(), null);
        EditText editText = createEditText(DPMobileApplication.getCurrentActivity(), model.getId(), model.getValue(), model.getLabel().getHint(), model.isNumeric(), model.getMaxLength(), model.isMasked(), model.isDisabled(), model.isMenuOption(), style);
        // The label and the field are both tagged with the model id; createEditText also sets it
        // as the field's view id unless the id is -1.
        ViewIds.applyLabelId(labelText, model.getId());
        ViewIds.applyEditTextId(editText, model.getId());
        editFieldRow.addView(labelText);
        editFieldRow.addView(editText);
        linearLayout.addView(editFieldRow);
        
        if(saveToArrayList) {
            elementList.add(editFieldRow);
        }
        
        return editText;
    }

    /**
     * Adds a row of two text views side by side. Each has width 0 and weight 0.5 within a weight
     * sum of 1.0, so the left and right texts split the width evenly. Neither gets layout padding,
     * because createTextView receives a null LayoutUtils.
     */
    public static void addTextRow(Context context, TextRow model, LinearLayout linearLayout, boolean saveToArrayList, ArrayList<View> elementList) {
        LinearLayout textRow = new LinearLayout(context);
        textRow.setOrientation(LinearLayout.HORIZONTAL);
        textRow.setBackgroundColor(Color.TRANSPARENT);
        textRow.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        LayoutUtils.applyStyle(textRow, LayoutStyles.ROW_STYLE);
        
        
        textRow.setWeightSum(1.0f);
        
        textRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
        
        TextView leftTextView = createTextView(context, model.getLeft().getText(), model.getLeft().getStyle(), null);
        leftTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        TextView rightTextView = createTextView(context, model.getRight().getText(), model.getRight().getStyle(), null);
        rightTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        
        
        
        textRow.addView(leftTextView);
        textRow.addView(rightTextView);
        
        linearLayout.addView(textRow);
    }
    
    /**
     * Builds the label text view for a TextItem. When the item is copyable, a long click copies
     * the label text to the clipboard and shows the model's copied note in a toast. The listener
     * returns true, so the long press counts as handled.
     */
    public static TextView createCopyableText(TextItem model) {
        new TextView(DPMobileApplication.getCurrentActivity());
        
        
        TextView itemTitle = ViewFactory.createTextView(DPMobileApplication.getCurrentActivity(), model.getLabel().getText(), model.getLabel().getStyle(), null);
        
        if(model.isCopyable()){
            DPMobileApplication.getCurrentActivity().registerForContextMenu(itemTitle);
            
            // Copy the text to the clipboard on long click
            itemTitle.setOnLongClickListener(new View.OnLongClickListener(){

                @Override
                @SuppressLint("NewApi")
                public boolean onLongClick(View v) {
                    
                    // Before Honeycomb only the older text clipboard is available; later versions
                    // store a plain-text ClipData as the primary clip.
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) DPMobileApplication.getCurrentActivity().getSystemService(StringTable.get(4224));
                        clipboard.setText(model.getLabel().getText());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) DPMobileApplication.getCurrentActivity().getSystemService(StringTable.get(4224));
                        clipboard.setPrimaryClip(ClipData.newPlainText(StringTable.get(4225), model.getLabel().getText()));
                    }
                    Toast toast = Toast.makeText(DPMobileApplication.getCurrentActivity(), model.getCopiedNote(), 3);
                    // The toast is centred at the top and moved down by the offset for the current
                    // density, from 20 px at low density to 90 px at xxxhigh.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getDensityOffset());
                    toast.show();
                    return true;
                    
                }
                                                        
            });
        }
        ViewIds.applyTextId(itemTitle, model.getId());
        itemTitle.setFilterTouchesWhenObscured(true);
        return itemTitle;
        
    }
    
    /**
     * Returns an empty, transparent horizontal row that callers fill with children.
     * ROW_LAYOUT_PARAMS is a constant of LayoutStyles, so every row made here is given that same
     * LayoutParams object; changing it on one row changes it for all of them.
     */
    public static LinearLayout createRowLayout(Context context) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(LayoutStyles.ROW_LAYOUT_PARAMS);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setHorizontalGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rowLayout.setBackgroundColor(Color.TRANSPARENT);
        LayoutUtils.applyStyle(rowLayout, LayoutStyles.CENTERED_ROW_STYLE);
        
        return rowLayout;
    }
    
    /**
     * Adds a menu entry as a MenuButton table built from the label's hint, text and style, the
     * entry's icon and arrow, and the density styles C, D and B. A plain click goes to the
     * controller; a long click, when enabled, sends action 20.
     */
    public static void addTableSection(MenuEntry model, LinearLayout linearLayout, int layoutId, DisplayMetrics metrics, boolean longClickEnabled, boolean saveToArrayList, ArrayList<View> elementList) {
        com.cyvevex.dp4mobile.common.models.view.text.Label namedValue = model.getLabel();
        TableLayout tableSection = new MenuButton(
                linearLayout.getContext(),
                model.getCode(),
                namedValue.getHint(),
                namedValue.getText(),
                namedValue.getStyle(),
                ViewFactory.getDensityStyleC(),
                ViewFactory.getDensityStyleD(),
                ViewFactory.getDensityStyleB(),
                DPMobileApplication.getAssetManager(),
                null,
                null,
                model.getIcon(),
                model.getArrow(),
                metrics
                );
        
        // The accessibility description is formatted from menu_button_desc, which takes the entry
        // text and the generic button description.
        String contentDescription = linearLayout.getContext().getString(R.string.menu_button_desc, namedValue.getText(), linearLayout.getContext().getResources().getString(R.string.button_desc));
        
        tableSection.setContentDescription(contentDescription);
        linearLayout.addView(tableSection);
        tableSection.setOnClickListener(ViewCallbacks.controller());
        
        if(longClickEnabled) {
            tableSection.setOnLongClickListener(new View.OnLongClickListener(){
                
                @Override
                public boolean onLongClick(View v) {
                    // Sends the fixed action 20, not the entry's code; addSeparator sends the same
                    // action on long click.
                    ViewCallbacks.controller().handleAction(20);
                    
                    return true;
                }
            });
        }
        
        if(saveToArrayList) {
            elementList.add(tableSection);
        }
    }
    
    /**
     * Null text leaves the view empty. When the style asks for underline and text exists, one span
     * covers the whole string. style must not be null, because applyTextStyle reads it straight
     * away.
     */
    public static TextView createTextView(Context context, String text, TextStyle style, LayoutUtils layoutUtils) {
        TextView textView = new TextView(context);
        if (style != null && style.isUnderline() && text != null) {
            SpannableString spanedText = new SpannableString(text);
            spanedText.setSpan(new UnderlineSpan(), 0, spanedText.length(), 0);
            textView.setText(spanedText);
        } else if(text != null){
            textView.setText(text);
        }
        applyTextStyle(context, textView, style, layoutUtils);
        textView.setFilterTouchesWhenObscured(true);
        
        return textView;
    }
    
    /**
     * Adds a vertical block: first the copyable title with 5 scaled units of extra bottom padding,
     * then one addTextRow for each model row, in list order. Only the section itself goes into
     * elementList; addTextRow adds nothing to it.
     */
    public static ViewGroup addSection(Context context, Section model, LinearLayout linearLayout, boolean saveToArrayList, ArrayList<View> elementList) {
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        LayoutUtils.applyStyle(section, LayoutStyles.ROW_STYLE);
        section.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT));
        
        TextView sectionTitle = createCopyableText(model.getTitle());
        sectionTitle.setPadding(sectionTitle.getPaddingLeft(), sectionTitle.getPaddingTop(), 
                sectionTitle.getPaddingRight(), sectionTitle.getPaddingBottom()+LayoutBuilder.scaleForScreen(5));
        section.addView(sectionTitle);
        List<TextRow> information = model.getRows();
        for(int i = 0; i < information.size(); i++) {
            addTextRow(context, information.get(i), section, saveToArrayList, elementList);
        }
        
        linearLayout.addView(section);
        if(saveToArrayList) {
            elementList.add(section);
        }
        
        return section;
    }
    
    public static void setupImageButton(ImageButton imageButton, final MenuEntry model, BitmapDrawable bitmapDrawable) {
        imageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The click forwards this model's getCode() value.
                ViewCallbacks.controller().handleAction(model.getCode());
            }
        });
        // Clicks call handleAction directly with the entry's code, whereas addTableSection sets
        // the controller itself as the click listener.
        imageButton.setImageDrawable(bitmapDrawable);
    }
    
    /**
     * Fills the view's background with the model's RGB colour and separate alpha, rounded by
     * cornerRadius. The alpha is set after the colour because Paint.setColor also sets alpha, and
     * Color.rgb always makes it opaque.
     */
    @SuppressLint("NewApi")
    public static void applyBackgroundStyle(View view, Color2 model) {
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.getPaint().setColor(Color.rgb(model.getRed(), model.getGreen(), model.getBlue()));
        paintDrawable.getPaint().setAlpha(model.getAlpha());
        
        paintDrawable.setCornerRadius(cornerRadius);
        // setBackground exists from Jelly Bean onward; earlier versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(paintDrawable);
        } else {
            view.setBackground(paintDrawable);
        }
    }
    
    @SuppressLint("NewApi")
    public static void addSeparator(Color2 style, LinearLayout linearLayout, int spacing, boolean longClickEnabled, boolean saveToArrayList, ArrayList<View> elementList) {
        int verticalMargin = LayoutBuilder.scaleForScreen(10);
        Display display = DPMobileApplication.getCurrentActivity().getSystemService(WindowManager.class).getDefaultDisplay();
        int width;
        // Display.getSize is used from Honeycomb MR2 onward, getWidth before that. Either way the
        // width is the whole display in pixels, not the width of the parent layout.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
            width = display.getWidth();
        }
        else {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        width = (width * separatorWidthPercent)/100;
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        separatorLayoutParams.setMargins(0, verticalMargin, 0, verticalMargin);
        // The view is inflated without a parent, so the layout params set on the next line are the
        // ones that apply.
        View separator = LayoutInflater.from(DPMobileApplication.getCurrentActivity()).inflate(R.layout.separator, null, false);
        separator.setLayoutParams(separatorLayoutParams);
        linearLayout.addView(separator);
        applyBackgroundStyle(separator, style);
        if(longClickEnabled) {
            separator.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    ViewCallbacks.controller().handleAction(20);
                    
                    return true;
                }
            });
        }
        if(saveToArrayList) {
            elementList.add(separator);
        }
    }
    
    /**
     * Shows the named asset image inside the inflated splash layout and colours the background
     * from an RGB hex property. Nothing happens when the file name is null or equals the
     * StringTable value 156. An IOException becomes a ControllerException that carries the cause.
     */
    public static void showSplashScreen(Context context, ViewGroup mainLayout, String splashScreenFile) throws ControllerException {
        try {
            if (splashScreenFile != null && !splashScreenFile.equals(StringTable.get(156))) {
                // Inflating with a root attaches the layout and returns that root, so this cast
                // holds only when mainLayout is a LinearLayout, and findViewById then searches all
                // of mainLayout.
                LinearLayout splashScreenLayout = (LinearLayout) context.getSystemService(LayoutInflater.class).inflate(R.layout.splash_screen, mainLayout);
                ImageView splashScreenImage = splashScreenLayout.findViewById(R.id.splash_screen_image);
                Bitmap splashBitmap;
                // try-with-resources closes the asset stream after decoding, whether decoding
                // succeeds or throws.
                try (InputStream inputStream = DPMobileApplication.getAssetManager().open(splashScreenFile)) {
                    splashBitmap = new BitmapDrawable(context.getResources(), inputStream).getBitmap();
                }
                splashScreenImage.setImageBitmap(Bitmap.createBitmap(splashBitmap));
                String rgbHex = AbstractStaticProperties.getProperty(StringTable.get(158));
                Color2 backgroundColor = new Color2();
                // readRgbHex fills the red, green and blue channels of backgroundColor from the
                // hex property; only those three channels are used below.
                com.cyvevex.dp4mobile.common.models.view.ColorHelper.readRgbHex(rgbHex, backgroundColor);
                splashScreenLayout.setBackgroundColor(Color.rgb(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ControllerException(StringTable.get(159), e);
        }
    }
    
    /**
     * Returns null when no custom font is found, when the family check on UtilitiesSDK holds, or when
     * listing assets fails. Callers then fall back to a system typeface.
     */
    public static Typeface loadTypeface(Context context, TextStyle model) {
        String secondarySuffix = StringTable.get(160);
        String primarySuffix = StringTable.get(161);
        
        Typeface customFont = null;
        String fontFamily = model.getFontFamily();
        // The family name gets one StringTable replacement. Then it gets a shared suffix if it is
        // bold or italic, followed by a bold part, an italic part, or both in that order, before
        // the file name is looked up.
        if (!UtilitiesSDK.isEmpty(fontFamily)) {
            boolean isBold = model.isBold();
            boolean isItalic = model.isItalic();
            fontFamily = fontFamily.replaceAll(StringTable.get(162), StringTable.get(163));
            if(isBold || isItalic) {
                fontFamily += StringTable.get(164);
            }
            if(isBold) {
                fontFamily += StringTable.get(165);
            }
            if(isItalic) {
                fontFamily += StringTable.get(166);
            }
            try {
                // load font from assets
                AssetManager assetsManager = context.getAssets();
                List<String> assetsList = Arrays.asList(assetsManager.list(StringTable.get(167)));
                // When both files exist, the primary suffix wins; the secondary suffix is tried
                // only when the primary file is missing from the listing.
                if (assetsList.contains(fontFamily + primarySuffix)) {
                    customFont = Typeface.createFromAsset(assetsManager, StringTable.get(168) + fontFamily + primarySuffix);
                } else if (assetsList.contains(fontFamily + secondarySuffix)) {
                    customFont = Typeface.createFromAsset(assetsManager, StringTable.get(168) + fontFamily + secondarySuffix);
                }


            } catch (IOException e) {
                // asset listing failed: no custom font
            }
        }
        
        
        return customFont;
    }
    
    /**
     * Maps the current screen density to padding style A. Densities not listed fall back to the
     * medium style; B, C and D below fall back to the high style instead, and E falls back to
     * medium.
     */
    public static LayoutUtils getDensityStyleA() {
        switch (DPMobileApplication.getScreenDensity()) {
        case DisplayMetrics.DENSITY_LOW:
            return LayoutStyles.STYLE_A_LDPI;
        case DisplayMetrics.DENSITY_MEDIUM:
            return LayoutStyles.STYLE_A_MDPI;
        case DisplayMetrics.DENSITY_TV:
            return LayoutStyles.STYLE_A_TVDPI;
        case DisplayMetrics.DENSITY_HIGH:
            return LayoutStyles.STYLE_A_HDPI;
        case DisplayMetrics.DENSITY_XHIGH:
            return LayoutStyles.STYLE_A_XHDPI;
        case DisplayMetrics.DENSITY_XXHIGH:
            return LayoutStyles.STYLE_A_XXHDPI;
        case DisplayMetrics.DENSITY_XXXHIGH:
            return LayoutStyles.STYLE_A_XXXHDPI;
        default:
            return LayoutStyles.STYLE_A_MDPI;
        }
    }
    
    /**
     * Style B is passed to MenuButton in addTableSection; densities not listed get the HDPI style.
     */
    public static LayoutUtils getDensityStyleB() {
        switch (DPMobileApplication.getScreenDensity()) {
        case DisplayMetrics.DENSITY_LOW:
            return LayoutStyles.STYLE_B_LDPI;
        case DisplayMetrics.DENSITY_MEDIUM:
            return LayoutStyles.STYLE_B_MDPI;
        case DisplayMetrics.DENSITY_TV:
            return LayoutStyles.STYLE_B_TVDPI;
        case DisplayMetrics.DENSITY_HIGH:
            return LayoutStyles.STYLE_B_HDPI;
        case DisplayMetrics.DENSITY_XHIGH:
            return LayoutStyles.STYLE_B_XHDPI;
        case DisplayMetrics.DENSITY_XXHIGH:
            return LayoutStyles.STYLE_B_XXHDPI;
        case DisplayMetrics.DENSITY_XXXHIGH:
            return LayoutStyles.STYLE_B_XXXHDPI;
        default:
            return LayoutStyles.STYLE_B_HDPI;
        }
    }
    
    public static LayoutUtils getDensityStyleC() {
        switch (DPMobileApplication.getScreenDensity()) {
        case DisplayMetrics.DENSITY_LOW:
            return LayoutStyles.STYLE_C_LDPI;
        case DisplayMetrics.DENSITY_MEDIUM:
            return LayoutStyles.STYLE_C_MDPI;
        case DisplayMetrics.DENSITY_TV:
            return LayoutStyles.STYLE_C_TVDPI;
        case DisplayMetrics.DENSITY_HIGH:
            return LayoutStyles.STYLE_C_HDPI;
        case DisplayMetrics.DENSITY_XHIGH:
            return LayoutStyles.STYLE_C_XHDPI;
        case DisplayMetrics.DENSITY_XXHIGH:
            return LayoutStyles.STYLE_C_XXHDPI;
        case DisplayMetrics.DENSITY_XXXHIGH:
            return LayoutStyles.STYLE_C_XXXHDPI;
        default:
            return LayoutStyles.STYLE_C_HDPI;
        }
    }
    
    public static LayoutUtils getDensityStyleD() {
        switch (DPMobileApplication.getScreenDensity()) {
        case DisplayMetrics.DENSITY_LOW:
            return LayoutStyles.STYLE_D_LDPI;
        case DisplayMetrics.DENSITY_MEDIUM:
            return LayoutStyles.STYLE_D_MDPI;
        case DisplayMetrics.DENSITY_TV:
            return LayoutStyles.STYLE_D_TVDPI;
        case DisplayMetrics.DENSITY_HIGH:
            return LayoutStyles.STYLE_D_HDPI;
        case DisplayMetrics.DENSITY_XHIGH:
            return LayoutStyles.STYLE_D_XHDPI;
        case DisplayMetrics.DENSITY_XXHIGH:
            return LayoutStyles.STYLE_D_XXHDPI;
        case DisplayMetrics.DENSITY_XXXHIGH:
            return LayoutStyles.STYLE_D_XXXHDPI;
        default:
            return LayoutStyles.STYLE_D_HDPI;
        }
    }
    
    public static LayoutUtils getDensityStyleE() {
        switch (DPMobileApplication.getScreenDensity()) {
        case DisplayMetrics.DENSITY_LOW:
            return LayoutStyles.STYLE_E_LDPI;
        case DisplayMetrics.DENSITY_MEDIUM:
            return LayoutStyles.STYLE_E_MDPI;
        case DisplayMetrics.DENSITY_TV:
            return LayoutStyles.STYLE_E_TVDPI;
        case DisplayMetrics.DENSITY_HIGH:
            return LayoutStyles.STYLE_E_HDPI;
        case DisplayMetrics.DENSITY_XHIGH:
            return LayoutStyles.STYLE_E_XHDPI;
        case DisplayMetrics.DENSITY_XXHIGH:
            return LayoutStyles.STYLE_E_XXHDPI;
        case DisplayMetrics.DENSITY_XXXHIGH:
            return LayoutStyles.STYLE_E_XXXHDPI;
        default:
            return LayoutStyles.STYLE_E_MDPI;
        }
    }
    
    /**
     * Returns the vertical toast offset in pixels: 20 at low density, 40 at medium, 70 at xhigh,
     * 80 at xxhigh and 90 at xxxhigh. High, tv and any other density get 60.
     */
    public static int getDensityOffset() {
        switch (DPMobileApplication.getScreenDensity()) {
        case DisplayMetrics.DENSITY_LOW:
            return 20;
        case DisplayMetrics.DENSITY_MEDIUM:
            return 40;
        case DisplayMetrics.DENSITY_XHIGH:
            return 70;
        case DisplayMetrics.DENSITY_XXHIGH:
            return 80;
        case DisplayMetrics.DENSITY_XXXHIGH:
            return 90;
        default:
            return 60;
        }
    }
    
    /**
     * Each of the four bold and italic combinations has its own branch, and neither flag set gives
     * Typeface.NORMAL.
     */
    public static int getFontStyleFlags(TextStyle style) {
        if (style.isItalic() && style.isBold()) {
            return Typeface.BOLD_ITALIC;
        } else if (style.isItalic() && !style.isBold()) {
            return Typeface.ITALIC;
        } else if (!style.isItalic() && style.isBold()) {
            return Typeface.BOLD;
        }
        return Typeface.NORMAL;
    }
    
    /**
     * style must not be null, since every step reads it. Padding changes only when layoutUtils is
     * given. The size is in dip, so 16 means 16 times the display density in pixels. The hint in
     * createEditText instead uses scaledDensity.
     */
    public static void applyTextStyle(Context context, TextView textView, TextStyle style, LayoutUtils layoutUtils) {
        Typeface customFont = loadTypeface(context, style);
        applyAlignment(style, textView);
        if(layoutUtils != null) {
            textView.setPadding(layoutUtils.getPaddingLeft(), layoutUtils.getPaddingTop(), layoutUtils.getPaddingRight(), layoutUtils.getPaddingBottom());
        }
        if (style.isItalic()) {
            // Italic styles get a StringTable prefix placed before the current text. Each call
            // adds it again, so a view styled twice gets the prefix twice.
            textView.setText(StringTable.get(169)+ textView.getText());
        }
        // isBold() selects bold and isItalic() selects italic. The same flags go to setTypeface, which can
        // fake the style if the typeface lacks it.
        int fontStyleFlag = getFontStyleFlags(style);
        textView.setTypeface(customFont == null ? Typeface.create(style.getFontFamily(), fontStyleFlag) : customFont, fontStyleFlag);
        
        Color2 textColor = style.getColor();
        // Only red, green and blue are read from the style colour, so the text is always drawn
        // opaque.
        textView.setTextColor(Color.rgb(textColor.getRed(), textColor.getGreen(), textColor.getBlue()));
        
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getSize());
    }
    
}
