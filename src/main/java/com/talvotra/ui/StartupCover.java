/*
 * Hides the login form behind a cover styled as the splash screen until the form is revealed.
 * prepare acts only on candidate login activities: it inflates the splash layout over the content,
 * styles it, hides the form and forces the soft keyboard hidden, then records a State holding the
 * form's previous visibility and the previous soft-input mode. settle decides whether to keep the
 * cover, and reveal restores the form, removes the cover and restores the keyboard mode. dispose
 * only forgets the record. brand applies the same look to the splash activity itself.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvotra.series.apiteste.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Cobre o formulário de login com a tela de abertura até que ele seja revelado.
 */
public final class StartupCover {
    /**
     * Keyed weakly by activity, so a destroyed activity's entry can be collected. A key's presence
     * means a cover is up, and prepare checks this so it never adds a second cover.
     */
    private static final Map<Activity, State> states = new WeakHashMap<Activity, State>();

    /**
     * NativePreviewLogin always qualifies, and MobileLoginActivity qualifies only when credentials
     * are saved. For example, MobileLoginActivity with an empty USER returns false.
     */
    public static boolean candidate(String activityName, boolean credentialsExist) {
        return "com.talvotra.ui.NativePreviewLogin".equals(activityName)
                || ("com.lanvefen.MobileLoginActivity".equals(activityName) && credentialsExist);
    }

    /**
     * True only when both USER and PASS in XTREAM_PREFS are non-empty. A missing key reads as ""
     * and so counts as absent.
     */
    private static boolean credentials(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        String user = prefs.getString("USER", "");
        String pass = prefs.getString("PASS", "");
        return user != null
                && pass != null
                && user.length() > 0
                && pass.length() > 0;
    }

    public static void prepare(Activity activity) {
        if (states.containsKey(activity)
                || !candidate(activity.getClass().getName(), credentials(activity))) {
            return;
        }
        // The form must exist and have a ViewGroup parent, otherwise the activity is left
        // untouched.
        View form = activity.findViewById(R.id.login_root);
        if (form == null || !(form.getParent() instanceof ViewGroup)) {
            return;
        }
        try {
            View content = activity.findViewById(android.R.id.content);
            // The window's content frame is preferred so that the cover spans the whole screen.
            // The form's parent is the fallback.
            ViewGroup target = content instanceof ViewGroup
                    ? (ViewGroup) content
                    : (ViewGroup) form.getParent();
            // Inflated without attaching, so that the layout is built against target. It is then
            // added explicitly with MATCH_PARENT in both directions.
            View cover = LayoutInflater.from(activity).inflate(R.layout.activity_splash, target, false);
            cover.setTag("talvotra_silent_start");
            // A clickable view consumes touches, so taps do not reach the hidden form underneath.
            cover.setClickable(true);
            style(cover);
            noAnimation(activity);
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
            // Captured before the form is set INVISIBLE and before the soft-input mode is
            // overridden, so reveal can restore both original values.
            State state = new State(form, cover, activity.getWindow().getAttributes().softInputMode);
            target.addView(cover, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Recorded before the form is hidden, so a failure in the following steps lets the
            // catch block's reveal undo them.
            states.put(activity, state);
            form.setVisibility(View.INVISIBLE);
            form.clearFocus();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            reveal(activity);
            Log.w("Talvotra", "Não foi possível preparar a abertura silenciosa", ex);
        }
    }

    /**
     * Zero for both animation resources disables the activity transition animation.
     */
    public static void noAnimation(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    public static void brand(Activity activity) {
        View root = activity.findViewById(R.id.splash_root);
        if (root != null) {
            style(root);
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
        noAnimation(activity);
    }

    /**
     * Paints the root black, hides splash_bg and tv_version, shows the logo at full opacity with a
     * fixed image, then tints every spinner beneath the root.
     */
    private static void style(View root) {
        root.setBackgroundColor(0xff000000);
        View background = root.findViewById(R.id.splash_bg);
        if (background != null) {
            background.setVisibility(View.GONE);
        }
        View logo = root.findViewById(R.id.splash_logo);
        if (logo instanceof ImageView) {
            ((ImageView) logo).setImageResource(R.drawable.uni_logo);
            logo.setVisibility(View.VISIBLE);
            logo.setAlpha(1f);
            logo.setContentDescription("Talvotra");
        }
        View version = root.findViewById(R.id.tv_version);
        if (version != null) {
            version.setVisibility(View.GONE);
        }
        tintSpinner(root);
    }

    /**
     * Walks the view tree depth-first. Each ProgressBar is tagged and its indeterminate drawable
     * is tinted light grey with SRC_IN, so only the spinner's shape takes the color. The walk does
     * not descend into a ProgressBar.
     */
    private static void tintSpinner(View view) {
        if (view instanceof ProgressBar) {
            ProgressBar spinner = (ProgressBar) view;
            spinner.setTag("talvotra_loading_spinner");
            if (spinner.getIndeterminateDrawable() != null) {
                spinner.getIndeterminateDrawable().setColorFilter(
                        0xffeeeeee,
                        PorterDuff.Mode.SRC_IN);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintSpinner(group.getChildAt(i));
            }
        }
    }

    /**
     * getField finds only public fields, including inherited ones. A missing, non-public or
     * non-boolean field returns false, so the cover is not kept for that flag.
     */
    private static boolean readFlag(Activity activity, String name) {
        try {
            Field field = activity.getClass().getField(name);
            return field.getBoolean(activity);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The cover is kept for NativePreviewLogin, or while the login is loading or authenticated. Otherwise it is
     * removed.
     */
    public static void settle(Activity activity) {
        // When no cover was recorded, this does nothing, because reveal finds no State.
        if (!"com.talvotra.ui.NativePreviewLogin".equals(activity.getClass().getName())
                && !readFlag(activity, "loading")
                && !readFlag(activity, "authenticated")) {
            reveal(activity);
        }
    }

    public static void reveal(Activity activity) {
        // The entry is removed first, so a second reveal call is a no-op.
        State state = states.remove(activity);
        if (state != null) {
            // Either weak reference may already be cleared, and each restoration is skipped for a
            // view that has been collected.
            View form = state.form.get(), cover = state.cover.get();
            if (form != null) form.setVisibility(state.visibility);
            if (cover != null && cover.getParent() instanceof ViewGroup) {
                ((ViewGroup) cover.getParent()).removeView(cover);
            }
            // The keyboard mode is restored even when both views are gone.
            activity.getWindow().setSoftInputMode(state.softInput);
        }
    }

    /**
     * Drops the record without restoring the form, removing the cover or changing the window.
     */
    public static void dispose(Activity activity) {
        states.remove(activity);
    }

    private static final class State {
        // Held weakly: the views hold the activity, which would otherwise keep its own key alive.
        WeakReference<View> form;
        WeakReference<View> cover;
        int visibility;
        int softInput;

        State(View form, View cover, int softInput) {
            this.form = new WeakReference<View>(form);
            this.cover = new WeakReference<View>(cover);
            // Read at construction, which happens before prepare hides the form.
            this.visibility = form.getVisibility();
            this.softInput = softInput;
        }
    }
}
