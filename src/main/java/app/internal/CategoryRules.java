package app.internal;

import com.lanvefen.Category;
import com.lanvefen.LiveStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Name rules for categories and channels. Static; INSTANCE is there for callers that use it. */
public final class CategoryRules {
    public static final CategoryRules INSTANCE = new CategoryRules();

    /** Marks adult (PIN protected) categories and titles. */
    public static final List<String> adultKeywords = Arrays.asList("xxx", "adult", "+18", "18+", "porn", "erot", "hentai");
    /** The same rule for movie titles. */
    public static final List<String> keywords = adultKeywords;
    /** Names that contain an adult word but are not adult content. */
    public static final List<String> exemptKeywords = Arrays.asList("young adult", "adulto jovem", "jovem adulto");
    /** Marks series when no category helps. */
    public static final List<String> seriesKeywords = Arrays.asList("série", "serie", "series", "temporada", "season", "novela", "anime");

    private CategoryRules() {}

    public static boolean containsIgnoreCase(String text, String part) {
        return text != null && part != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    public static boolean matchesAny(String text, Iterable<String> words) {
        for (String word : words) if (containsIgnoreCase(text, word)) return true;
        return false;
    }

    public static boolean isAdult(String name) {
        return matchesAny(name, adultKeywords);
    }

    public static boolean isExempt(String name) {
        return matchesAny(name, exemptKeywords);
    }

    public static boolean isRestricted(String name) {
        return isAdult(name);
    }

    public static boolean isAllowed(String name) {
        return isExempt(name);
    }

    /** The path of a sub-category for display: "Ação › Clássicos" gives "Ação > Clássicos". */
    public static String displayName(String name) {
        return name == null ? "" : name.replace(" › ", " > ").trim();
    }

    /** The ids of the anime categories. */
    public static Set<String> buildIdSet(List<Category> categories) {
        Set<String> ids = new LinkedHashSet<String>();
        for (Category c : categories) if (containsIgnoreCase(c.getCategoryName(), "anime")) ids.add(c.getCategoryId());
        return ids;
    }

    /**
     * One entry per channel name, ignoring case, brackets and quality tags (HD, FHD, SD, 4K, ...):
     * the first stream of a name stays, in list order, and carries the later ones as its
     * alternative streams.
     */
    public static List groupDuplicates(List streams) {
        Map<String, LiveStream> firstByName = new LinkedHashMap<String, LiveStream>();
        for (Object o : streams) {
            LiveStream stream = (LiveStream) o;
            String key = baseName(stream.getName());
            LiveStream first = firstByName.get(key);
            if (first == null) {
                List<LiveStream> alternatives = new ArrayList<LiveStream>();
                stream.setAlternativeStreams(alternatives);
                firstByName.put(key, stream);
            } else {
                first.getAlternativeStreams().add(stream);
            }
        }
        return new ArrayList<LiveStream>(firstByName.values());
    }

    static String baseName(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        n = n.replaceAll("[\\[\\](){}|]", " ");
        n = n.replaceAll("\\b(fhd|uhd|hd|sd|4k|h265|hevc|1080p|720p)\\b", " ");
        return n.replaceAll("\\s+", " ").trim();
    }
}
