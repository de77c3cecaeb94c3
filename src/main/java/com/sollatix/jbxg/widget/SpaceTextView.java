/*
 * Shows text with a narrowed non-breaking space between neighbouring characters, except where both
 * are ASCII letters, so English words stay intact while other characters are spread out. setText
 * stores the caller's text, and applySpacing rebuilds the displayed spanned copy from it.
 * setSpacing reruns the same rebuild with a new width, and getText returns the stored text without
 * the inserted spaces.
 */
package com.sollatix.jbxg.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @Description: 文字间的空格
 */

@SuppressLint("AppCompatCustomView")
public class SpaceTextView extends TextView {

    /**
     * Width factor for the inserted spaces, read again on each rebuild.
     */
    private float spacing = Spacing.NORMAL;
    // no initializer: it would run after the super constructor and drop the text it set
    private CharSequence originalText;

    public SpaceTextView(Context context) {
        super(context);
    }

    public SpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public float getSpacing() {
        return this.spacing;
    }

    /**
     * Rebuilds at once, so the new width shows without setting the text again.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    /**
     * Every text change, including the one made by the super constructor, passes through here. The
     * requested BufferType is ignored, because the result is always set as spannable.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        applySpacing();
    }

    /**
     * Returns the text as it was given, not the spaced copy, so reading it and setting it back
     * does not add the spaces twice.
     */
    @Override
    public CharSequence getText() {
        return originalText;
    }

    public class Spacing {
        public static final float NORMAL = 0f;
    }

    private void applySpacing() {

        // Null text leaves the current display unchanged.
        if (originalText == null) return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                // 判断两个相连的字符是否都是英文
                if (!isEnglish("" + originalText.charAt(i)) || !isEnglish("" + originalText.charAt(i + 1)))
                    builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());

        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i++) {
                // Each inserted space is squeezed horizontally by (spacing + 1) / 10. The default 0
                // gives 0.1 width, and spacing 9 gives full width.
                if (builder.charAt(i) != '\u00A0') continue;
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Calls super directly to bypass the override, which would otherwise overwrite
        // originalText with the spaced copy.
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /**
     * 判断一字符是否是英文
     *
     * @param str 要进行判断的字符 * @return 是英文返回true, 不是英文返回false
     */
    public static boolean isEnglish(String str) {
        // String.matches needs a full match, so the result is true only for zero or more ASCII
        // letters. Digits, spaces, accented letters and CJK characters give false, and an empty
        // string gives true.
        return str.matches("^[a-zA-Z]*");
    }

}
