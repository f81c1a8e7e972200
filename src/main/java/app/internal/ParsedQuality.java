package app.internal;

/**
 * A channel name split by TvPlayerActivity.parseQualitySuffix: the base name and its quality tag
 * ("4K", "FHD", "HD", "SD" or "" when the name has none).
 */
public final class ParsedQuality {
    public final String baseName;
    public final String quality;

    public ParsedQuality(String baseName, String quality) {
        this.baseName = baseName;
        this.quality = quality;
    }
}
