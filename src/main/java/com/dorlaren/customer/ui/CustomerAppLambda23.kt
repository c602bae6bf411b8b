/*
 * Holds the arguments for customerAppScreen and, when invoked with a Composer and an Int changed
 * mask, forwards them all to that function. Compared with the content variant, it captures
 * regionLanguages and has no title, subtitle, enabled flag or tab content. All fields are vals, so
 * repeated invocations pass identical captured values.
 */
package com.dorlaren.customer.ui

import androidx.compose.runtime.Composer

import com.dorlaren.core.position.PositionProvider
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.RegionLanguages
import com.dorlaren.customer.data.WebLinks

/**
 * Only composer and changed vary between invocations; every other argument is fixed here.
 */
class CustomerAppLambda23(
    val session: CustomerSessionStore,
    val repository: CustomerRepository,
    val links: WebLinks,
    val provider: PositionProvider?,
    val regionResponse: com.dorlaren.customer.data.CustomerRegionResponse,
    val regionLanguages: RegionLanguages,
    val content: (
        Boolean,
        AppLanguage,
        () -> Unit,
        (AppLanguage) -> Unit,
        () -> Unit,
        () -> Unit,
        (List<String>, String?) -> Unit,
    ) -> Unit,
    val language: AppLanguage,
    val onSelect: (CustomerTab) -> Unit,
    val onNavigate: (String) -> Unit,
    val incomingLinks: IncomingLinks?,
    val permission: NotificationPermission,
    val mode: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Satisfies Function2, so this object can be passed wherever a (Composer, Int) -> Unit is
     * expected.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Named arguments keep the mapping correct even though the constructor order differs from
        // the parameter order.
        customerAppScreen(
            session = session,
            repository = repository,
            links = links,
            provider = provider,
            regionResponse = regionResponse,
            regionLanguages = regionLanguages,
            content = content,
            language = language,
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
