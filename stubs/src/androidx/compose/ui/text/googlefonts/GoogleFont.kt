// Stand-in for Compose's Google downloadable fonts (androidx.compose.ui:ui-text-google-fonts), which
// no registry here serves: nothing is downloaded; a font resolves to the device font of the same
// name, and where the device has none, to the system font.
package androidx.compose.ui.text.googlefonts

import androidx.annotation.ArrayRes
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/** A Google Fonts family, by its name on fonts.google.com. */
class GoogleFont(val name: String, val bestEffort: Boolean = true) {
    init {
        require(name.isNotEmpty()) { "name cannot be empty" }
    }

    /** The font provider app; the stand-in never asks it, so the values are only kept. */
    class Provider(
        val providerAuthority: String,
        val providerPackage: String,
        @ArrayRes val certificates: Int,
    )
}

/**
 * The [googleFont] family at [weight] and [style], as a device font: when the device has no font of
 * that name, text falls back to the system font.
 */
fun Font(
    googleFont: GoogleFont,
    fontProvider: GoogleFont.Provider,
    weight: FontWeight = FontWeight.W400,
    style: FontStyle = FontStyle.Normal,
): Font = Font(DeviceFontFamilyName(googleFont.name), weight, style)
