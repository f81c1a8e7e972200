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
  * Shows the dialog only when switching to VISIBLE from another state, in preview mode, and when
  * the stream URL ends with ".locked".
  */
 @Override public void setVisibility(int v){ int old=getVisibility(); super.setVisibility(v); if(v==VISIBLE&&old!=VISIBLE){ Context c=getContext(); if(GuestActivity.isPreview(c)){ String s=null; if(c instanceof SeriesDetailsActivity)s=((SeriesDetailsActivity)c).streamUrl; else if(c instanceof PlayerActivity)s=((Activity)c).getIntent().getStringExtra("VIDEO_URL"); if(s!=null&&s.endsWith(".locked")){ AlertDialog.Builder b=new AlertDialog.Builder(c); b.setTitle("Acesso completo"); b.setMessage("Fale com seu revendedor para ativar seu acesso."); b.setPositiveButton("Entendi",null); b.show(); }}} } 
}
