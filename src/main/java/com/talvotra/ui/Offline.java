/*
 * Keeps downloaded episodes in an app-private folder named by a SHA-256 hash of the server base
 * and username, so each account gets its own folder. attachSeries adds two buttons. Download
 * requests pass through request and enqueue to OfflineDownloadService, which stores download.json
 * through save and checks the account through verify. verify caches an active flag and an expiry
 * in a separate preferences file. license, canPlay and play read that cache and the folder's
 * metadata before a file: URI reaches PlayerActivity.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvotra.security.IntegrityChecker;
import com.talvotra.series.apiteste.R;
import com.lanvefen.Episode;
import com.lanvefen.PlayerActivity;
import com.lanvefen.SeriesDetailsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

/** Offline episode downloads stored per account, with account license checks. */
public final class Offline {
    /**
     * Preferences file holding per-owner keys "<owner>-active" and "<owner>-expires", kept apart
     * from the login preferences.
     */
    static final String PREF="RB_OFFLINE_LICENSE";
    static int WHITE=0xfff4f6fa, ORANGE=0xffffaa7b, BG=0xff101827;

    static SharedPreferences sharedPrefs(Context c){return c.getSharedPreferences("XTREAM_PREFS",0);}
    /**
     * Hashes "base|user" and writes each byte as two lowercase hex digits, giving 64 characters;
     * x&255 makes a byte of -1 print as ff. A missing DNS falls back to
     * IntegrityChecker.decryptConfig. Any failure surfaces as IllegalStateException.
     */
    static String owner(Context c){try{String k=GuestPlayback.base(sharedPrefs(c).getString("DNS",IntegrityChecker.decryptConfig("b8ebab3c67870ceb8320da9f882fe6d8d03e15ddac00a12b2275b3290cc280b805a3b42b1110f774a47e4bdb8e40356e")))+"|"+sharedPrefs(c).getString("USER","");byte[] d=MessageDigest.getInstance("SHA-256").digest(k.getBytes("UTF-8"));StringBuilder b=new StringBuilder();for(byte x:d)b.append(String.format(Locale.US,"%02x",x&255));return b.toString();}catch(Exception e){throw new IllegalStateException(e);}}
    /**
     * Ids must be 1 to 100 letters, digits, underscores or hyphens, so "/" or "." throws instead
     * of building a path; id "123" maps to files/offline/<owner>/ep-123.
     */
    static File dir(Context c,String id){if(id==null||!id.matches("[A-Za-z0-9_-]{1,100}"))throw new IllegalArgumentException("Episódio inválido.");return new File(root(c),"ep-"+id);} static File root(Context c){return new File(c.getFilesDir(),"offline/"+owner(c));}
    /**
     * Rounds to the nearest pixel.
     */
    static int dp(Context c,int v){return (int)(v*c.getResources().getDisplayMetrics().density+.5f);}static Button button(Context c,String t){Button b=new Button(c);b.setAllCaps(false);b.setText(t);b.setTextSize(15);b.setTextColor(0xff172033);GradientDrawable d=new GradientDrawable();d.setColor(ORANGE);d.setCornerRadius(dp(c,14));b.setBackgroundDrawable(d);b.setPadding(dp(c,14),0,dp(c,14),0);return b;}
    /**
     * Guests are blocked, and a missing episode or id only shows a toast. The series name falls
     * back to "Série", and the number part of the title is empty when it is null; both values go
     * to enqueue from the dialog's Baixar button.
     */
    static void request(final SeriesDetailsActivity a){if(GuestPlayback.isGuest(a)){GuestPlayback.blocked(a);return;}final Episode episode=a.findEpisodeById(a.episodeId);if(episode==null||episode.getId()==null){Toast.makeText(a,"Selecione um episódio para baixar.",Toast.LENGTH_LONG).show();return;}String series=a.getIntent().getStringExtra("SERIES_NAME");if(series==null||series.length()==0)series="Série";final String s=series,t="Episódio "+(episode.getEpisodeNum()==null?"":episode.getEpisodeNum());new AlertDialog.Builder(a).setTitle("Baixar para assistir offline").setMessage(s+" · "+t+"\n\nO episódio ficará disponível em Downloads neste aparelho. A conta será verificada antes de iniciar.").setPositiveButton("Baixar",new DialogInterface.OnClickListener(){public void onClick(DialogInterface d,int w){enqueue(a,episode.getId(),s,t);}}).setNegativeButton("Cancelar",null).show();}
    /**
     * Checks for a guest again because enqueue does not need request first. A folder marked ready
     * with its file present opens the library and starts no new download. The owner hash travels
     * with the intent so the service can drop the job if the account changed. An invalid id from
     * dir or any other exception ends in a toast.
     */
    static void enqueue(Context c,final String id,String series,String title){if(GuestPlayback.isGuest(c)){Toast.makeText(c,"Entre com sua conta para baixar episódios.",Toast.LENGTH_LONG).show();return;}try{JSONObject old=meta(dir(c,id));if("ready".equals(old.optString("status"))&&new File(dir(c,id),old.optString("file")).isFile()){open(c);return;}Intent i=new Intent(c,OfflineDownloadService.class);i.putExtra("id",id);i.putExtra("series",series);i.putExtra("title",title);i.putExtra("owner",owner(c));if(Build.VERSION.SDK_INT>=26)Context.class.getMethod("startForegroundService",Intent.class).invoke(c,i);else c.startService(i);open(c);}catch(Exception e){Toast.makeText(c,"Não foi possível iniciar o download.",Toast.LENGTH_LONG).show();}}
    /**
     * Skipped when already in the library; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
     * start an activity.
     */
    static void open(Context c){if(c instanceof OfflineLibraryActivity)return;Intent i=new Intent(c,OfflineLibraryActivity.class);if(!(c instanceof Activity))i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);c.startActivity(i);}
    /**
     * True only after opening the library and finishing the caller; false for guests, a connected
     * network, no account folder or files, or any exception.
     */
    public static boolean openWhenOffline(Activity a){
        if(GuestPlayback.isGuest(a))return false;
        try{ConnectivityManager cm=(ConnectivityManager)a.getSystemService(Context.CONNECTIVITY_SERVICE);NetworkInfo n=cm==null?null:cm.getActiveNetworkInfo();if(n!=null&&n.isConnected())return false;File[] files=root(a).listFiles();if(files==null||files.length==0)return false;open(a);a.finish();return true;}catch(Exception ignored){return false;}
    }
    /**
     * Uses only the cache that verify wrote, never the network: it needs the active flag and an
     * expiry later than the current time in seconds. An account never verified has neither key and
     * gets false.
     */
    static boolean license(Context c){
        if(GuestPlayback.isGuest(c))return false;
        SharedPreferences p=c.getSharedPreferences(PREF,0);return p.getBoolean(owner(c)+"-active",false)&&p.getLong(owner(c)+"-expires",0)>System.currentTimeMillis()/1000;}
    /**
     * Throws IOException with a user-facing message on every failed check; the service stores that
     * message as the download's error.
     */
    static void verify(Context c)throws Exception{
        if(GuestPlayback.isGuest(c))throw new IOException("Entre com sua conta para baixar episódios.");
        // before is taken first so a login change during the request can be caught. Redirects are
        // not followed and both timeouts are 10 s. A 401 or 403 clears the cached flag only while
        // the owner is unchanged. The body limit is checked before each write, so going past
        // 131072 bytes throws. Active requires auth 1, status "Active" in any letter case, and
        // exp_date 0 or in the future.
        String before=owner(c),u=GuestPlayback.base(sharedPrefs(c).getString("DNS",IntegrityChecker.decryptConfig("b8ebab3c67870ceb8320da9f882fe6d8d03e15ddac00a12b2275b3290cc280b805a3b42b1110f774a47e4bdb8e40356e")))+"/player_api.php?username="+URLEncoder.encode(sharedPrefs(c).getString("USER",""),"UTF-8")+"&password="+URLEncoder.encode(sharedPrefs(c).getString("PASS",""),"UTF-8");HttpURLConnection h=(HttpURLConnection)new URL(u).openConnection();h.setConnectTimeout(10000);h.setReadTimeout(10000);h.setRequestProperty("User-Agent","TalvoTra/1.0");h.setInstanceFollowRedirects(false);try{int code=h.getResponseCode();if(code!=200){if(code==401||code==403)if(before.equals(owner(c)))c.getSharedPreferences(PREF,0).edit().putBoolean(before+"-active",false).commit();throw new IOException("Não foi possível validar a conta. Confira seu acesso.");}ByteArrayOutputStream b=new ByteArrayOutputStream();InputStream in=h.getInputStream();try{byte[] buf=new byte[4096];int r;while((r=in.read(buf))!=-1){if(b.size()+r>131072)throw new IOException("Resposta de conta inválida.");b.write(buf,0,r);}}finally{in.close();}JSONObject root=new JSONObject(b.toString("UTF-8")),ui=root.optJSONObject("user_info");long exp=ui==null?0:ui.optLong("exp_date",0);boolean active=ui!=null&&ui.optInt("auth",0)==1&&"Active".equalsIgnoreCase(ui.optString("status",""))&&(exp==0||exp>System.currentTimeMillis()/1000);if(!before.equals(owner(c)))throw new IOException("A conta foi alterada durante a verificação.");
            // Cache only the account-scoped entitlement needed by the offline library/local player.
            c.getSharedPreferences(PREF,0).edit().putBoolean(before+"-active",active).putLong(owner(c)+"-expires",exp==0?9223372036854775L:exp).commit();
            // The cache is written before this throw, so an inactive result is recorded and
            // license then returns false. An exp of 0 was stored as a far-future expiry, so it
            // never runs out.
            if(!active)throw new IOException("A conta está inativa ou vencida. Fale com seu revendedor.");
            sharedPrefs(c).edit().putString("USER_STATUS","Active").putString("USER_EXP_DATE",String.valueOf(exp)).commit();}finally{h.disconnect();}}
    /**
     * Returns an empty object when the file is absent, over 65536 bytes, unreadable or invalid
     * JSON, so callers just read optString defaults.
     */
    static JSONObject meta(File d){try{File f=new File(d,"download.json");if(!f.isFile())return new JSONObject();FileInputStream in=new FileInputStream(f);ByteArrayOutputStream b=new ByteArrayOutputStream();try{byte[] x=new byte[4096];int r;while((r=in.read(x))!=-1){if(b.size()+r>65536)return new JSONObject();b.write(x,0,r);}}finally{in.close();}return new JSONObject(b.toString("UTF-8"));}catch(Exception e){return new JSONObject();}}
    /**
     * The JSON is fully written to download.tmp before it is renamed to download.json, and a
     * failed rename throws. Because the method is static synchronized, concurrent saves take turns
     * on the shared temp name.
     */
    static synchronized void save(File d,JSONObject j)throws Exception{d.mkdirs();File t=new File(d,"download.tmp");FileOutputStream o=new FileOutputStream(t);try{o.write(j.toString().getBytes("UTF-8"));}finally{o.close();}if(!t.renameTo(new File(d,"download.json")))throw new IOException("Falha ao salvar o download.");}
    static void remove(File file){if(file.isDirectory()){File[] children=file.listFiles();if(children!=null)for(File child:children)remove(child);}file.delete();}
    public static boolean isOfflinePlayback(Context c){if(!(c instanceof PlayerActivity))return false;String v=((PlayerActivity)c).getIntent().getStringExtra("VIDEO_URL");return v!=null&&v.startsWith("file:")&&canPlay(c,v);}
    /**
     * The file's folder must sit directly in this account's root, compared as canonical paths.
     * Status must be ready, the owner must equal the current hash and the file name must match the
     * recorded one. A malformed URI or a missing grandparent throws and yields false.
     */
    public static boolean canPlay(Context c,String v){if(!license(c))return false;try{File f=new File(new URI(v)),d=f.getParentFile();JSONObject m=meta(d);return d.getParentFile().getCanonicalFile().equals(root(c).getCanonicalFile())&&"ready".equals(m.optString("status"))&&owner(c).equals(m.optString("owner"))&&f.getName().equals(m.optString("file"))&&f.isFile();}catch(Exception e){return false;}}
    /**
     * The URI comes from the recorded file name and is checked with canPlay first, so an entry
     * that is not ready only shows a toast.
     */
    static void play(final Activity a,File d){JSONObject m=meta(d);String v=new File(d,m.optString("file","")).toURI().toString();if(!canPlay(a,v)){Toast.makeText(a,"Entre com uma conta ativa e verifique se o download foi concluído.",Toast.LENGTH_LONG).show();return;}Intent i=new Intent(a,PlayerActivity.class);i.putExtra("VIDEO_URL",v);i.putExtra("STREAM_TITLE",m.optString("series")+" · "+m.optString("title"));i.putExtra("SERIES_ID",-1);i.putExtra("START_POSITION",0L);a.startActivity(i);}
    /**
     * The tag stops a second button on repeated calls; it goes in as the second child, followed by
     * the button that opens the library.
     */
    public static void attachSeries(final SeriesDetailsActivity a){View v=a.findViewById(R.id.layout_buttons);if(!(v instanceof LinearLayout))return;LinearLayout buttons=(LinearLayout)v;if(buttons.findViewWithTag("rb-offline")!=null)return;TextView offline=new TextView(a,null,0,R.style.SeriesActionButton);offline.setTag("rb-offline");offline.setText("Baixar episódio");offline.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.stat_sys_download,0,0,0);LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);p.setMarginStart(dp(a,8));buttons.addView(offline,1,p);offline.setOnClickListener(new View.OnClickListener(){public void onClick(View x){request(a);}});TextView library=new TextView(a,null,0,R.style.SeriesActionButton);library.setText("Downloads");LinearLayout.LayoutParams q=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);q.setMarginStart(dp(a,8));buttons.addView(library,2,q);library.setOnClickListener(new OfflineOpenListener(a));}
}
