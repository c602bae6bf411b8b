package com.dorlaren.customer

import android.app.Application
import com.dorlaren.core.network.NetworkClient
import com.dorlaren.customer.data.AppLinks
import com.dorlaren.customer.data.ContentResolverPhotoReader
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.DorlarenCustomerApi
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.push.CustomerNotifications
import com.dorlaren.customer.push.FirebasePushTokenSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * App-wide composition root. Built once on app creation.
 */
class CustomerApplication : Application() {
    /**
     * Assigned in onCreate; reading either property before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: CustomerSessionStore
        private set
    lateinit var repository: CustomerRepository
        private set

    /** App-lifetime scope. */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Built on first access, not during onCreate.
     */
    val webLinks: WebLinks by lazy { WebLinks(baseUrl) }
    val appLinks: AppLinks by lazy { AppLinks(baseUrl) }

    /** The API's origin: the system property [BASE_URL_PROPERTY] where it is set. */
    val baseUrl: String = System.getProperty(BASE_URL_PROPERTY) ?: "https://customer-api.example"

    override fun onCreate() {
        super.onCreate()
        // The session must exist before the HTTP client below, which is built from it.
        session = CustomerSessionStore(this)
        // Created at startup, before anything here can post a notification.
        CustomerNotifications.createChannel(this)

        val baseClient = NetworkClient.okHttpClient(session, false)
        // Regular calls retry GETs; the upload client is derived from the same retrying client.
        val apiClient = NetworkClient.withGetRetry(baseClient)
        val api = NetworkClient.createApi(DorlarenCustomerApi::class.java, apiClient, baseUrl)
        // Same base URL and API interface as api; only the HTTP client differs.
        val uploadApi = NetworkClient.createApi(
            DorlarenCustomerApi::class.java,
            NetworkClient.uploadClient(apiClient),
            baseUrl,
        )
        val photoReader = ContentResolverPhotoReader(contentResolver)
        val pushTokens = FirebasePushTokenSource(this)
        repository =
            CustomerRepository(
                api,
                session,
                "00000000-0000-0000-0000-000000000000",
                11,
                "1.8.0",
                photoReader,
                uploadApi,
                pushTokens,
            )
    }

    companion object {
        /** Points the app at another API origin, e.g. a stand-in server on this machine. */
        const val BASE_URL_PROPERTY = "dorlaren.baseUrl"
    }
}
