/*
 * Turns MainActivity's click, long-click and network-answer callbacks into actions, one kind per
 * instance, and returns Unit on every path. The static currentStream decides whether a click plays
 * a channel or opens it full screen, and the feedback case writes AppState.notification. Kinds
 * without their own case, 8 included, show the retro game details dialog.
 */
package app.internal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvefen.Category;
import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;
import com.lanvefen.RetroGame;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * MainActivity's callbacks, by case: 0 a channel clicked (plays it; the playing one opens full
 * screen), 1 a channel long-clicked (favourite on/off), 2 a category chosen in the panel (adult
 * ones after the PIN), 5 the version check's answer (offers a newer version), 6 the resolved
 * feedbacks (become the messages and light the badge), 7 a retro game clicked (opens its URL),
 * 8 a retro game long-clicked (its details).
 */
public final class MainCallback implements Function1<Object, Unit> {
    public final MainActivity activity;
    public final int kind;

    public MainCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object value) {
        final MainActivity a = activity;
        switch (kind) {
            case 0: {
                LiveStream stream = (LiveStream) value;
                LiveStream current = MainActivity.currentStream;
                // Matching on stream id, a second click on the channel that is already playing
                // opens the full-screen player instead of restarting it.
                if (current != null && current.getStreamId() == stream.getStreamId()) {
                    a.openTvPlayer(stream);
                } else {
                    a.playChannel(stream);
                }
                break;
            }
            case 1: {
                LiveStream stream = (LiveStream) value;
                FavoriteStore.toggle(a, stream);
                Toast.makeText(a, "Favoritos atualizados", Toast.LENGTH_SHORT).show();
                // The list is filtered again only while the favourites view ("-1") is shown, so a
                // removed favourite disappears at once.
                if ("-1".equals(a.selectedCategoryId)) {
                    a.filterChannels("-1");
                }
                break;
            }
            case 2: {
                final Category category = (Category) value;
                if (CategoryRules.isAdult(category.getCategoryName())) {
                    // Adult categories open from inside the callback passed to the PIN dialog
                    // rather than directly.
                    a.showPinDialog(() -> {
                        openCategory(category);
                        return Unit.INSTANCE;
                    });
                } else {
                    openCategory(category);
                }
                break;
            }
            case 5:
                offerUpdate(value);
                break;
            case 6:
                showFeedbacks(value);
                break;
            case 7: {
                RetroGame game = (RetroGame) value;
                // A null or empty URL stops here, before Uri.parse, and shows a toast.
                if (game.getUrl() == null || game.getUrl().isEmpty()) {
                    Toast.makeText(a, "Jogo indispon\u00edvel", Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getUrl())));
                } catch (RuntimeException e) {
                    Toast.makeText(a, "Nenhum app para abrir o jogo", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                RetroGame game = (RetroGame) value;
                new AlertDialog.Builder(a).setTitle(game.getNome())
                        .setMessage("Plataforma: " + game.getCategoria().toUpperCase(Locale.ROOT))
                        .setPositiveButton("OK", null).show();
            }
        }
        return Unit.INSTANCE;
    }

    private void openCategory(Category category) {
        activity.tvSelectedCategory.setText(category.getCategoryName());
        activity.filterChannels(category.getCategoryId());
        activity.setChannelPanelVisible(false);
    }

    // A version_code above the installed one offers the apk_url.
    private void offerUpdate(Object value) {
        // An answer that is not a JSON object with version_code is ignored without a message.
        if (!(value instanceof JsonObject) || !((JsonObject) value).has("version_code")) return;
        JsonObject answer = (JsonObject) value;
        long installed;
        try {
            // getLongVersionCode gives the installed version as a long on every API level; if it
            // cannot be read, no update is offered.
            installed = PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (Exception e) {
            return;
        }
        // The dialog appears only for a strictly higher code that comes with an apk_url. With 12
        // installed, an answer of 12 shows nothing and an answer of 13 offers the update.
        if (answer.get("version_code").getAsLong() <= installed || !answer.has("apk_url")) return;
        final String url = answer.get("apk_url").getAsString();
        new AlertDialog.Builder(activity).setTitle("Nova vers\u00e3o dispon\u00edvel")
                .setMessage(answer.has("version_name") ? "Vers\u00e3o " + answer.get("version_name").getAsString() : null)
                .setPositiveButton("Atualizar", (d, w) -> {
                    try {
                        // The URL is handed to whatever app can open it; if there is none, the tap
                        // does nothing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (RuntimeException ignored) {
                    }
                })
                .setNegativeButton("Depois", null).show();
    }

    // Each resolved feedback becomes a line of the messages (subject: response).
    private void showFeedbacks(Object value) {
        if (!(value instanceof JsonObject)) return;
        JsonElement list = ((JsonObject) value).get("feedbacks");
        // An absent, non-array or empty feedbacks field leaves the previous notification and the
        // badge as they were.
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return;
        StringBuilder text = new StringBuilder();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            // Entries are separated by a blank line, and a missing subject or response becomes
            // empty. For example, {subject: A, response: B} then {response: C} gives "A: B", a
            // blank line, then ": C".
            if (text.length() > 0) text.append("\n\n");
            text.append(f.has("subject") ? f.get("subject").getAsString() : "").append(": ")
                    .append(f.has("response") ? f.get("response").getAsString() : "");
        }
        // The joined text is stored in AppState rather than shown here; the badge only signals
        // that there are messages.
        AppState.notification = text.toString();
        activity.notificationBadge.setVisibility(View.VISIBLE);
    }
}
