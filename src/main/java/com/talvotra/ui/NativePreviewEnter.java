/*
 * Sign-in image button used in preview mode. In preview, it shows a personal icon; clicking it
 * ends the preview, opens the login activity and finishes the host activity.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvotra.series.apiteste.R;
import com.lanvefen.MobileLoginActivity;

public final class NativePreviewEnter extends ImageView { 
 /**
  * Preview state is checked once at construction, so the icon reflects the mode when the view is
  * inflated.
  */
 public NativePreviewEnter(Context c, AttributeSet attrs){ super(c,attrs); if(GuestActivity.isPreview(c)){ setImageResource(R.drawable.ic_notify_personal); setContentDescription("Entrar"); } } 
 /**
  * Returns true to mark the click handled in preview mode. Outside preview, it falls through to
  * the normal click behaviour.
  */
 @Override public boolean performClick(){ Context c=getContext(); if(GuestActivity.isPreview(c)){ GuestActivity.forgetPreview(c); c.startActivity(new Intent(c,MobileLoginActivity.class)); if(c instanceof Activity)((Activity)c).finish(); return true; } return super.performClick(); } 
}
