package com.synolix.hindi.gkcurrentaffairs.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's button, as layouts use it.
 */
public class Button extends android.widget.Button {
    /**
     * Only the constructor that layout inflation calls.
     */
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
