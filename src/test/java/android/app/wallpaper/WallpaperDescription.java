package android.app.wallpaper;

/**
 * Host gap, not app code: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its
 * methods, so under SDK 35 the WallpaperManager could not load without it. Only the name is needed.
 */
public final class WallpaperDescription {
}
