/*
 * Extends the stock edit text with an undo/redo history and toolbar-driven styling. One
 * TextWatcher, added in the constructor and re-added on attach, copies the text before each edit.
 * After an edit that changes the characters, it pushes that copy onto historyList and lets each
 * toolbar style format the typed range. undo and redo restore copies with historyWorking set, so
 * the watcher records nothing while they run. onSelectionChanged reads spans to sync the toolbar's
 * check states, and fromHtml loads content with monitoring paused.
 */
package com.bridavik.lib.are;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.bridavik.lib.are.parser.Html;
import com.bridavik.lib.are.styles.ARE_Helper;
import com.bridavik.lib.are.styles.IARE_Style;
import com.bridavik.lib.are.styles.toolbar.ARE_Toolbar;
import com.bridavik.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Advanced Rich Editor Text
 *
 */
public class AREditText extends AppCompatEditText {

    private Context mContext;
    /**
     * When false, every watcher callback returns at once, so edits are neither recorded nor
     * styled; fromHtml clears it around its load.
     */
    private boolean MONITORING = true;
    private boolean historyEnable = true;
    /**
     * Upper bound on stored snapshots; once reached, the oldest is dropped before a new one is
     * added.
     */
    private int historySize = 100;
    /**
     * Each entry is a copy of the whole text as it was just before one recorded edit, oldest
     * first.
     */
    private List<Editable> historyList = new LinkedList<Editable>();
    private TextWatcher mTextWatcher;

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setupListener();
        init();
    }

    public AREditText(Context context) {
        this(context, null);
    }

    public AREditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already added the watcher, so removing first keeps it from being
        // registered twice after a detach and reattach.
        removeTextChangedListener(mTextWatcher);
        addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(mTextWatcher);
    }

    private void init() {
        setFocusableInTouchMode(true);
    }

    private void setupListener() {
        setupTextWatcher();
    }

    private SpannableStringBuilder inputBefore;
    private Editable inputLast;
    /**
     * Index just past the last snapshot the user can undo to; undo decrements it, and a new edit
     * resets it to the list size.
     */
    private int historyCursor = 0;

    private void setupTextWatcher() {

        addTextChangedListener(mTextWatcher = new TextWatcher() {
            int startPos = 0;
            int endPos = 0;

            @Override
            public void beforeTextChanged(CharSequence mEditable, int start, int before, int s1) {
                if (!MONITORING)
                    return;

                if (historyEnable && !historyWorking) {
                    // Copied here because the Editable is changed in place, so after the change
                    // the old content is no longer readable.
                    inputBefore = new SpannableStringBuilder(mEditable);
                }
            }

            @Override
            public void onTextChanged(CharSequence ss, int start, int before, int s1) {
                if (!MONITORING)
                    return;

                // Marks the inserted range: typing "c" at offset 2 gives start 2 and s1 1, so the
                // range is [2,3).
                startPos = start;
                endPos = start + s1;
            }

            @Override
            public void afterTextChanged(Editable mEditable) {
                if (!MONITORING)
                    return;

                // During undo or redo historyWorking is true, so the text that setText installs is
                // neither recorded nor restyled.
                if (historyEnable && !historyWorking) {
                    // Kept so redo can return to the newest state, which is never stored in
                    // historyList.
                    inputLast = new SpannableStringBuilder(mEditable);
                    // Compares plain strings, so an edit that changes only spans is not recorded
                    // and gets no toolbar styling.
                    if (mEditable != null && mEditable.toString().equals(inputBefore.toString())
                    ) {
                        return;
                    }

                    if (historyCursor < historyList.size()) {
                        // A new edit after some undos discards the redo tail beyond the cursor.
                        historyList.subList(historyCursor, historyList.size()).clear();
                    }
                    if (historyList.size() >= historySize) {
                        historyList.remove(0);
                    }

                    historyList.add(inputBefore);
                    historyCursor = historyList.size();
                    // Each toolbar style gets its chance to format the newly typed range, for
                    // example to carry an active bold button onto new text.
                    for (IARE_Style s : mToolbarStylesList) {
                        s.applyStyle(mEditable, startPos, endPos);
                    }

                }
            }
        });
    }

    /**
     * Guards the watcher and undoValid/redoValid while undo or redo rewrites the text.
     */
    private boolean historyWorking = false;

    public void undo() {
        if (!undoValid())
            return;
        historyWorking = true;

        // Pre-decrement: with cursor 3 this restores entry 2, the text before the third recorded
        // edit.
        final Editable editable = historyList.get(--historyCursor);
        setText(editable);

        try {
            // If the parent call throws, the fallback puts the cursor at the end of the restored
            // text.
            getParent().requestChildFocus(null, null);
        } catch (Exception e) {
            setSelection(getEditableText().length());
        }

        historyWorking = false;
    }

    public void redo() {
        if (!redoValid())
            return;

        historyWorking = true;
        Editable editable;
        // At or past the last stored entry, redo returns to inputLast, the newest text, and parks
        // the cursor at the list size.
        if (historyCursor >= historyList.size() - 1) {
            historyCursor = historyList.size();
            editable = inputLast;
            setText(editable);
        } else {
            editable = historyList.get(++historyCursor);
            setText(editable);
        }

        try {
            getParent().requestChildFocus(null, null);
        } catch (Exception e) {
            setSelection(getEditableText().length());
        }
        historyWorking = false;
    }

    public boolean undoValid() {
        boolean undoValid = historyEnable && historySize > 0 && !historyWorking
                && historyList.size() > 0 && historyCursor > 0;
        return undoValid;
    }

    public boolean redoValid() {
        boolean redoValid = historyEnable && historySize > 0 && historyList.size() > 0 && !historyWorking
                && (historyCursor < historyList.size() - 1
                || (historyCursor >= historyList.size() - 1 && inputLast != null));
        return redoValid;
    }

    public void clearHistory() {
        if (historyList != null) {
            // Only the list is emptied; historyCursor keeps its value.
            historyList.clear();
        }
    }

    private ARE_Toolbar mFixedToolbar;
    private List<IARE_Style> mToolbarStylesList = new ArrayList<>();

    public void setFixedToolbar(ARE_Toolbar fixedToolbar) {
        mFixedToolbar = fixedToolbar;
        if (fixedToolbar != null){
            // Replaces the style list, so each later edit is styled by this toolbar's styles; a
            // null toolbar keeps the previous list.
            mToolbarStylesList = fixedToolbar.getStylesList();
        }
    }

    /**
     * Sets the toolbar's bold, italic, underline, strikethrough and color states from spans; does
     * nothing with no toolbar attached.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {

        if (mFixedToolbar == null)
            return;

        Editable editable = getEditableText();

        boolean isBold = false;
        boolean isItalic = false;
        boolean isUnderline = false;
        boolean isStrikeThrough = false;
        int fontColor  = 0;

        // Cursor without selection: look at the character before it
        if(selStart > 0 && selStart == selEnd) {
            // Any span touching the previous character counts, so with bold on [0,1] and the
            // cursor at 1, bold shows as on.
            CharacterStyle[] spans = editable.getSpans(
                    selStart - 1, selStart, CharacterStyle.class);

            for (CharacterStyle span : spans) {
                if (span instanceof StyleSpan) {
                    if (((StyleSpan) span).getStyle() == Typeface.BOLD) {
                        isBold = true;
                    } else if (((StyleSpan) span).getStyle() == Typeface.ITALIC) {
                        isItalic = true;
                    } else if (((StyleSpan) span).getStyle() == Typeface.BOLD_ITALIC) {
                        isBold = true;
                        isItalic = true;
                    }
                } else if (span instanceof UnderlineSpan) {
                    isUnderline = true;
                } else if (span instanceof StrikethroughSpan) {
                    isStrikeThrough = true;
                }else if(span instanceof ForegroundColorSpan){
                    // With several color spans, the last one returned wins; with none, fontColor
                    // stays 0.
                    fontColor = ((ForegroundColorSpan)span).getForegroundColor();
                }

            }


        }else
            {
            // Used for a real selection and for a cursor at offset 0; here a span counts only if
            // it covers the whole range.
            CharacterStyle[] spans = editable.getSpans(
                    selStart, selEnd, CharacterStyle.class);

            for (CharacterStyle span : spans) {
                if (span instanceof StyleSpan) {
                    if (((StyleSpan) span).getStyle() == Typeface.BOLD) {
                        // Bold on [0,1] with selection [0,2] fails because span end 1 < 2, so bold
                        // shows as off for a partly styled selection.
                        if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                            isBold = true;
                        }
                    } else if (((StyleSpan) span).getStyle() == Typeface.ITALIC) {
                        if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                            isItalic = true;
                        }
                    } else if (((StyleSpan) span).getStyle() == Typeface.BOLD_ITALIC) {
                        if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                            isBold = true;
                            isItalic = true;
                        }
                    }
                } else if (span instanceof UnderlineSpan) {
                    if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                        isUnderline = true;
                    }
                } else if (span instanceof StrikethroughSpan) {
                    if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                        isStrikeThrough = true;
                    }
                } else if(span instanceof ForegroundColorSpan){
                    if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                        fontColor = ((ForegroundColorSpan)span).getForegroundColor();
                    }
                }

            }
        }


        ARE_Helper.updateCheckStatus(mFixedToolbar.getBoldStyle(), isBold);
        ARE_Helper.updateCheckStatus(mFixedToolbar.getItalicStyle(), isItalic);
        ARE_Helper.updateCheckStatus(mFixedToolbar.getUnderlineStyle(), isUnderline);
        ARE_Helper.updateCheckStatus(mFixedToolbar.getStrikethroughStyle(), isStrikeThrough);

        ARE_Helper.updateCheckStatus(mFixedToolbar.getFontColorStyle(), fontColor);

    }



    /**
     * Set html string to view
     *
     * @param html
     */
    public void fromHtml(String html) {
        Spanned spanned = HtmlUtils.fromHtml(mContext, html);
        // Pausing the watcher keeps clear and append from being recorded as history or restyled by
        // the toolbar.
        stopMonitor();
        getEditableText().clear();
        getEditableText().append(spanned);
        startMonitor();

    }

    /**
     * Convert content to html string
     */
    public String getHtml() {

        StringBuffer html = new StringBuffer();
        html.append("<html><body>");
        // The option flag 1 is passed straight through to the parser's toHtml.
        html.append(Html.toHtml(getEditableText(), 1));
        html.append("</body></html>");
        // Removes every escaped zero-width space and rewrites one fixed color declaration into
        // another in the output.
        return html.toString().replaceAll(Constants.ZERO_WIDTH_SPACE_STR_ESCAPE, "").replaceAll("color:#E0E0E0;","color:#4A4A4A;");
    }

    public void startMonitor() {
        MONITORING = true;
    }

    public void stopMonitor() {
        MONITORING = false;
    }

}
