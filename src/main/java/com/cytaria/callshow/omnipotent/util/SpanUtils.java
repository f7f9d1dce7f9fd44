/*
 * Collects text with chained append calls and sets it on the view only when create is called.
 */
package com.cytaria.callshow.omnipotent.util;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * Builds a text from parts and sets it on the view.
 */
public class SpanUtils {
    private final TextView view;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private SpanUtils(TextView view) {
        this.view = view;
    }

    public static SpanUtils with(TextView view) {
        return new SpanUtils(view);
    }

    public SpanUtils append(CharSequence text) {
        builder.append(text);
        return this;
    }

    /**
     * create sets the text and returns the same builder; append alone shows nothing.
     */
    public SpannableStringBuilder create() {
        view.setText(builder);
        return builder;
    }
}
