/*
 * Before each frame, slides every child of the inner group (the first child of this layout's first
 * child) to where it would sit centered, and fades it by how far it had to move, reaching zero at
 * one group-width. Listening only while attached, and always returning true, keeps every frame
 * drawing.
 */
package com.talvotra.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/** Before each draw, shifts the children of the nested row toward its center and fades them by their distance. */
public final class HeroShelf extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {
    public HeroShelf(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); getViewTreeObserver().addOnPreDrawListener(this); }
    @Override protected void onDetachedFromWindow() { getViewTreeObserver().removeOnPreDrawListener(this); super.onDetachedFromWindow(); }

    @Override public boolean onPreDraw() {
        if (!isShown()) return true;
        ViewGroup pager = (ViewGroup) getChildAt(0);
        if (pager == null) return true;
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        if (page == null) return true;
        int width = page.getWidth();
        if (width <= 0) return true;
        float span = width;
        int count = page.getChildCount();
        for (int i = 0; i < count; i++) {
            View cover = page.getChildAt(i);
            if (cover == null) continue;
            // Offset is the shift that centers the child. For width 1000 and a child 400 wide at
            // left 100, the centered left is 300, so the offset is 200 and the alpha is 1 -
            // 200/1000 = 0.8.
            int offset = ((width - cover.getWidth()) >> 1) - cover.getLeft();
            float distance = Math.abs(offset);
            float translation = distance < span ? offset : 0f;
            float alpha = distance < span ? 1f - distance / span : 0f;
            cover.setTranslationX(translation);
            cover.setAlpha(alpha);
        }
        return true;
    }
}
