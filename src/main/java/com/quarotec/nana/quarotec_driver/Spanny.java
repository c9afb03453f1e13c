package com.quarotec.nana.quarotec_driver;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A SpannableStringBuilder whose appends chain, and which can span every occurrence of a text.
 */
public class Spanny extends SpannableStringBuilder {

    /**
     * Makes a new span object for each place that findAndSpan marks.
     */
    public interface GetSpan {
        Object getSpan();
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Appends text and sets each of spans over it.
     */
    public Spanny append(CharSequence text, Object... spans) {
        // The spans cover exactly the appended text, from its start to the new end.
        int start = length();
        super.append(text);
        for (Object span : spans) {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later outside these spans.
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Spans each occurrence of text with a new span from getSpan.
     */
    public Spanny findAndSpan(CharSequence text, GetSpan getSpan) {
        // Searches a snapshot of the text. Each match gets its own span object, because one object
        // can be set at only one place.
        String content = toString();
        String target = text.toString();
        // Matches do not overlap: "aa" in "aaa" is marked only at index 0. An empty target marks
        // nothing.
        for (int i = content.indexOf(target); i >= 0 && !target.isEmpty(); i = content.indexOf(target, i + target.length())) {
            setSpan(getSpan.getSpan(), i, i + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
