/*
 * Splits text into space-separated words for MultiAutoCompleteTextView. The start and end finders
 * return the bounds of the word around the cursor, and terminateToken makes sure a chosen
 * completion is followed by one space.
 */
package app.ui2;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer to process a text between spaces.
 */
public class SpaceTokenizer
implements MultiAutoCompleteTextView.Tokenizer
{

    @Override
    public int findTokenEnd(CharSequence text, int cursor)
    {
        int length = text.length();
        while (cursor < length)
        {
            if (text.charAt(cursor) == ' ')
                return cursor;
            else
                cursor++;
        }
        // No space after the cursor, so the token runs to the end of the text.
        return length;
    }

    @Override
    public CharSequence terminateToken(CharSequence text)
    {
        // Returns text unchanged if it already ends with a space; otherwise it appends one,
        // copying any spans to the same offsets. Empty text becomes a single space.
        int i = text.length();
        while (i > 0 && text.charAt(i - 1) == ' ')
            i--;
        if (i < text.length())
        {
            return text;
        }
        else
        {
            if (text instanceof Spanned)
            {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom(
                        (Spanned) text, 0, text.length(), Object.class, sp, 0
                );
                return sp;
            }
            else
            {
                return text + " ";
            }
        }
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor)
    {
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) != ' ')
            i--;
        // Steps back to just after the previous space, then forward past spaces up to the cursor;
        // for example, "ab cd" with the cursor at 5 gives 3.
        while (i < cursor && text.charAt(i) == ' ')
            i++;
        return i;
    }

}
