// Stand-in for MaterialDesign's ButtonFlat (not served by any registry): a plain Button that keeps
// the ripple speed it is given, with no ripple drawn.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    private float rippleSpeed;

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }
}
