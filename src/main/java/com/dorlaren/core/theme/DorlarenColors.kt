package com.dorlaren.core.theme

import androidx.compose.ui.graphics.Color

/**
 * Dorlaren semantic color roles.
 */
data class DorlarenColors(
    // Surfaces & background
    val bg: Color,
    val surface: Color,
    val surface2: Color,
    val surfaceRaised: Color,
    val scrim: Color,
    // Photo-viewer slots
    val viewerBackdrop: Color,
    val viewerControl: Color,
    val viewerOn: Color,
    val viewerOnDisabled: Color,
    // Text
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val textOnBrand: Color,
    val textDisabled: Color,
    val textBrand: Color,
    val textNeutralStrong: Color,
    // Borders
    val border: Color,
    val borderStrong: Color,
    val borderInteractive: Color,
    // Brand
    val brand: Color,
    val brandHover: Color,
    val brandActive: Color,
    val brandSoft: Color,
    val brandSoftBorder: Color,
    // Semantic (success / warning / danger / sale / info)
    val success: Color,
    val successSoft: Color,
    val successText: Color,
    val warning: Color,
    val warningSoft: Color,
    val warningText: Color,
    val danger: Color,
    val dangerSoft: Color,
    val dangerText: Color,
    val sale: Color,
    val onSale: Color,
    val saleSoft: Color,
    val saleText: Color,
    val info: Color,
    val infoSoft: Color,
    val infoText: Color,
    // Image tile
    val imageTile: Color,
    // Gold accent ramp, brand line and deal
    val goldEdge: Color,
    val goldMid: Color,
    val goldPeak: Color,
    val onGold: Color,
    val brandLine: Color,
    val deal: Color,
    // Focal halo: `glow` holds the accent stop, `glowRing` its soft derivation
    val glow: Color,
    val glowRing: Color,
    // Operational status chips (background / on)
    val chipOpen: Color,
    val chipOpenOn: Color,
    val chipDelivers: Color,
    val chipDeliversOn: Color,
    val chipDeal: Color,
    val chipDealOn: Color,
    val chipPickup: Color,
    val chipPickupOn: Color,
    // Focus ring
    val focusRing: Color,
    val focusOffset: Color,
    // Skeleton shimmer pair (base + sheen)
    val skeletonBase: Color,
    val skeletonSheen: Color,
    // Rating-star tints
    val starFilled: Color,
    val starEmpty: Color,
)
