package app.internal;

import android.widget.TextView;

import com.lanvefen.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Case 3: the short EPG of the playing channel, shown under the player as the programme on now
 * and its "HH:mm - HH:mm" time; without an entry for now it says so.
 */
public final class ProgramGuideCallback implements Function1<Object, Unit> {
    public final MainActivity activity;
    public final TextView title;
    public final TextView time;
    public final int kind;

    public ProgramGuideCallback(MainActivity activity, TextView title, TextView time, int kind) {
        this.activity = activity;
        this.title = title;
        this.time = time;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object result) {
        String[] now = current(result);
        title.setText(now != null ? now[0] : "Sem programa\u00e7\u00e3o dispon\u00edvel");
        time.setText(now != null ? now[1] : "");
        return Unit.INSTANCE;
    }

    /**
     * The entry of epg_listings running now (else the first one) as {title, "HH:mm - HH:mm"}, or
     * null when the answer has none. The entries are read by EpgLoader.parse.
     */
    public static String[] current(Object result) {
        List<EpgLoader.Program> programs = EpgLoader.parse(result);
        if (programs.isEmpty()) return null;
        long now = System.currentTimeMillis();
        EpgLoader.Program chosen = programs.get(0);
        for (EpgLoader.Program program : programs) {
            if (program.startMs <= now && now < program.endMs) {
                chosen = program;
                break;
            }
        }
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return new String[]{chosen.title, hm.format(new Date(chosen.startMs)) + " - " + hm.format(new Date(chosen.endMs))};
    }
}
