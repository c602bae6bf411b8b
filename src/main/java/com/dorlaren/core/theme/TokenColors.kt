/*
 * Defines opaque Gold and Neutral tonal ramps, one translucent shadow ink, and the light and dark
 * DorlarenColors palettes. Each palette is a long positional list of literal colours, so a slot's
 * meaning comes only from its place in the constructor call. The two palettes share some slots
 * outright: the sixth through ninth arguments are identical in both, so a change meant for only
 * one mode must be made in that list alone. Neither palette reads the named tokens, and nothing
 * here selects between the palettes.
 */
package com.dorlaren.core.theme

import androidx.compose.ui.graphics.Color

/**
 * Gold steps darken as the number rises, from Gold50 with red channel 0xFB down to Gold900 with
 * 0x4A, and every step is fully opaque with alpha 0xFF.
 */
val Gold50 = Color(0xFFFBF7EC)
val Gold100 = Color(0xFFF2E2B4)
val Gold200 = Color(0xFFE4CB93)
/**
 * Gold300's RGB also appears in LightDorlarenColors as literals with alpha 0x66 and 0x8C, so those
 * translucent variants follow this token only if they are edited too.
 */
val Gold300 = Color(0xFFD4B36A)
val Gold400 = Color(0xFFC09C50)
val Gold500 = Color(0xFFA3803A)
val Gold600 = Color(0xFF8A6B2E)
val Gold700 = Color(0xFF735A1F)
val Gold800 = Color(0xFF5E4A18)
val Gold900 = Color(0xFF4A3A12)

/**
 * Neutral0 is pure white and Neutral900 is near-black, but the steps are uneven: the red channel
 * falls from 0xB0 to 0x6E between Neutral500 and Neutral600, the largest gap, while Neutral600 and
 * Neutral700 differ by only 9.
 */
val Neutral0 = Color(0xFFFFFFFF)
val Neutral50 = Color(0xFFF8F6F1)
val Neutral100 = Color(0xFFF1ECE2)
val Neutral200 = Color(0xFFECE7DD)
val Neutral300 = Color(0xFFDDD5C6)
val Neutral400 = Color(0xFFC2B9A8)
val Neutral500 = Color(0xFFB0A99D)
val Neutral600 = Color(0xFF6E675A)
val Neutral700 = Color(0xFF655F54)
val Neutral800 = Color(0xFF3A352C)
/**
 * Neutral900's RGB is also the light palette's tenth argument, and with alpha 0x8C it is the
 * fifth.
 */
val Neutral900 = Color(0xFF1E1B16)

/**
 * Alpha 0x14 is 20 of 255, about 8%, over a dark warm RGB, so this ink adds only a faint tint
 * wherever it is drawn.
 */
val CardShadowInk = Color(0x143C2D14)

/**
 * Arguments are positional, so each slot binds to a DorlarenColors constructor parameter by order;
 * inserting or reordering one shifts every later colour. Several literals repeat token values
 * above, such as Neutral200, so editing a token does not change them here. Translucent entries:
 * 0x8C alpha is about 55%, 0xB8 about 72%, 0x66 about 40%.
 */
