// Stand-in for MaterialDesign's ButtonFlat (not served by any registry): a plain Button; it draws
// no ripple, so the ripple speed goes unused.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleSpeed(float rippleSpeed) {
    }
}
