/*
 * Adds a "Mover série" button to an activity's action row that lets an authorized account move a
 * whole series to another category on the backend panel, then patches the in-memory series list.
 * Credentials come from shared preferences and are re-read and compared before each step, so
 * switching accounts mid-flow stops it. Every request runs on one background thread, and results
 * are posted back to the UI thread. The chain is attach (capability check), open (load
 * categories), choose (spinner dialog), save (post the move), then updateCache.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvotra.series.apiteste.R;

import app.internal.AppState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MobileEditor {
    /**
     * Immutable snapshot of the server base URL and credentials, captured once and compared field
     * by field by same before each later step.
     */
    static final class Auth {
        final String base;
        final String user;
        final String password;
        Auth(String base, String user, String password) { this.base = base; this.user = user; this.password = password; }
    }

    /**
     * A single-thread executor, so capability, category and move requests run one at a time in
     * submission order.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    /**
     * Marks activities that attach has already handled. Weak keys let finished activities be
     * garbage-collected without explicit removal.
     */
    private static final Map<Activity, Boolean> attached = Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Returns null when user or password is empty. It also returns null when the base URL derived
     * from the stored DNS value fails to parse, is not https, or embeds user info. Credentials are
     * therefore only sent to an https host without inline credentials.
     */
    private static Auth auth(Context c) {
        SharedPreferences p = c.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        String user = p.getString("USER", "");
        String password = p.getString("PASS", "");
        if (user.length() == 0 || password.length() == 0) return null;
        String base = GuestPlayback.base(p.getString("DNS", ""));
        try { URL parsed = new URL(base); if (!"https".equalsIgnoreCase(parsed.getProtocol()) || parsed.getUserInfo() != null) return null; }
        catch (Exception e) { return null; }
        return new Auth(base, user, password);
    }

    /**
     * Re-reads preferences and requires all three fields to match. It returns false when
     * preferences no longer yield an Auth at all, for example after logout. expected must not be
     * null.
     */
    static boolean same(Context c, Auth expected) {
        Auth current = auth(c);
        return current != null && current.base.equals(expected.base) && current.user.equals(expected.user) && current.password.equals(expected.password);
    }

    /** Adds the optional series-wide editor only after the backend confirms this account. */
    public static void attach(final Activity activity) {
        try {
            final View actions = activity.findViewById(R.id.layout_buttons);
            // Quietly does nothing when the screen has no ViewGroup action row or this activity
            // instance was already attached.
            if (!(actions instanceof ViewGroup) || attached.containsKey(activity)) return;
            final Auth auth = auth(activity);
            if (auth == null) return;
            // The activity is marked before the network call, so a denied or failed capability
            // check is not retried for the same activity instance.
            attached.put(activity, Boolean.TRUE);
            IO.execute(new Runnable() {
                @Override public void run() {
                    try {
                        // post throws on any transport or server error. The catch below swallows
                        // it, so the button simply never appears.
                        JSONObject capabilities = post(auth, "capabilities", null);
                        if (!capabilities.optBoolean("allowed", false)) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // By the time the response arrives, the activity may be gone, the
                                // account switched, or a button already added. Any of these
                                // cancels the insertion.
                                if (!alive(activity) || !same(activity, auth) || ((ViewGroup) actions).findViewWithTag("rb_mobile_editor") != null) return;
                                TextView button = new TextView(activity);
                                button.setTag("rb_mobile_editor");
                                button.setText("Mover série");
                                button.setTextSize(12f);
                                button.setTextColor(0xFFF5F5F7);
                                button.setGravity(Gravity.CENTER);
                                button.setMinHeight(dp(activity, 46));
                                button.setPadding(dp(activity,13),dp(activity,8),dp(activity,13),dp(activity,8));
                                GradientDrawable background = new GradientDrawable();
                                background.setColor(0xFF1B1E26); background.setCornerRadius(dp(activity,10)); background.setStroke(dp(activity,1),0xFFDB4C67);
                                button.setBackground(background); button.setContentDescription("Organizar categoria da série inteira");
                                // Layout params match the container type: LinearLayout params for
                                // a LinearLayout, plain wrap-content params otherwise.
                                ViewGroup.LayoutParams params = actions instanceof LinearLayout ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                ((ViewGroup) actions).addView(button, params);
                                // The captured auth is passed on. open re-validates it, so a stale
                                // button cannot act for a different account.
                                button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { open(activity, auth); } });
                            }
                        });
                    } catch (Exception ignored) {}
                }
            });
        } catch (RuntimeException ignored) {}
    }

    /**
     * Requires a SERIES_ID intent extra of at least 1. The progress dialog is cancelable, and
     * cancelling it makes the result be dropped later.
     */
    static void open(final Activity activity, final Auth auth) {
        if (!same(activity, auth)) { toast(activity, "Entre novamente com a conta autorizada."); return; }
        final int seriesId = activity.getIntent().getIntExtra("SERIES_ID", -1);
        if (seriesId < 1) { toast(activity, "Abra a série novamente."); return; }
        final ProgressDialog busy = ProgressDialog.show(activity, "Mover série", "Carregando categorias…", true, true);
        IO.execute(new Runnable() {
            @Override public void run() {
                try {
                    Map<String,String> fields = new LinkedHashMap<String,String>(); fields.put("series_id", String.valueOf(seriesId));
                    final JSONObject response = post(auth, "categories", fields);
                    activity.runOnUiThread(new Runnable() { @Override public void run() {
                        // A dialog that is no longer showing means the user cancelled while
                        // loading, so the response is ignored instead of opening the chooser.
                        if (!alive(activity) || !busy.isShowing()) return;
                        dismiss(busy);
                        if (!same(activity, auth)) return;
                        choose(activity, auth, seriesId, response);
                    }});
                } catch (final Exception e) {
                    // Shows the exception message. toast substitutes generic text when the message
                    // is null.
                    activity.runOnUiThread(new Runnable() { @Override public void run() { if (busy.isShowing()) dismiss(busy); if (alive(activity)) toast(activity, e.getMessage()); }});
                }
            }
        });
    }

    /**
     * Builds spinner labels in the same order as the categories array, so a spinner position
     * indexes that array directly. Hidden categories get " (oculta)" appended. The entry whose id
     * equals current_category is preselected. Example: ids [3, 7, 9] with current 7 give selected
     * 1 and currentName set to that entry's name. With no match, index 0 is selected and the label
     * stays "Categoria atual".
     */
    static void choose(final Activity activity, final Auth auth, final int seriesId, final JSONObject response) {
        final JSONArray categories = response.optJSONArray("categories");
        if (categories == null || categories.length() == 0) { toast(activity, "Crie categorias no painel primeiro."); return; }
        final ArrayList<String> labels = new ArrayList<String>(); final int currentId = response.optInt("current_category", 0);
        int selected = 0; String currentName = "Categoria atual";
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i); String name = category.optString("name", "");
            labels.add(name + (category.optBoolean("hidden", false) ? " (oculta)" : ""));
            if (category.optInt("id", 0) == currentId) { selected = i; currentName = name; }
        }
        LinearLayout wrap = new LinearLayout(activity); wrap.setOrientation(LinearLayout.VERTICAL); wrap.setPadding(dp(activity,20), dp(activity,10), dp(activity,20), 0);
        TextView title = new TextView(activity); title.setText(response.optString("series_name", "Série")); title.setTextSize(16); wrap.addView(title);
        TextView help = new TextView(activity); help.setText("Atual: " + currentName + "\nEscolha o destino. A mudança vale para todos os episódios desta série."); help.setPadding(0,dp(activity,10),0,dp(activity,12)); wrap.addView(help);
        final Spinner spinner = new Spinner(activity); ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner.setAdapter(adapter); spinner.setSelection(selected); wrap.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // The positive button maps the spinner position back to the category object, defaulting
        // its id to 0 if absent. It forwards the response's version string so the server can check
        // it against the current state.
        new AlertDialog.Builder(activity).setTitle("Categoria / subcategoria").setView(wrap).setNegativeButton("Cancelar", null)
            .setPositiveButton("Mover série inteira", new DialogInterface.OnClickListener(){ @Override public void onClick(DialogInterface d,int w){ JSONObject chosen=categories.optJSONObject(spinner.getSelectedItemPosition()); save(activity, auth, seriesId, chosen.optInt("id",0), response.optString("version","")); }}).show();
    }

    /**
     * Re-checks the account first. This progress dialog is not cancelable, so it stays up until
     * the move request finishes.
     */
    private static void save(final Activity activity, final Auth auth, final int seriesId, final int categoryId, final String version) {
        if (!same(activity, auth)) { toast(activity, "Sua conta mudou. Abra a série novamente."); return; }
        final ProgressDialog busy=ProgressDialog.show(activity,"Mover série","Salvando no painel…",true,false);
        // Posts series_id, category_id and version. The dialog is dismissed on both success and
        // failure. The cache is updated and the toast shown only if the activity is still alive
        // and the account unchanged.
        IO.execute(new Runnable(){ @Override public void run(){ try{Map<String,String> fields=new LinkedHashMap<String,String>(); fields.put("series_id",String.valueOf(seriesId)); fields.put("category_id",String.valueOf(categoryId)); fields.put("version",version); final JSONObject response=post(auth,"move",fields); activity.runOnUiThread(new Runnable(){@Override public void run(){dismiss(busy); if(alive(activity) && same(activity,auth)){ updateCache(seriesId,response.optString("category_id",""),response.optString("category_name",""));toast(activity,"Movida para "+response.optString("category_name","categoria escolhida")+".");}}} );}catch(final Exception e){activity.runOnUiThread(new Runnable(){@Override public void run(){dismiss(busy);if(alive(activity))toast(activity,e.getMessage());}});} }});
    }

    /**
     * Form fields are ordered username, password, mobile_action, then the caller's fields. putAll
     * would overwrite any base key the caller repeats.
     */
    static JSONObject post(Auth auth, String action, Map<String,String> fields) throws Exception {
        StringBuilder body=new StringBuilder(); Map<String,String> all=new LinkedHashMap<String,String>(); all.put("username",auth.user); all.put("password",auth.password); all.put("mobile_action",action); if(fields!=null) all.putAll(fields);
        // Each key and value is URL-encoded as UTF-8 and joined with '&'. Example: action
        // "categories" with series_id 42 yields
        // username=…&password=…&mobile_action=categories&series_id=42.
        for(Map.Entry<String,String> e:all.entrySet()){ if(body.length()>0) body.append('&'); body.append(URLEncoder.encode(e.getKey(),"UTF-8")).append('=').append(URLEncoder.encode(e.getValue(),"UTF-8")); }
        // Redirects are not followed, so a 3xx reply is read as-is and fails the 200 check below.
        // Fixed-length streaming sends exactly data.length bytes. Timeouts are 8 s to connect and
        // 15 s per read.
        byte[] data=body.toString().getBytes("UTF-8"); HttpURLConnection c=(HttpURLConnection)new URL(auth.base+"/index.php?rb_mobile_catalog=1").openConnection(); c.setInstanceFollowRedirects(false); c.setRequestMethod("POST"); c.setConnectTimeout(8000); c.setReadTimeout(15000); c.setDoOutput(true); c.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8"); c.setRequestProperty("Accept","application/json"); c.setFixedLengthStreamingMode(data.length);
        // Codes of 400 and above read the error stream so the server's JSON message can still be
        // shown. The body is capped at 1 MiB (1048576 bytes), checked before each chunk is
        // written. A non-JSON body becomes an "update the panel" error. Success requires both HTTP
        // 200 and "ok": true. Otherwise the server's message, or a default, is thrown.
        try{ OutputStream os=c.getOutputStream(); try{os.write(data);}finally{os.close();} int code=c.getResponseCode(); InputStream is=code>=400?c.getErrorStream():c.getInputStream(); if(is==null) throw new IOException("O painel não respondeu. Tente novamente."); ByteArrayOutputStream out=new ByteArrayOutputStream(); byte[] buf=new byte[4096]; int n; try{while((n=is.read(buf))!=-1){if(out.size()+n>1048576)throw new IOException("Resposta muito grande."); out.write(buf,0,n);}}finally{is.close();} JSONObject json; try{json=new JSONObject(out.toString("UTF-8"));}catch(Exception e){throw new IOException("Atualize o index do painel para usar esta função.");} if(code!=200||!json.optBoolean("ok",false)) throw new IOException(json.optString("message","Não foi possível confirmar a alteração.")); return json;
        } finally { c.disconnect(); }
    }

    /**
     * Reflectively reads AppState.seriesStreams and copies the list. Matching items are changed in
     * place, so the objects are shared with the old list. The static field is then replaced with
     * the copy and HomeStyle is notified.
     */
    static void updateCache(int seriesId, String newCategoryId, String newCategoryName) {
        try {
            Field field = AppState.class.getField("seriesStreams");
            Object raw = field.get(null);
            if (!(raw instanceof List)) return;
            ArrayList<Object> updated = new ArrayList<Object>((List<?>) raw);
            // Items are matched by HomeFeed.id. categoryId must exist, and a failure there aborts
            // the whole update before the field is replaced. categoryName is optional and skipped
            // if absent.
            for(int i=0;i<updated.size();i++){ Object item=updated.get(i); if(item!=null && HomeFeed.id(item)==seriesId){ Field categoryField=item.getClass().getDeclaredField("categoryId"); categoryField.setAccessible(true); categoryField.set(item,newCategoryId); try{Field nameField=item.getClass().getDeclaredField("categoryName"); nameField.setAccessible(true); nameField.set(item,newCategoryName);}catch(Exception ignored){}}}
            field.set(null,updated); HomeStyle.changed();
        } catch(Exception ignored){}
    }

    /**
     * An activity counts as dead when finishing or destroyed. isDestroyed is looked up
     * reflectively, and if that call fails, only isFinishing decides.
     */
    static boolean alive(Activity activity) {
        if (activity.isFinishing()) return false;
        try { if (Boolean.TRUE.equals(Activity.class.getMethod("isDestroyed").invoke(activity))) return false; } catch(Exception ignored){}
        return true;
    }
    /**
     * Any RuntimeException from dismissing is swallowed, so callers can dismiss without checking
     * window state.
     */
    static void dismiss(Dialog d){ try{d.dismiss();}catch(RuntimeException ignored){}}
    /**
     * A null message falls back to a generic failure text. Messages are shown as long toasts.
     */
    static void toast(Context c,String s){Toast.makeText(c,s==null?"Não foi possível concluir.":s,Toast.LENGTH_LONG).show();}
    /**
     * Rounds to the nearest pixel.
     */
    static int dp(Context c,int v){return (int)(c.getResources().getDisplayMetrics().density*v+.5f);}   
}
