/*
 * Holds a fixed set of app arguments and, when invoked as a composable function value, hands them
 * all unchanged to customerAppContent. The two invoke arguments, a Composer and an Int changed
 * mask, are the only values not captured at construction. Every field is a val, so each invocation
 * forwards the same captured values.
 */
package com.dorlaren.customer.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.dorlaren.core.position.PositionProvider
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.CustomerRegionResponse
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.WebLinks

/**
 * Field order does not matter to the call below because every argument is passed by name; mode and
 * defaults are passed through as-is, with no interpretation here.
 */
class CustomerAppLambda10(
    val session: CustomerSessionStore,
    val repository: CustomerRepository,
    val links: WebLinks,
    val provider: PositionProvider?,
    val content: (
        Boolean,
        AppLanguage,
        () -> Unit,
        (AppLanguage) -> Unit,
        () -> Unit,
        () -> Unit,
        (List<String>, String?) -> Unit,
    ) -> Unit,
	val regionResponse: CustomerRegionResponse,
    val title: String,
    val subtitle: String?,
    val language: AppLanguage,
    val enabled: Boolean,
    val tabContent: @Composable ColumnScope.() -> Unit,
    val onSelect: (CustomerTab) -> Unit,
    val onNavigate: (String) -> Unit,
    val incomingLinks: IncomingLinks?,
    val permission: NotificationPermission,
    val mode: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Can run any number of times; each call uses the composer and changed value supplied by that
     * caller.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Passing the caller's composer through means customerAppContent composes into the same
        // composition as whatever invoked this object.
        customerAppContent(
            session = session,
            repository = repository,
            links = links,
            provider = provider,
            content = content,
			regionResponse = regionResponse,
            title = title,
            subtitle = subtitle,
            language = language,
            enabled = enabled,
            tabContent = tabContent,
            onSelect = onSelect,
            onNavigate = onNavigate,
            incomingLinks = incomingLinks,
            permission = permission,
            mode = mode,
            defaults = defaults,
            composer = composer,
            changed = changed,
        )
    }
}
