/*
 * Replaces a home screen's legacy movie grid with horizontal rows of series, one per platform name
 * the screen currently shows. One instance per root view reruns update on a repeating post.
 * Platform names come reflectively from the root's "displayed" field, series and categories from
 * static lists, and HomeFeed.platformGroups builds the rows. Rebuilds are skipped when the inputs
 * or the rows' signature are unchanged. Cover images are queued per card and loaded only once they
 * are visible on screen, checked after each rebuild and on every scroll.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvotra.series.apiteste.R;

import app.internal.AppState;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HomeStyle implements Runnable, ViewTreeObserver.OnScrollChangedListener {
    /**
     * attach checks this map, so repeated calls for one root add no second listener or loop. The
     * instance holds its root, so it is held weakly here and a discarded root can be collected.
     */
    private static final Map<View, WeakReference<HomeStyle>> active = new WeakHashMap<View, WeakReference<HomeStyle>>();
    private static final class Cover {
        ImageView image; String url;
        Cover(ImageView image, String url) { this.image = image; this.url = url; }
    }
    private final View root;
    /**
     * Covers of cards not yet on screen. The list is cleared on every rebuild and on detach, so
     * images are never loaded into discarded views.
     */
    private final List<Cover> pending = new ArrayList<Cover>();
    private int attempts;
    private boolean stopped;
    /**
     * Built from group ids, names and counts plus each item's id and cover URL. An equal new
     * signature means the rows need no rebuild.
     */
    private String signature = "";
    /**
     * Compared by identity with the freshly read lists, while lastCount catches a list that grew
     * or shrank in place.
     */
    private List<?> lastSeries;
    private List<?> lastCategories;
    private int lastCount;
    private String lastPlatforms = "";
    private LinearLayout section;
    /**
     * Maps platform name to provider id. Every platforms() call refills it.
     */
    private final Map<String, String> platformIds = new LinkedHashMap<String, String>();

    private HomeStyle(View root) { this.root = root; }
    public static void attach(View root) {
        if (!active.containsKey(root)) { HomeStyle style = new HomeStyle(root); active.put(root, new WeakReference<HomeStyle>(style)); root.getViewTreeObserver().addOnScrollChangedListener(style); root.post(style); }
    }
    /**
     * Drops any pending delayed run before reposting, so runs are not doubled. The copy guards
     * against detach changing the map during the loop.
     */
    public static void changed() { for (WeakReference<HomeStyle> ref : new ArrayList<WeakReference<HomeStyle>>(active.values())) { HomeStyle style = ref.get(); if (style != null && !style.stopped) { style.root.removeCallbacks(style); style.root.post(style); } } }
    /**
     * The instance is marked stopped first, so a run or preload already queued returns at once.
     */
    public static void detach(View root) { WeakReference<HomeStyle> ref = active.remove(root); HomeStyle style = ref == null ? null : ref.get(); if (style == null) return; style.stopped = true; root.removeCallbacks(style); if (root.getViewTreeObserver().isAlive()) root.getViewTreeObserver().removeOnScrollChangedListener(style); style.pending.clear(); }

    @Override public void run() {
        if (stopped) return;
        // Errors are logged and the loop continues. LinkageError is caught separately because it
        // is not an Exception.
        try { update(); preload(); } catch (Exception error) { Log.w("Talvotra", "Falha ao atualizar fileiras da tela inicial", error); } catch (LinkageError error) { Log.w("Talvotra", "Recurso visual indisponível", error); }
        // Always reschedules itself. The first 12 runs (attempts 0 to 11) come a second apart and
        // later ones every 15 seconds, until detach.
        root.postDelayed(this, attempts++ < 12 ? 1000 : 15000);
    }

    private static List<?> cache(String field) {
        // A missing field, or a non-list value, gives an empty list rather than an error.
        try { Object value = AppState.class.getField(field).get(null); return value instanceof List<?> ? (List<?>) value : Collections.emptyList(); }
        catch (Exception ignored) { return Collections.emptyList(); }
    }

    @SuppressWarnings("unchecked")
    private List<String> platforms() {
        List<String> result = new ArrayList<String>();
        platformIds.clear();
        try {
            // Reads the "displayed" field declared on the root's own class. If it is absent, the
            // result stays empty, which hides the section.
            Field field = root.getClass().getDeclaredField("displayed"); field.setAccessible(true);
            Object source = field.get(root);
            if (source instanceof Iterable<?>) for (Object platform : (Iterable<Object>) source) {
                Field name = platform.getClass().getDeclaredField("name"); name.setAccessible(true);
                Object value = name.get(platform);
                // Elements without a String name are skipped. An element whose class declares no
                // "name" field ends the loop, keeping the names found so far.
                if (!(value instanceof String)) continue;
                result.add((String) value);
                // The id is optional. Its absence only leaves that platform out of platformIds.
                try { Field id = platform.getClass().getDeclaredField("id"); id.setAccessible(true); Object providerId = id.get(platform); if (providerId != null) platformIds.put((String) value, String.valueOf(providerId)); } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return result;
    }

    private void hideLegacy() {
        // Each legacy view is hidden only if present. For the button and the movie list, their
        // parent container is what gets hidden.
        View mobile = root.findViewById(R.id.mobile_vod_cat2_recycler); if (mobile != null) mobile.setVisibility(View.GONE);
        View all = root.findViewById(R.id.btn_see_all_cat2); if (all != null && all.getParent() instanceof View) ((View) all.getParent()).setVisibility(View.GONE);
        View movies = root.findViewById(R.id.mobile_vod_movies_recycler); if (movies != null && movies.getParent() instanceof View) ((View) movies.getParent()).setVisibility(View.GONE);
    }

    private void update() {
        hideLegacy();
        final List<String> platforms = platforms();
        // Ids are part of the key, so a changed provider id forces regrouping even when the names
        // are the same.
        final String currentPlatforms = platforms.toString() + platformIds.toString();
        if (platforms.isEmpty()) { if (section != null) section.setVisibility(View.GONE); return; }
        else if (section != null) section.setVisibility(View.VISIBLE);
        root.setBackgroundColor(0xFF08090C);
        View search = root.findViewById(R.id.layout_search_bar); if (search != null) search.setBackground(shape(0xFF191B22, 0xFF252831, 10, root.getContext()));
        final List<?> series = cache("seriesStreams"), categories = cache("seriesCategories");
        // Fast path: the same list objects, size and platform key mean nothing changed. Only the
        // grid is kept hidden, and no grouping is done.
        if (section != null && lastSeries == series && lastCategories == categories && lastCount == series.size() && lastPlatforms.equals(currentPlatforms)) {
            View movies = root.findViewById(R.id.mobile_vod_movies_recycler);
            if (movies != null && movies.getParent() instanceof View) ((View) movies.getParent()).setVisibility(View.GONE);
            return;
        }
        // The section is only hidden, not removed, so a later run can show it again.
        final List<HomeFeed.Group> groups = HomeFeed.platformGroups(series, categories, platforms, platformIds); if (groups.isEmpty()) { if (section != null) section.setVisibility(View.GONE); return; }
        StringBuilder nextSignature = new StringBuilder();
        for (HomeFeed.Group group : groups) { nextSignature.append(group.id).append(group.name).append(group.count); for (Object item : group.items) nextSignature.append(HomeFeed.id(item)).append(HomeFeed.text(item, "getCover")); }
        // The section goes right after the movie list's parent (the grid), inside the grid's own
        // parent. Without that structure nothing is built.
        View movies = root.findViewById(R.id.mobile_vod_movies_recycler); if (!(movies != null && movies.getParent() instanceof ViewGroup)) return;
        View grid = (View) movies.getParent(); if (!(grid.getParent() instanceof ViewGroup)) return;
        // Content is identical, so the inputs are recorded and the next run takes the fast path.
        if (section != null && this.signature.equals(nextSignature.toString())) { grid.setVisibility(View.GONE); lastSeries = series; lastCategories = categories; lastCount = series.size(); lastPlatforms = currentPlatforms; return; }
        // The old section and its queued covers are dropped first, so only the new cards' images
        // load.
        ViewGroup parent = (ViewGroup) grid.getParent(); if (section != null && section.getParent() instanceof ViewGroup) ((ViewGroup) section.getParent()).removeView(section); pending.clear();
        Context context = root.getContext(); section = new LinearLayout(context); section.setOrientation(LinearLayout.VERTICAL);
        section.setPadding(0, 0, 0, dp(context, 20)); section.setTag("talvotra_platform_rows");
        for (final HomeFeed.Group group : groups) {
            LinearLayout header = new LinearLayout(context); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(dp(context, 16), dp(context, 9), dp(context, 16), dp(context, 8));
            TextView title = text(context, group.name, 18, 0xFFF5F5F7); title.setTypeface(null, Typeface.BOLD); title.setMaxLines(1); title.setEllipsize(TextUtils.TruncateAt.END);
            header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView all = text(context, "Ver todas  ›", 12, 0xFFED6475); all.setMinHeight(dp(context, 40)); all.setGravity(Gravity.CENTER); all.setPadding(dp(context, 10), 0, 0, 0); all.setContentDescription("Ver todas as séries de " + group.name); all.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openGroup(v.getContext(), group); } });
            header.addView(all); section.addView(header);
            // A platform with no matching series still gets a header, with a note instead of a
            // row.
            if (group.items.isEmpty()) { TextView empty = text(context, "Abra Ver todas para consultar esta categoria.", 13, 0xFFAEB3C1); empty.setPadding(dp(context, 18), 0, dp(context, 18), dp(context, 18)); section.addView(empty); continue; }
            HorizontalScrollView scroll = new HorizontalScrollView(context); scroll.setHorizontalScrollBarEnabled(false); scroll.setClipToPadding(false); scroll.setFillViewport(false); scroll.setContentDescription("Séries de " + group.name);
            LinearLayout row = new LinearLayout(context); row.setOrientation(LinearLayout.HORIZONTAL); row.setPadding(dp(context, 16), 0, dp(context, 6), dp(context, 8));
            for (Object item : group.items) row.addView(card(context, item)); scroll.addView(row); section.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // preload is posted so it runs after the new cards are laid out and can report a visible
        // rectangle.
        int position = parent.indexOfChild(grid); parent.addView(section, position + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); grid.setVisibility(View.GONE); this.signature = nextSignature.toString(); lastSeries = series; lastCategories = categories; lastCount = series.size(); lastPlatforms = currentPlatforms; root.post(new Runnable() { public void run() { preload(); } });
    }

    private View card(Context context, final Object item) {
        LinearLayout card = new LinearLayout(context); card.setOrientation(LinearLayout.VERTICAL); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(context, 112), LinearLayout.LayoutParams.WRAP_CONTENT); params.rightMargin = dp(context, 10); card.setLayoutParams(params); card.setFocusable(true); card.setClickable(true);
        ImageView image = new ImageView(context); image.setScaleType(ImageView.ScaleType.CENTER_CROP); image.setBackground(shape(0xFF1C1F27, 0xFF292D36, 8, context)); clip(image); card.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 164)));
        // The cover is only queued here. preload starts the load once the image is on screen.
        String cover = HomeFeed.text(item, "getCover"); if (cover.length() > 0) pending.add(new Cover(image, cover));
        String name = HomeFeed.text(item, "getName"); TextView title = text(context, name, 12, 0xFFEBECF0); title.setMaxLines(2); title.setEllipsize(TextUtils.TruncateAt.END); title.setPadding(0, dp(context, 7), dp(context, 2), 0); card.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 38)));
        card.setContentDescription(name); card.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openSeries(v.getContext(), item); } });
        // Focus enlarges the card by 3.5% over 120 ms, and losing focus restores it.
        card.setOnFocusChangeListener(new View.OnFocusChangeListener() { public void onFocusChange(View v, boolean focused) { v.animate().scaleX(focused ? 1.035f : 1f).scaleY(focused ? 1.035f : 1f).setDuration(120).start(); } });
        return card;
    }

    /**
     * Opens the details screen by class name. A missing series id is sent as 0.
     */
    private static void openSeries(Context context, Object item) { Intent intent = new Intent(); intent.setClassName(context, "com.lanvefen.SeriesDetailsActivity"); intent.putExtra("SERIES_ID", HomeFeed.id(item)); intent.putExtra("SERIES_NAME", HomeFeed.text(item, "getName")); intent.putExtra("SERIES_COVER", HomeFeed.text(item, "getCover")); intent.putExtra("CATEGORY_ID", HomeFeed.text(item, "getCategoryId")); launch(context, intent); }
    /**
     * Sends category id "0" with the group name in both CATEGORY_NAME and RB_PARENT_NAME.
     */
    private static void openGroup(Context context, HomeFeed.Group group) { Intent intent = new Intent(); intent.setClassName(context, "com.lanvefen.SeriesCategoryActivity"); intent.putExtra("CATEGORY_ID", "0"); intent.putExtra("CATEGORY_NAME", group.name); intent.putExtra("RB_PARENT_NAME", group.name); launch(context, intent); }
    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
     */
    private static void launch(Context context, Intent intent) { if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); context.startActivity(intent); }
    @Override public void onScrollChanged() { preload(); }
    private void preload() {
        if (stopped) return; Rect visible = new Rect(); Iterator<Cover> iterator = pending.iterator();
        // A cover loads once any part of its image has a nonzero visible area, and it then leaves
        // the queue. Hidden covers wait for a later scroll or rebuild.
        while (iterator.hasNext()) { Cover item = iterator.next(); if (item.image.getGlobalVisibleRect(visible) && visible.width() > 0 && visible.height() > 0) { load(item.image, item.url); iterator.remove(); } }
    }

    private static void load(ImageView image, String url) {
        try {
            // A thrown error is ignored and leaves the placeholder background.
            Glide.with(image.getContext()).load(url).into(image);
        } catch (Exception ignored) {}
    }

    public static void chip(TextView chip) {
        // Chips whose text contains "Favoritos" get a reddish default look and text color.
        Context context = chip.getContext(); boolean favorite = chip.getText().toString().contains("Favoritos");
        // StateListDrawable uses the first matching state, so pressed beats focused, and the empty
        // state set must come last as the fallback.
        StateListDrawable state = new StateListDrawable(); state.addState(new int[]{android.R.attr.state_pressed}, shape(0xFF49202A, 0xFFE34A63, 8, context)); state.addState(new int[]{android.R.attr.state_focused}, shape(0xFF3C202A, 0xFFE34A63, 8, context)); state.addState(new int[]{}, shape(favorite ? 0xFF321922 : 0xFF181A20, favorite ? 0xFF703040 : 0xFF292C34, 8, context)); chip.setBackground(state);
        chip.setTextColor(favorite ? 0xFFFF8B9B : 0xFFE5E6EB); chip.setTextSize(13); chip.setTypeface(null, Typeface.BOLD); chip.setPadding(dp(context, 15), 0, dp(context, 15), 0); chip.setMinHeight(dp(context, 42)); chip.setContentDescription(chip.getText());
    }

    private static TextView text(Context context, String value, int sp, int color) { TextView text = new TextView(context); text.setText(value); text.setTextSize(sp); text.setTextColor(color); return text; }
    private static GradientDrawable shape(int fill, int stroke, int radius, Context context) { GradientDrawable background = new GradientDrawable(); background.setColor(fill); background.setCornerRadius(dp(context, radius)); background.setStroke(dp(context, 1), stroke); return background; }
    /**
     * Called reflectively with failures ignored, so the image stays unclipped where the method is
     * unavailable.
     */
    private static void clip(View view) { try { View.class.getMethod("setClipToOutline", boolean.class).invoke(view, true); } catch (Exception ignored) {} }
    /**
     * Rounds to the nearest pixel.
     */
    private static int dp(Context context, int value) { return (int) (value * context.getResources().getDisplayMetrics().density + .5f); }
}
