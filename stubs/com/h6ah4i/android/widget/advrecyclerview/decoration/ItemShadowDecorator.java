// Stand-in for advrecyclerview's ItemShadowDecorator (not served by any registry): draws a
// nine-patch shadow around each row.
package com.h6ah4i.android.widget.advrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemShadowDecorator extends RecyclerView.ItemDecoration {

    private final NinePatchDrawable shadow;
    private final Rect padding = new Rect();

    public ItemShadowDecorator(NinePatchDrawable shadow) {
        this.shadow = shadow;
        shadow.getPadding(padding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int x = (int) child.getTranslationX();
            shadow.setBounds(child.getLeft() + x - padding.left, child.getTop() - padding.top,
                    child.getRight() + x + padding.right, child.getBottom() + padding.bottom);
            shadow.draw(c);
        }
    }
}
