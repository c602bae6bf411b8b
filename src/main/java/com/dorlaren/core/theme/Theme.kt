/*
 * Builds the app's Material 3 theme from the Dorlaren design tokens: the token palettes become
 * light and dark color schemes, the Dorlaren radii become Material shapes, and Rubik from the
 * Google Fonts provider becomes the type scale. DorlarenTheme picks the light or dark set from a
 * preference plus the device setting. It then colors the status bar and provides the Dorlaren
 * tokens alongside MaterialTheme, so both token-based and Material components read the same
 * palette. The schemes, shapes and typography are top-level values built once and shared by every
 * call.
 */
package com.dorlaren.core.theme

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

/** OpenType feature tag for tabular (fixed-width) numbers. */
private const val TabularNumbers = "tnum"

/** Maps the Dorlaren color tokens onto the Material 3 color roles of [base]. */
private fun dorlarenColorScheme(base: ColorScheme, colors: DorlarenColors, inversePrimary: Color): ColorScheme =
    base.copy(
        primary = colors.brand,
        onPrimary = colors.textOnBrand,
        primaryContainer = colors.brandSoft,
        onPrimaryContainer = colors.textBrand,
        inversePrimary = inversePrimary,
        secondary = colors.info,
        onSecondary = colors.textOnBrand,
        secondaryContainer = colors.infoSoft,
        onSecondaryContainer = colors.infoText,
        tertiary = colors.warning,
        onTertiary = colors.textOnBrand,
        tertiaryContainer = colors.warningSoft,
        onTertiaryContainer = colors.warningText,
        background = colors.bg,
        onBackground = colors.textPrimary,
        surface = colors.surface,
        onSurface = colors.textPrimary,
        surfaceVariant = colors.surface2,
        onSurfaceVariant = colors.textSecondary,
        surfaceTint = Color.Transparent, // M3 must not tint surfaces
        inverseSurface = colors.textPrimary,
        inverseOnSurface = colors.bg,
        error = colors.danger,
        onError = colors.textOnBrand,
        errorContainer = colors.dangerSoft,
        onErrorContainer = colors.dangerText,
        outline = colors.textMuted,
        outlineVariant = colors.border,
        scrim = colors.scrim,
        surfaceBright = colors.surface,
        surfaceContainer = colors.bg,
        surfaceContainerHigh = colors.surface2,
        surfaceContainerHighest = colors.surfaceRaised,
        surfaceContainerLow = colors.surfaceRaised,
        surfaceContainerLowest = colors.surface,
        surfaceDim = colors.surface,
    )

/**
 * The light scheme takes the dark palette's brand as inversePrimary, and the dark scheme below
 * does the reverse, so inverse elements show the other theme's brand. Any role that
 * dorlarenColorScheme does not override keeps the default from lightColorScheme().
 */
val LightColorScheme = dorlarenColorScheme(lightColorScheme(), LightDorlarenColors, DarkDorlarenColors.brand)

/**
 * Same mapping over darkColorScheme() defaults, using the dark token palette.
 */
val DarkColorScheme = dorlarenColorScheme(darkColorScheme(), DarkDorlarenColors, LightDorlarenColors.brand)

/**
 * Each Material size uses the next larger Dorlaren radius, so large and extraLarge share the same
 * radius.
 */
val DorlarenShapes = Shapes(
    extraSmall = RoundedCornerShape(DorlarenRadius.small),
    small = RoundedCornerShape(DorlarenRadius.medium),
    medium = RoundedCornerShape(DorlarenRadius.large),
    large = RoundedCornerShape(DorlarenRadius.extraLarge),
    extraLarge = RoundedCornerShape(DorlarenRadius.extraLarge),
)

/**
 * Downloadable-font provider served by Google Play services. The certificates array resource is
 * what the font system checks the provider package's signature against before fonts are fetched.
 */
private val googleFontProvider = GoogleFont.Provider(
    providerAuthority = "com.google.android.gms.fonts",
    providerPackage = "com.google.android.gms",
    certificates = com.dorlaren.core.R.array.com_google_android_gms_fonts_certs,
)

private val rubik = GoogleFont("Rubik")

/**
 * One family holding five Rubik weights, each fetched through the same provider. A TextStyle
 * selects among them by its fontWeight.
 */
private val RubikFontFamily = FontFamily(
    Font(rubik, googleFontProvider, FontWeight.Normal),
    Font(rubik, googleFontProvider, FontWeight.Medium),
    Font(rubik, googleFontProvider, FontWeight.SemiBold),
    Font(rubik, googleFontProvider, FontWeight.Bold),
    Font(rubik, googleFontProvider, FontWeight.ExtraBold),
)

