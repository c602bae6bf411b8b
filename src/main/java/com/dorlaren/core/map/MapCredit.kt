/*
 * Builds the map attribution as one styled string and shows it as small text beneath a map.
 * mapCreditText assembles the credits in a fixed order and wraps each in a URL link annotation so
 * Compose makes it tappable. MapCredit renders that string full width with theme spacing and
 * colours.
 */
package com.dorlaren.core.map

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.withLink
import com.dorlaren.core.theme.DorlarenSpacing

private const val OPENFREEMAP_NAME = "OpenFreeMap"
private const val OPENFREEMAP_URL = "https://openfreemap.org"
private const val OPENMAPTILES_CREDIT = "© OpenMapTiles"
private const val OPENMAPTILES_URL = "https://www.openmaptiles.org/"
private const val OPENSTREETMAP_NAME = "OpenStreetMap"
private const val OPENSTREETMAP_CONTRIBUTORS_CREDIT = "© OpenStreetMap contributors"
private const val OPENSTREETMAP_COPYRIGHT_URL = "https://www.openstreetmap.org/copyright"
private const val DATA_FROM = "Data from"
private const val CREDIT_SEPARATOR = " · "

// Map attribution with each credit linking to its source.
internal fun mapCreditText(): AnnotatedString {
    // One underline style is shared by every link, so all credits look alike.
    val linkStyles = TextLinkStyles(
        style = SpanStyle(textDecoration = TextDecoration.Underline),
    )
    return buildAnnotatedString {
        withLink(LinkAnnotation.Url(OPENFREEMAP_URL, linkStyles)) { append(OPENFREEMAP_NAME) }
        append(' ')
        withLink(LinkAnnotation.Url(OPENMAPTILES_URL, linkStyles)) { append(OPENMAPTILES_CREDIT) }
        append(' ')
        append(DATA_FROM)
        append(' ')
        withLink(LinkAnnotation.Url(OPENSTREETMAP_COPYRIGHT_URL, linkStyles)) { append(OPENSTREETMAP_NAME) }
        // This separator splits the two OpenStreetMap credits; the other pieces are joined by
        // single spaces.
        append(CREDIT_SEPARATOR)
        withLink(
            LinkAnnotation.Url(OPENSTREETMAP_COPYRIGHT_URL, linkStyles),
        ) {
            append(OPENSTREETMAP_CONTRIBUTORS_CREDIT)
        }
    }
}

/**
 * Caller modifiers are applied before the full-width fill and the inner padding.
 */
@Composable
fun MapCredit(modifier: Modifier = Modifier) {
    // Left-to-right text direction keeps the credits in their written order even in right-to-left
    // locales.
    Text(
        text = mapCreditText(),
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DorlarenSpacing.sm, vertical = DorlarenSpacing.xs),
        style = MaterialTheme.typography.labelSmall.copy(textDirection = TextDirection.Ltr),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Start,
    )
}
