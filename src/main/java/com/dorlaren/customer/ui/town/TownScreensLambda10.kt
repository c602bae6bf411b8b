package com.dorlaren.customer.ui.town

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Holds everything the composable body needs so it can be called as a (Composer, Int) function.
 * Both captured masks are passed on unchanged.
 */
internal class TownScreensLambda10(
    val `$store`: com.dorlaren.customer.data.CustomerSessionStore,
    val `$repository`: com.dorlaren.customer.data.CustomerRepository,
    val `$provider`: com.dorlaren.core.position.PositionProvider,
    val `$response`: com.dorlaren.customer.data.CustomerRegionResponse,
    val `$language`: com.dorlaren.customer.data.AppLanguage,
    val `$onBack`: () -> Unit,
    val `$onRetry`: () -> Unit,
    val `$content`: @Composable (PaddingValues) -> Unit,
    val `$onSelect`: (String) -> Unit,
    val `$$changed`: Int,
    val `$$changed1`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Arguments must stay in invokeLambda10's parameter order. The two callbacks and the two Int
     * masks share types, so a swap would still compile.
     */
    override fun invoke(composer: Composer, changed: Int) = invokeLambda10(
        `$store`,
        `$repository`,
        `$provider`,
        `$response`,
        `$language`,
        `$onBack`,
        `$onRetry`,
        `$content`,
        `$onSelect`,
        `$$changed`,
        `$$changed1`,
        composer,
        changed
    )
}
