/*
 * Bottom navigation bar that hides itself (GONE) when inflated in preview mode and behaves
 * normally otherwise.
 */
package com.talvotra.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class NativePreviewMenu extends BottomNavigationView { 
 public NativePreviewMenu(Context c, AttributeSet attrs){ super(c,attrs); if(GuestActivity.isPreview(c))setVisibility(GONE); } 
}
