package com.dorlaren.customer.ui.town

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Builds an OutOfCoverageViewModel from CreationExtras and the captured dependencies.
 */
internal class TownScreensLambda13(
    val `$repository`: com.dorlaren.customer.data.CustomerRepository,
    val `$store`: com.dorlaren.customer.data.CustomerSessionStore,
    val `$provider`: com.dorlaren.core.position.PositionProvider,
    val `$language`: com.dorlaren.customer.data.AppLanguage,
    val `$response`: com.dorlaren.customer.data.CustomerRegionResponse,
) : Function1<CreationExtras, OutOfCoverageViewModel> {
    /**
     * Order differs from the Lambda10 holder: repository comes before store here, matching
     * invokeLambda13.
     */
    override fun invoke(extras: CreationExtras) = invokeLambda13(
        `$repository`,
        `$store`,
        `$provider`,
        `$language`,
        `$response`,
        extras
    )
}
