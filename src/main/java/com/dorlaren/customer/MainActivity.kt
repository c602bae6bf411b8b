/*
 * Runs the customer app's Compose UI and passes every incoming intent to one IncomingLinks view
 * model. onCreate hands it the launching intent, then builds CustomerAppContent from the
 * application's session, repository and links. onNewIntent hands it each later intent, so a
 * running activity that is brought forward still gets the link.
 */
package com.dorlaren.customer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorlaren.core.position.LocationManagerPositionProvider
import com.dorlaren.customer.ui.CustomerAppContent
import com.dorlaren.customer.ui.IncomingLinks

/** The launcher activity: hands the application's classes and each incoming intent to the app. */
class MainActivity : ComponentActivity() {
    private val app get() = application as CustomerApplication

    /**
     * The factory builds IncomingLinks from app.appLinks; viewModels keeps that one instance
     * across configuration changes.
     */
    private val incomingLinks: IncomingLinks by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = IncomingLinks(app.appLinks) as T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        incomingLinks.take(intent)
        val positionProvider = LocationManagerPositionProvider(this)
        setContent {
            CustomerAppContent(
                session = app.session,
                repository = app.repository,
                webLinks = app.webLinks,
                positionProvider = positionProvider,
                onOpenUrl = { url -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
                incomingLinks = incomingLinks,
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced first, so later reads of intent see this one and not the launch intent.
        setIntent(intent)
        incomingLinks.take(intent)
    }
}
