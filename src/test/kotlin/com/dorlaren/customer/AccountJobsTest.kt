package com.dorlaren.customer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorlaren.core.theme.ThemePreference
import org.junit.Test

/** Clicks the node whose content description is [description] (icon buttons). */
private fun ComposeDriver.clickIcon(description: String) {
    val node = nodes().firstOrNull { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)
    } ?: error("no clickable node described '$description'; shown: ${texts()}")
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** J19, J21–J25: the account page and the pages it opens, from the app's start. */
class AccountJobsTest : AppTest() {
    private fun openAccount() {
        inTown()
        launch()
        compose.waitForText("Home", timeoutMs = 10000)
        compose.clickIcon("Account")
    }

    @Test fun signsInWithTheEmailedCodeAcceptingTheTerms() {
        openAccount()
        compose.typeInto("Email", "new@example.com")
        compose.click("Send code")
        compose.waitForText("Code")
        compose.typeInto("Code", server.lastOtpCode("new@example.com")!!)
        compose.click("Sign in")
        compose.waitForText("I agree", substring = true)
        println(compose.texts())
        compose.click(compose.texts().first { it.startsWith("I agree") })
        compose.click("Sign in")
        compose.waitForText("Sign out")
        compose.assertTextShown("new@example.com", substring = true)
    }

    @Test fun accountPageEditsTheNameShowsUnreadOpensLinksSwitchesThemeAndSignsOut() {
        signIn("name@example.com")
        server.sendNotification("name@example.com", "zaytouna")
        openAccount()
        compose.waitForText("1 unread")
        compose.click("Edit name")
        compose.typeInto("Name", "  Rana  ")
        compose.click("Save")
        compose.waitForText("Name updated.")
        compose.assertTextShown("Rana")
        compose.click("Dark")
        check(app.session.themePreference.value == ThemePreference.Dark)
        compose.click("Privacy policy")
        println(org.robolectric.Shadows.shadowOf(app).nextStartedActivity?.data)
        compose.click("Sign out")
        compose.waitForText("Send code")
        check(!app.session.signedIn.value)
    }

    @Test fun changesTheAccountEmailWithACode() {
        signIn("old@example.com")
        openAccount()
        compose.waitForText("old@example.com", substring = true)
        compose.click("Change email")
        compose.typeInto("New email", "changed@example.com")
        compose.click("Send code")
        compose.typeInto("Code", server.lastOtpCode("changed@example.com")!!)
        compose.click("Change email")
        compose.waitForText("Your email has been changed.")
        compose.waitForText("changed@example.com", substring = true)
        check(app.session.userEmail == "changed@example.com")
    }

    @Test fun deletesTheAccountAfterConfirming() {
        signIn("gone@example.com")
        openAccount()
        compose.waitForText("Sign out")
        compose.click("Delete account")
        compose.click("Delete my account")
        compose.waitForText("Your account has been deleted.")
        compose.assertTextShown("Send code")
        check(!app.session.signedIn.value)
    }
}
