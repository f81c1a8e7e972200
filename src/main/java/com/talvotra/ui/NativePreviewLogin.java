/*
 * Login activity that, on its first window focus, performs a login with a decrypted configuration
 * value and fixed preview account values, then opens the main screen without a transition
 * animation.
 */
package com.talvotra.ui;

import android.content.Intent;

import com.talvotra.security.IntegrityChecker;
import com.lanvefen.MobileMainActivity;
import com.lanvefen.SecurityUtils;

import app.internal.LoginActivityBase;

public final class NativePreviewLogin extends LoginActivityBase { 
 /**
  * Guards against repeated logins, since window focus can be gained many times over the activity's
  * life.
  */
 private boolean started; 
 @Override public void onWindowFocusChanged(boolean hasFocus){ super.onWindowFocusChanged(hasFocus); if(hasFocus&&!started){ started=true; performLogin(SecurityUtils.INSTANCE.decrypt(IntegrityChecker.decryptConfig("9e262224652ec410420f7544f9e8760bd271235fd2c5e9b55b94d1a52613fc15edb43ed54ab33c9580453555a1e665b0")),"__talvotra_preview__","preview-v1",false);} } 
 /**
  * Called once the login is ready. It starts the main activity and then suppresses the transition
  * animation through StartupCover.
  */
 @Override public void onLoginReady(){ startActivity(new Intent(this,MobileMainActivity.class)); StartupCover.noAnimation(this); } 
}
