/*
 * A ProgressBar that adds only the two-argument constructor, so layouts can declare it in XML.
 */
package com.synolix.hindi.gkcurrentaffairs.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate circular progress.
 */
public class CircularProgressView extends ProgressBar {
    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
