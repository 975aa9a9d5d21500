// Stand-in for advrecyclerview's SwipeDismissItemAnimator (not served by any registry).
package com.h6ah4i.android.widget.advrecyclerview.animator;

public class SwipeDismissItemAnimator extends GeneralItemAnimator {
}
