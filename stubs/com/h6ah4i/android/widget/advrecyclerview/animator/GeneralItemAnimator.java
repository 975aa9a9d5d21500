// Stand-in for advrecyclerview's GeneralItemAnimator (not served by any registry).
package com.h6ah4i.android.widget.advrecyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;

public abstract class GeneralItemAnimator extends DefaultItemAnimator {
}
