/*
 * EditText that sets password input in its constructor. Because this runs after super, it
 * overrides any inputType given in the layout XML.
 */
package com.pribenor.star.utils.systemUtils.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Text field for passwords: the typed characters are hidden.
 */
public class PassWordEditText extends AppCompatEditText {

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
