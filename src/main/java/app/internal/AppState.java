/*
 * Process-wide static holder for the catalogue lists, the load flags and the branding values the
 * screens read. Every field is volatile, so a thread that reads a field sees the latest reference
 * any other thread wrote to it; the private constructor keeps the class from being instantiated.
 */
package app.internal;

import com.lanvefen.Category;
import com.lanvefen.LiveStream;
import com.lanvefen.SeriesStream;
import com.lanvefen.VodStream;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue and branding the screens read. The loaders replace whole lists, so a reader
 * keeps a consistent list while a reload runs.
 */
public final class AppState {
    /**
     * Each list starts empty rather than null, so a screen that reads before the first load gets
     * nothing to show instead of a null.
     */
    public static volatile List<Category> liveCategories = new ArrayList<Category>();
    public static volatile List<LiveStream> liveStreams = new ArrayList<LiveStream>();
    public static volatile List<Category> vodCategories = new ArrayList<Category>();
    public static volatile List<VodStream> vodStreams = new ArrayList<VodStream>();
    public static volatile List<VodStream> suggestions = new ArrayList<VodStream>();
    public static volatile List<Category> seriesCategories = new ArrayList<Category>();
    public static volatile List<Category> categories = new ArrayList<Category>();
    public static volatile List<SeriesStream> seriesStreams = new ArrayList<SeriesStream>();
    public static volatile List<SeriesStream> streams = new ArrayList<SeriesStream>();
    public static volatile boolean isLoaded;
    public static volatile boolean loaded;

    /**
     * The branding strings start null until something assigns them, and retroEnabled starts at 0,
     * so readers must handle those defaults.
     */
    public static volatile String appName;
    public static volatile String logoUrl;
    public static volatile String backgroundUrl;
    public static volatile String mainBgUrl;
    public static volatile String notification;
    public static volatile int retroEnabled;

    private AppState() {}
}