internal val LightDorlarenColors =
    DorlarenColors(
        Color(0xFFECE7DD),
        Color(0xFFF8F6F1),
        Color(0xFFF1ECE2),
        Color(0xFFF8F6F1),
        Color(0x8C1E1B16),
        Color(0xFF0E0D0B),
        Color(0xB80E0D0B),
        Color(0xFFFFFFFF),
        Color(0xFFB0A99D),
        Color(0xFF1E1B16),
        Color(0xFF655F54),
        Color(0xFF6E675A),
        Color(0xFFFFFFFF),
        Color(0xFFB0A99D),
        Color(0xFF735A1F),
        Color(0xFF3A352C),
        Color(0xFFDDD5C6),
        Color(0xFFC2B9A8),
        Color(0xFF7D7362),
        Color(0xFF735A1F),
        Color(0xFF5E4A18),
        Color(0xFF4A3A12),
        Color(0xFFF6EDD8),
        Color(0xFFE5D3A8),
        Color(0xFF1C6B45),
        Color(0xFFE3F2EA),
        Color(0xFF145636),
        Color(0xFF8A5300),
        Color(0xFFFBF0DC),
        Color(0xFF7A4A00),
        Color(0xFFB3241C),
        Color(0xFFFBE8E6),
        Color(0xFF8F1C15),
        Color(0xFFB3203A),
        Color(0xFFFFFFFF),
        Color(0xFFFBE6EA),
        Color(0xFFB3203A),
        Color(0xFF1B5E8E),
        Color(0xFFE4EFF7),
        Color(0xFF164E76),
        Color(0xFFFFFFFF),
        Color(0xFFA3803A),
        Color(0xFFD4B36A),
        Color(0xFFF2E2B4),
        Color(0xFF271E08),
        Color(0xFF9C7C35),
        Color(0xFF86621A),
        Color(0x66D4B36A),
        Color(0x8CD4B36A),
        Color(0xFF2E7A4C),
        Color(0xFFFFFFFF),
        Color(0xFF4B2A63),
        Color(0xFFFFFFFF),
        Color(0xFFC9962E),
        Color(0xFF241803),
        Color(0xFF2D5C61),
        Color(0xFFFFFFFF),
        Color(0xFF4A3A12),
        Color(0xFFFFFFFF),
        Color(0xFFE4DDD0),
        Color(0xFFF6F2E9),
        Color(0xFF8A6A18),
        Color(0xFF7D7362),
    )

/**
 * Keep the same argument count and order as LightDorlarenColors, since slots are matched by
 * position. Alpha 0xA8 here is about 66%.
 */
internal val DarkDorlarenColors =
    DorlarenColors(
        Color(0xFF28282A),
        Color(0xFF323235),
        Color(0xFF3B3B3F),
        Color(0xFF3B3B3F),
        Color(0xA8000000),
        Color(0xFF0E0D0B),
        Color(0xB80E0D0B),
        Color(0xFFFFFFFF),
        Color(0xFFB0A99D),
        Color(0xFFF3F1EE),
        Color(0xFFABA8A2),
        Color(0xFFABA8A2),
        Color(0xFF22140A),
        Color(0xFF6E6E74),
        Color(0xFFE5B086),
        Color(0xFFC6C3BD),
        Color(0xFF47474C),
        Color(0xFF5E5E64),
        Color(0xFF90909A),
        Color(0xFFE5B086),
        Color(0xFFEDC3A0),
        Color(0xFFC98D5E),
        Color(0xFF3A3128),
        Color(0xFF5C4A34),
        Color(0xFF4FB483),
        Color(0xFF16301F),
        Color(0xFF7FD3A9),
        Color(0xFFD9A441),
        Color(0xFF332616),
        Color(0xFFE8BD6B),
        Color(0xFFF07C70),
        Color(0xFF331916),
        Color(0xFFF09B92),
        Color(0xFFC42A43),
        Color(0xFFFFFFFF),
        Color(0xFF3B2027),
        Color(0xFFF2A2AC),
        Color(0xFF5CA8DC),
        Color(0xFF152838),
        Color(0xFF8FC6E8),
        Color(0xFFF4F2EE),
        Color(0xFF93583A),
        Color(0xFFC98D5E),
        Color(0xFFEBC29C),
        Color(0xFF22140A),
        Color(0xFFC98D5E),
        Color(0xFFEDB25A),
        Color(0x8CC98D5E),
        Color(0x8CC98D5E),
        Color(0xFF6E9A63),
        Color(0xFF10180D),
        Color(0xFF8B86B8),
        Color(0xFF121222),
        Color(0xFFD59A4A),
        Color(0xFF1E1306),
        Color(0xFF6FA3A6),
        Color(0xFF0D1A1B),
        Color(0xFFE5B086),
        Color(0xFF28282A),
        Color(0xFF38383D),
        Color(0xFF45454B),
        Color(0xFFDEB15E),
        Color(0xFF90909A),
    )