/**
 * Every style uses Rubik and turns on tabular numbers, so digits in changing values keep a fixed
 * width and do not shift. For example, titleLarge is 20sp text on a 29sp line, leaving 9sp of
 * leading. The display and headline roles reuse the 28sp and 24sp sizes rather than forming a
 * strictly decreasing scale.
 */
val DorlarenTypography = Typography(
    displayLarge = TextStyle(fontFamily = RubikFontFamily, fontSize = 28.sp, lineHeight = 38.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    displayMedium = TextStyle(fontFamily = RubikFontFamily, fontSize = 24.sp, lineHeight = 34.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    displaySmall = TextStyle(fontFamily = RubikFontFamily, fontSize = 24.sp, lineHeight = 34.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    headlineLarge = TextStyle(fontFamily = RubikFontFamily, fontSize = 28.sp, lineHeight = 38.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    headlineMedium = TextStyle(fontFamily = RubikFontFamily, fontSize = 28.sp, lineHeight = 38.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    headlineSmall = TextStyle(fontFamily = RubikFontFamily, fontSize = 24.sp, lineHeight = 34.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    titleLarge = TextStyle(fontFamily = RubikFontFamily, fontSize = 20.sp, lineHeight = 29.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    titleMedium = TextStyle(fontFamily = RubikFontFamily, fontSize = 18.sp, lineHeight = 27.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = TabularNumbers),
    titleSmall = TextStyle(fontFamily = RubikFontFamily, fontSize = 14.sp, lineHeight = 24.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = TabularNumbers),
    bodyLarge = TextStyle(fontFamily = RubikFontFamily, fontSize = 17.sp, lineHeight = 30.sp, fontWeight = FontWeight.Normal, fontFeatureSettings = TabularNumbers),
    bodyMedium = TextStyle(fontFamily = RubikFontFamily, fontSize = 16.sp, lineHeight = 28.sp, fontWeight = FontWeight.Normal, fontFeatureSettings = TabularNumbers),
    bodySmall = TextStyle(fontFamily = RubikFontFamily, fontSize = 14.sp, lineHeight = 24.sp, fontWeight = FontWeight.Normal, fontFeatureSettings = TabularNumbers),
    labelLarge = TextStyle(fontFamily = RubikFontFamily, fontSize = 14.sp, lineHeight = 24.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = TabularNumbers),
    labelMedium = TextStyle(fontFamily = RubikFontFamily, fontSize = 13.sp, lineHeight = 21.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = TabularNumbers),
    labelSmall = TextStyle(fontFamily = RubikFontFamily, fontSize = 13.sp, lineHeight = 21.sp, fontWeight = FontWeight.Normal, fontFeatureSettings = TabularNumbers),
)

/**
 * Theme root for app content. It wraps content so that both MaterialTheme and the Dorlaren
 * composition locals resolve to the same light or dark choice.
 */
@Composable
fun DorlarenTheme(
    preference: ThemePreference = ThemePreference.FollowDevice,
    content: @Composable () -> Unit,
) {
    // The device's dark-mode flag is read here and handed to the preference, which makes the final
    // light or dark decision. Reading it in composition means the theme recomposes when the device
    // setting changes.
    val darkTheme = preference.isDark(isSystemInDarkTheme())
    val dorlarenColors = if (darkTheme) DarkDorlarenColors else LightDorlarenColors

    // In dark mode the status bar uses the surface color; in light mode it uses the brand color.
    SystemBars(color = if (darkTheme) dorlarenColors.surface else dorlarenColors.brand)

    // The Dorlaren tokens are provided next to MaterialTheme so custom components and Material
    // components read the same palette.
    CompositionLocalProvider(
        LocalDorlarenColors provides dorlarenColors,
        LocalDorlarenDarkTheme provides darkTheme,
    ) {
        // MaterialTheme sits inside the provider, so content can read Dorlaren locals and Material
        // theme values from one scope.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
            shapes = DorlarenShapes,
            typography = DorlarenTypography,
            content = content,
        )
    }
}

@Composable
private fun SystemBars(color: Color) {
    val view = LocalView.current
    // In edit mode, as in a layout preview, the view has no real activity window to change, so
    // nothing is done.
    if (view.isInEditMode) return
    // SideEffect runs after every successful composition, so the window picks up a new color
    // whenever the theme recomposes with one.
    SideEffect {
        // If no Activity is found in the view's context chain, this composition leaves the status
        // bar unchanged.
        val window = view.context.findActivity()?.window ?: return@SideEffect
        window.statusBarColor = color.toArgb()
        // False requests light status-bar icons, and this holds in both themes.
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
    }
}

/**
 * Unwraps ContextWrapper layers until it reaches an Activity. It returns null if the chain ends in
 * a context that is neither. Because of tailrec, this runs as a loop rather than recursion.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
