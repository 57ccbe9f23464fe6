/*
 * A rich-text editor field that lets optional toggle buttons apply bold, italics, strikethrough
 * and three kinds of underline, both to the selected text and to text as it is typed. Button
 * clicks go to toggleSpan, which adds or removes spans over the selection and then calls
 * onSelectionChanged so the buttons show which styles the selection touches. A text watcher notes
 * in beforeTextChanged which underline kind sat beside an edit. In afterTextChanged it styles a
 * single newly typed character from that note and from the button states. Text goes in and out as
 * plain strings, spans or HTML, and the custom underlines are exported as ordinary underline.
 */
package com.obvotra.components.richtext;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.AppUtils;

public class RichEditText extends AppCompatEditText {
    /**
     * Read only by setTextHTML to resolve image sources while parsing; init installs a default and
     * setImageGetter replaces it.
     */
    private Html.ImageGetter imageGetter;

    private CharSequence boldOpenTag = "<b>";
    private CharSequence boldCloseTag = "</b>";
    private CharSequence italicsOpenTag = "<i>";
    private CharSequence italicsCloseTag = "</i>";
    private CharSequence underlineOpenTag = "<u>";
    private CharSequence underlineCloseTag = "</u>";
    private CharSequence doubleUnderlineOpenTag = "<span underline='double'>";
    private CharSequence doubleUnderlineCloseTag = "</span>";
    private CharSequence errorUnderlineOpenTag = "<span underline='error'>";
    private CharSequence errorUnderlineCloseTag = "</span>";
    private CharSequence strikethroughOpenTag = "<s>";
    private CharSequence strikethroughCloseTag = "</s>";

    /**
     * The text watcher reads all six buttons whenever one character is typed. The underline and
     * strikethrough listeners also reach the other three buttons of that group directly. So the
     * editor expects all six to be set before the user types or clicks.
     */
    private ToggleButton boldToggleButton;
    private ToggleButton italicsToggleButton;
    private ToggleButton underlineToggleButton;
    private ToggleButton underlineDoubleToggleButton;
    private ToggleButton underlineErrorToggleButton;
    private ToggleButton strikethroughToggleButton;

