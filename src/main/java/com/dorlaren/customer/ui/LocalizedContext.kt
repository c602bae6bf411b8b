package com.dorlaren.customer.ui

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources

/**
 * A context that takes its resources and assets from a localized context
 * and everything else from the base context.
 */
internal class LocalizedContext(base: Context, private val localized: Context) : ContextWrapper(base) {
    /**
     * Only resources and assets come from the localized context; system services and everything
     * else still come from base.
     */
    override fun getResources(): Resources = localized.resources
    override fun getAssets(): AssetManager = localized.assets
}
