/*
 * Text view that reacts to becoming visible in preview mode. It reads the current stream URL from
 * a series details or player activity. If that URL ends with ".locked", it shows a dialog telling
 * the user to contact their reseller for full access.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvefen.PlayerActivity;
import com.lanvefen.SeriesDetailsActivity;

public final class NativePreviewNotice extends TextView { 
 public NativePreviewNotice(Context c, AttributeSet attrs){ super(c,attrs); } 
 /**
  * Only a change from not-visible to VISIBLE triggers the check, so repeated
  * setVisibility(VISIBLE) calls do not stack dialogs. Other host activity types leave url null and
  * show nothing.
  */
 @Override public void setVisibility(int visibility){ int old=getVisibility(); super.setVisibility(visibility); if(visibility==VISIBLE&&old!=VISIBLE){ Context c=getContext(); if(GuestActivity.isPreview(c)){ String url=null; if(c instanceof SeriesDetailsActivity)url=((SeriesDetailsActivity)c).streamUrl; else if(c instanceof PlayerActivity)url=((Activity)c).getIntent().getStringExtra("VIDEO_URL"); if(url!=null&&url.endsWith(".locked")){ AlertDialog.Builder builder=new AlertDialog.Builder(c); builder.setTitle("Acesso completo"); builder.setMessage("Fale com seu revendedor para ativar seu acesso."); builder.setPositiveButton("Entendi",null); builder.show(); }}} } 
}