    View buttonBar = null;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both constructors call this, so every instance gets the default image getter and the styling
     * text watcher.
     */
    private void init() {
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // images are not loaded by default
                return null;
            }
        };

        // The watcher carries styles onto newly typed characters, because the spans toggleSpan
        // creates are exclusive at both ends and so do not grow when text is typed at their edges.
        this.addTextChangedListener(new SpanTextWatcher());
    }

    public Spanned getSpannedText() {
        return this.getText();
    }

    public String getStringText() {
        return this.getText().toString();
    }

    /**
     * Works on a copy of the text, so the editor's own spans stay as they are. Each custom
     * underline span is swapped for a platform UnderlineSpan with the same start, end and flags,
     * so that Html.toHtml, which emits underline tags for UnderlineSpan, marks that text as
     * underlined. All three underline kinds therefore come out alike in the HTML.
     */
    public String getTextHTML() {
        SpannableStringBuilder html = new SpannableStringBuilder(getText());
        // getSpans returns an array, so setting and removing spans inside the loop does not
        // disturb the iteration.
        for (CharacterStyle s : html.getSpans(0, html.length(), CharacterStyle.class)) {
            if (s instanceof MyUnderlineSpan || s instanceof UnderDoubleSpan || s instanceof UnderErrorSpan) {
                html.setSpan(new UnderlineSpan(), html.getSpanStart(s), html.getSpanEnd(s), html.getSpanFlags(s));
                html.removeSpan(s);
            }
        }
        return Html.toHtml(html);
    }

    public void setButtonBar(View buttonBar) {
        this.buttonBar = buttonBar;
    }

    /**
     * Passing null stores null and attaches no listener. toggleSpan(0) touches only bold spans, so
     * bold combines with every other style and this click leaves the other buttons alone.
     */
    public void setBoldToggleButton(ToggleButton boldToggleButton) {
        this.boldToggleButton = boldToggleButton;
        if (this.boldToggleButton!=null) {
            this.boldToggleButton.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    toggleSpan(0);
                }
            });
        }
    }

    public void setItalicsToggleButton(ToggleButton italicsToggleButton) {
        this.italicsToggleButton = italicsToggleButton;
        if (this.italicsToggleButton!=null) {
            this.italicsToggleButton.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    toggleSpan(1);
                }
            });
        }
    }

    /**
     * Strikethrough belongs to one exclusive group with the three underline kinds. Clicking it
     * unchecks the other three buttons before toggleSpan(5), which also strips every custom
     * underline from the selection.
     */
    public void setStrikethroughToggleButton(ToggleButton strikethroughToggleButton) {
        this.strikethroughToggleButton = strikethroughToggleButton;
        if (this.strikethroughToggleButton!=null) {
            this.strikethroughToggleButton.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    // The three other group buttons are used directly here, so they must have been
                    // set before this button is clicked.
                    underlineToggleButton.setChecked(false);
                    underlineDoubleToggleButton.setChecked(false);
                    underlineErrorToggleButton.setChecked(false);
                    toggleSpan(5);
                }
            });
        }
    }

    /**
     * Same group rule: the other three buttons are unchecked, then toggleSpan(3) clears
     * strikethrough and the other underline kinds from the selection before toggling double
     * underline.
     */
    public void setUnderlineDoubleToggleButton(ToggleButton underlineDoubleToggleButton) {
        this.underlineDoubleToggleButton = underlineDoubleToggleButton;
        if (this.underlineDoubleToggleButton!=null) {
            this.underlineDoubleToggleButton.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    underlineToggleButton.setChecked(false);
                    underlineErrorToggleButton.setChecked(false);
                    strikethroughToggleButton.setChecked(false);
                    toggleSpan(3);
                }
            });
        }
    }

    /**
     * Same pattern for error underline, through toggleSpan(4).
     */
    public void setUnderlineErrorToggleButton(ToggleButton underlineErrorToggleButton) {
        this.underlineErrorToggleButton = underlineErrorToggleButton;
        if (this.underlineErrorToggleButton!=null) {
            this.underlineErrorToggleButton.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    underlineToggleButton.setChecked(false);
                    underlineDoubleToggleButton.setChecked(false);
                    strikethroughToggleButton.setChecked(false);
                    toggleSpan(4);
                }
            });
        }
    }


    /**
     * Same pattern for plain underline, through toggleSpan(2).
     */
    public void setUnderlineToggleButton(ToggleButton underlineToggleButton) {
        this.underlineToggleButton = underlineToggleButton;
        if (this.underlineToggleButton!=null) {
            this.underlineToggleButton.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    underlineDoubleToggleButton.setChecked(false);
                    underlineErrorToggleButton.setChecked(false);
                    strikethroughToggleButton.setChecked(false);
                    toggleSpan(2);
                }
            });
        }
    }

    /**
     * setText replaces the whole content, so every span goes with the text; this listener changes
     * no button itself.
     */
    public void setClearButton(View bttnClear) {
        bttnClear.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                setText("");
            }
        });
    }

    /**
     * Takes effect on the next setTextHTML call; text already shown is not parsed again.
     */
    public void setImageGetter(Html.ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
    }

    public void setSpannedText(Spanned spannedText) {
        this.setText(spannedText);
    }

    public void setStringText(String rawText) {
        this.setText(rawText);
    }

    /**
     * Parses with the current image getter and a null tag handler, so only tags that Html.fromHtml
     * handles itself become spans.
     */
    public void setTextHTML(String htmlSource) {
        this.setText(Html.fromHtml(htmlSource, imageGetter, null));
    }

    /************** Styling action methods **************/

    // 0: bold; 1: italic; 2: underline; 3: double underline; 4: error underline; 5: strikethrough
    private void toggleSpan(int option) {
        // Selection ends arrive in the order the user dragged; the swap puts the smaller index
        // first, so a start of 9 and an end of 4 become 4 and 9.
        int selectionStartIndex = this.getSelectionStart();
        int selectionEndIndex = this.getSelectionEnd();
        int temp;
        if (selectionStartIndex>selectionEndIndex) {
            temp = selectionStartIndex;
            selectionStartIndex = selectionEndIndex;
            selectionEndIndex = temp;
        }
        StyleSpan[] spans;
        boolean spanFound;
        // only a non-empty selection is styled
        if (selectionEndIndex > selectionStartIndex) {
            Editable str = getText();
            switch (option) {
                case 0:
                    spanFound = false;
                    // Every bold span overlapping the selection is removed whole, even if it
                    // reaches past the selection. With bold over 0..10 and a selection of 2..4,
                    // the click unbolds all of 0..10 and adds nothing. Only when no bold span
                    // overlapped is a new one laid over exactly the selection.
                    spans = str.getSpans(selectionStartIndex, selectionEndIndex, StyleSpan.class);
                    for (StyleSpan s : spans) {
                        if (s.getStyle()==Typeface.BOLD) {
                            spanFound = true;
                            str.removeSpan(s);
                        }
                    }
                    if (!spanFound) {
                        str.setSpan(new StyleSpan(Typeface.BOLD), selectionStartIndex, selectionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Changing spans does not move the selection, so the button states are
                    // refreshed explicitly.
                    onSelectionChanged(selectionStartIndex, selectionEndIndex);
                    break;
                case 1:
                    spanFound = false;
                    // Same toggle as bold, keyed to Typeface.ITALIC; StyleSpans with any other
                    // style value are left untouched.
                    spans = str.getSpans(selectionStartIndex, selectionEndIndex, StyleSpan.class);
                    for (StyleSpan s : spans) {
                        if (s.getStyle()==Typeface.ITALIC) {
                            spanFound = true;
                            str.removeSpan(s);
                        }
                    }
                    if (!spanFound) {
                        str.setSpan(new StyleSpan(Typeface.ITALIC), selectionStartIndex, selectionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    onSelectionChanged(selectionStartIndex, selectionEndIndex);
                    break;
                case 2:
                    CharacterStyle[] span;
                    spanFound = false;
                    // The four line styles are kept mutually exclusive over the selection.
                    // Overlapping strikethrough and all three custom underline kinds are removed.
                    // An id of 1000 (MyUnderlineSpan) means plain underline was already there,
                    // which makes this click a removal.
                    span = str.getSpans(selectionStartIndex, selectionEndIndex, CharacterStyle.class);
                    for (StrikethroughSpan strikeSpan : str.getSpans(selectionStartIndex, selectionEndIndex, StrikethroughSpan.class)) {
                        str.removeSpan(strikeSpan);
                    }
                    for (int i=0; i<span.length; i++) {
                        // getSpanTypeId is declared by ParcelableSpan, so spans that don't
                        // implement it cannot carry one of the custom ids and are skipped.
                        if (!(span[i] instanceof ParcelableSpan)) continue;
                        if(((ParcelableSpan) span[i]).getSpanTypeId() == 1000) {
                            str.removeSpan(span[i]);
                            spanFound = true;
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1001) {
                            str.removeSpan(span[i]);
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1002) {
                            str.removeSpan(span[i]);
                        }
                    }
                    // For example, a selection of 3..8 that holds a double underline over 5..12
                    // loses that span whole and gains plain underline over 3..8.
                    if (!spanFound) {
                        str.setSpan(new MyUnderlineSpan(), selectionStartIndex, selectionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    onSelectionChanged(selectionStartIndex, selectionEndIndex);
                    break;
                case 3:
                    // Same as plain underline, but an id of 1001 (UnderDoubleSpan) is what makes
                    // this click a removal.
                    span = str.getSpans(selectionStartIndex, selectionEndIndex, CharacterStyle.class);
                    spanFound = false;
                    for (StrikethroughSpan strikeSpan : str.getSpans(selectionStartIndex, selectionEndIndex, StrikethroughSpan.class)) {
                        str.removeSpan(strikeSpan);
                    }
                    for (int i=0; i<span.length; i++) {
                        if (!(span[i] instanceof ParcelableSpan)) continue;
                        if(((ParcelableSpan) span[i]).getSpanTypeId() == 1000) {
                            str.removeSpan(span[i]);
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1001) {
                            str.removeSpan(span[i]);
                            spanFound = true;
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1002) {
                            str.removeSpan(span[i]);
                        }
                    }
                    if (!spanFound) {
                        str.setSpan(new UnderDoubleSpan(), selectionStartIndex, selectionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    onSelectionChanged(selectionStartIndex, selectionEndIndex);
                    break;
                case 4:
                    // Here an id of 1002 (UnderErrorSpan) decides removal; the other kinds are
                    // stripped either way.
                    span = str.getSpans(selectionStartIndex, selectionEndIndex, CharacterStyle.class);
                    spanFound = false;
                    for (StrikethroughSpan strikeSpan : str.getSpans(selectionStartIndex, selectionEndIndex, StrikethroughSpan.class)) {
                        str.removeSpan(strikeSpan);
                    }
                    for (int i=0; i<span.length; i++) {
                        if (!(span[i] instanceof ParcelableSpan)) continue;
                        if(((ParcelableSpan) span[i]).getSpanTypeId() == 1000) {
                            str.removeSpan(span[i]);
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1001) {
                            str.removeSpan(span[i]);
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1002) {
                            str.removeSpan(span[i]);
                            spanFound = true;
                        }
                    }
                    if (!spanFound) {
                        str.setSpan(new UnderErrorSpan(), selectionStartIndex, selectionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    onSelectionChanged(selectionStartIndex, selectionEndIndex);
                    break;
                case 5:
                    span = str.getSpans(selectionStartIndex, selectionEndIndex, CharacterStyle.class);
                    spanFound = false;
                    // For strikethrough, the strikethrough loop itself sets the found flag. The
                    // custom underlines below are removed in every case, so a newly added
                    // strikethrough never shares the selection with an overlapping custom
                    // underline.
                    for (StrikethroughSpan strikeSpan : str.getSpans(selectionStartIndex, selectionEndIndex, StrikethroughSpan.class)) {
                        str.removeSpan(strikeSpan);
                        spanFound = true;
                    }
                    for (int i=0; i<span.length; i++) {
                        if (!(span[i] instanceof ParcelableSpan)) continue;
                        if(((ParcelableSpan) span[i]).getSpanTypeId() == 1000) {
                            str.removeSpan(span[i]);
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1001) {
                            str.removeSpan(span[i]);
                        } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1002) {
                            str.removeSpan(span[i]);
                        }
                    }
                    if (!spanFound) {
                        str.setSpan(new StrikethroughSpan(), selectionStartIndex, selectionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    onSelectionChanged(selectionStartIndex, selectionEndIndex);
                    break;
            }
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {

        // The framework calls this when the cursor or selection moves, and toggleSpan calls it
        // after each change. It recomputes all six flags, then writes every button that is set.
        super.onSelectionChanged(selStart, selEnd);

        AppUtils.logDebug("RichEditText","onSelectionChanged: selStart: "+selStart+", selEnd: "+selEnd);

        boolean bd = false;
        boolean it = false;
        boolean un = false;
        boolean doub = false;
        boolean errorun = false;
        boolean strike = false;

        // With a bare cursor there is no range to inspect, so the buttons keep the states the user
        // chose for the next typing. Only one button of the underline/strikethrough group may stay
        // checked. Checks run in the order underline, double, error, strikethrough, and each
        // checked one clears the others, so the earliest wins. With double underline and
        // strikethrough both checked, strikethrough is cleared.
        if (selStart==selEnd) {
            if (boldToggleButton!=null && boldToggleButton.isChecked()) bd = true;
            if (italicsToggleButton!=null && italicsToggleButton.isChecked()) it = true;
            if (underlineToggleButton!=null && underlineToggleButton.isChecked()) {
                un = true;
                underlineDoubleToggleButton.setChecked(false);
                underlineErrorToggleButton.setChecked(false);
                strikethroughToggleButton.setChecked(false);
            }
            if (underlineDoubleToggleButton!=null && underlineDoubleToggleButton.isChecked()) {
                doub = true;
                underlineToggleButton.setChecked(false);
                underlineErrorToggleButton.setChecked(false);
                strikethroughToggleButton.setChecked(false);
            }
            if (underlineErrorToggleButton!=null && underlineErrorToggleButton.isChecked()) {
                errorun = true;
                underlineToggleButton.setChecked(false);
                underlineDoubleToggleButton.setChecked(false);
                strikethroughToggleButton.setChecked(false);
            }
            if (strikethroughToggleButton!=null && strikethroughToggleButton.isChecked()) {
                strike = true;
                underlineToggleButton.setChecked(false);
                underlineDoubleToggleButton.setChecked(false);
                underlineErrorToggleButton.setChecked(false);
            }
        } else {

            // For a range, a button turns on when any span of its kind overlaps the range, not
            // only when the style covers all of it. Bold over 2..3 inside a selection of 0..10
            // still checks bold.
            CharacterStyle[] span = this.getText().getSpans(selStart, selEnd, CharacterStyle.class);

            for (int i=0; i<span.length; i++) {
                if (!(span[i] instanceof ParcelableSpan)) continue;
                // StyleSpan is tested by class before the id checks, and only the plain BOLD and
                // ITALIC styles count.
                if (span[i] instanceof StyleSpan) {
                    if (((StyleSpan) span[i]).getStyle()== Typeface.BOLD) {
                        bd = true;
                    } else if (((StyleSpan) span[i]).getStyle()== Typeface.ITALIC) {
                        it = true;
                    }
                } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1000) {
                    un = true;
                } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1001) {
                    doub = true;
                } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1002) {
                    errorun = true;
                } else if(span[i] instanceof StrikethroughSpan) {
                    strike = true;
                }
            }
        }
        // Both branches reach here, so in the cursor case these writes repeat the states read
        // above, after the group clean-up.
        if (boldToggleButton!=null) {
            if (bd) boldToggleButton.setChecked(true);
            else boldToggleButton.setChecked(false);
        }
        if (italicsToggleButton!=null) {
            if (it) italicsToggleButton.setChecked(true);
            else italicsToggleButton.setChecked(false);
        }
        if (underlineToggleButton!=null) {
            if (un) underlineToggleButton.setChecked(true);
            else underlineToggleButton.setChecked(false);
        }
        if (underlineDoubleToggleButton!=null) {
            if (doub) underlineDoubleToggleButton.setChecked(true);
            else underlineDoubleToggleButton.setChecked(false);
        }
        if (underlineErrorToggleButton!=null) {
            if (errorun) underlineErrorToggleButton.setChecked(true);
            else underlineErrorToggleButton.setChecked(false);
        }
        if (strikethroughToggleButton!=null) {
            if (strike) strikethroughToggleButton.setChecked(true);
            else strikethroughToggleButton.setChecked(false);
        }

    }

    /**
     * All three custom spans draw the same single underline and look alike on screen. They are
     * told apart only by getSpanTypeId (1000 here), which toggleSpan, onSelectionChanged and the
     * watcher compare against. writeToParcel writes nothing.
     */
    private class MyUnderlineSpan extends CharacterStyle implements UpdateAppearance, ParcelableSpan {

        public MyUnderlineSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public int getSpanTypeId() {
            return 1000;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
        }

        public int getSpanTypeIdInternal() {
            return getSpanTypeId();
        }
    }

    /**
     * Double underline is marked by id 1001; it draws the same single underline as the other two.
     */
    private class UnderDoubleSpan extends CharacterStyle implements UpdateAppearance, ParcelableSpan {

        public UnderDoubleSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public int getSpanTypeId() {
            return 1001;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
        }

        public int getSpanTypeIdInternal() {
            return getSpanTypeId();
        }
    }

    /**
     * Error underline is marked by id 1002 and drawn like the others.
     */
    private class UnderErrorSpan extends CharacterStyle implements UpdateAppearance, ParcelableSpan {

        public UnderErrorSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public int getSpanTypeId() {
            return 1002;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
        }

        public int getSpanTypeIdInternal() {
            return getSpanTypeId();
        }
    }

    /**
     * Each edit takes two steps. beforeTextChanged notes which custom underline kinds sit on the
     * character just before the edited region. afterTextChanged then uses that note, plus the
     * button states, to style a single character typed there. Both calls must come in that order
     * for the flags to match the edit.
     */
    private class SpanTextWatcher implements TextWatcher {

        /**
         * Reset and set by beforeTextChanged for each edit, and read only by afterTextChanged.
         */
        boolean hadUnderline = false;
        boolean hadDoubleUnderline = false;
        boolean hadErrorUnderline = false;

        /**
         * The after count from beforeTextChanged, that is, how many characters replace the edited
         * region.
         */
        int newLength = 0;

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor sits just after the inserted character, so position-1..position is that
            // character. Typing one letter at index 5 gives position 6 and styles 5..6.
            int position = Selection.getSelectionStart(s);
            AppUtils.logDebug("RichEditText","after text changed: editable: !"+s+"!, position: "+position);
            // Only a one-character replacement with the cursor past index 0 is styled;
            // multi-character pastes and deletions (newLength 0) are left as they are.
            if (position>0 && newLength==1) {
                CharSequence lastMarker = s.subSequence(position-1, position);
                // A typed space receives none of the styles below.
                if(lastMarker.toString().equals(" ")) {
                    AppUtils.logDebug("AMAZON","space");
                } else {
                    // && binds tighter than ||. Each test therefore reads: this button is checked,
                    // or the character before the edit had this kind and no later button in the
                    // group is checked. With underline unchecked, hadUnderline true and double
                    // underline checked, the first test fails and the second applies double
                    // underline.
                    if (underlineToggleButton.isChecked() || hadUnderline && !underlineDoubleToggleButton.isChecked() && !underlineErrorToggleButton.isChecked() && !strikethroughToggleButton.isChecked()) {
                        AppUtils.logDebug("AMAZON","underline");
                        s.setSpan(new MyUnderlineSpan(), position-1, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (underlineDoubleToggleButton.isChecked() || hadDoubleUnderline && !underlineErrorToggleButton.isChecked() && !strikethroughToggleButton.isChecked()) {
                        AppUtils.logDebug("AMAZON","underdouble");
                        s.setSpan(new UnderDoubleSpan(), position-1, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (underlineErrorToggleButton.isChecked() || hadErrorUnderline && !strikethroughToggleButton.isChecked()) {
                        AppUtils.logDebug("AMAZON","undererror");
                        s.setSpan(new UnderErrorSpan(), position-1, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        AppUtils.logDebug("AMAZON","else");
                        // With no underline kind chosen or carried over, removeSpan drops each
                        // matching UnderlineSpan, UnderDoubleSpan or UnderErrorSpan touching the
                        // new character, over its whole length.
                        CharacterStyle[] span = s.getSpans(position-1, position, CharacterStyle.class);
                        for (int i=0; i<span.length; i++) {
                            if(span[i] instanceof UnderlineSpan || span[i] instanceof UnderDoubleSpan || span[i] instanceof UnderErrorSpan) {
                                s.removeSpan(span[i]);
                            }
                        }
                    }
                    // Bold, italics and strikethrough follow only their buttons, not the preceding
                    // character.
                    if (boldToggleButton.isChecked()) s.setSpan(new StyleSpan(Typeface.BOLD), position-1, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (italicsToggleButton.isChecked()) s.setSpan(new StyleSpan(Typeface.ITALIC), position-1, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (strikethroughToggleButton.isChecked()) s.setSpan(new StrikethroughSpan(), position-1, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Cleared first, so flags from one edit never carry into the next.
            hadUnderline = false;
            hadDoubleUnderline = false;
            hadErrorUnderline = false;

            newLength = after;

            AppUtils.logDebug("RichEditText","before text changed: s: !"+s+"!, start: "+start+", count: "+count+", after: "+after);

            // When more characters go than come, the character at start+after-1..start+after is
            // inspected. Otherwise it is the one at start+count-1..start+count. Typing one letter
            // at index 5 (start 5, count 0, after 1) checks 4..5. Deleting the character at 7
            // (start 7, count 1, after 0) checks 6..7, the character left of the deletion.
            if (count>after) {
                Spanned spanned = (Spanned) s;
                CharacterStyle[] span = spanned.getSpans(start+after-1, start+after, CharacterStyle.class);
                for (int i=0; i<span.length; i++) {
                    if(((ParcelableSpan) span[i]).getSpanTypeId() == 1000) {
                        hadUnderline = true;
                    } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1001) {
                        hadDoubleUnderline = true;
                    } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1002) {
                        hadErrorUnderline = true;
                    }
                }
            } else if (start!=0 || count!=0) {
                Spanned spanned = (Spanned) s;
                CharacterStyle[] span = spanned.getSpans(start+count-1, start+count, CharacterStyle.class);
                for (int i=0; i<span.length; i++) {
                    if(((ParcelableSpan) span[i]).getSpanTypeId() == 1000) {
                        hadUnderline = true;
                    } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1001) {
                        hadDoubleUnderline = true;
                    } else if(((ParcelableSpan) span[i]).getSpanTypeId() == 1002) {
                        hadErrorUnderline = true;
                    }
                }
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
