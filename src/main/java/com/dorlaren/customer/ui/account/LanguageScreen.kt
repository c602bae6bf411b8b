/*
 * Shows the customer's app-language picker: a top bar with a title and a Back button above a
 * scrolling column that holds a single radio-choice section. The caller owns the choice: it passes
 * in the offered languages and the current selection, and gets picks back through onSelect and
 * Back taps through onBack. The screen keeps no state of its own apart from the scroll position.
 * Each language's visible label comes from labelRes.
 */
package com.dorlaren.customer.ui.account

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.RadioChoiceSection
import com.dorlaren.customer.R
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.RegionLanguages
import com.dorlaren.customer.ui.effects.dorlarenPress

/** The label each language choice is shown with. */
@StringRes
internal fun AppLanguage.labelRes(): Int =
    when (this) {
        // The when has no else branch, so as an expression it must cover every AppLanguage value,
        // and adding a language needs a new branch here.
        AppLanguage.Arabic -> R.string.customer_language_arabic
        AppLanguage.Hebrew -> R.string.customer_language_hebrew
    }

/**
 * The customer Account → "App language" screen: a [RadioChoiceSection] picker over the regional
 * language set. Picking a language calls [onSelect]; Back calls [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LanguageScreen(
    languages: RegionLanguages,
    selected: AppLanguage,
    onSelect: (AppLanguage) -> Unit,
    onBack: () -> Unit,
) {
    // The Scaffold's content padding is applied before verticalScroll, so the scrolling area
    // starts below the top bar. The spacing padding is applied after it, so it insets the scrolled
    // content itself.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.customer_language_title),
                        style = MaterialTheme.typography.titleMedium,
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.size(DorlarenSize.touch).dorlarenPress(),
                    ) {
                        // The auto-mirrored arrow flips to point the other way when the layout
                        // direction is right-to-left.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.customer_back),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.xxl),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only languages.offered are listed. If selected is not among them, the list shows no
            // matching choice.
            RadioChoiceSection(
                title = stringResource(R.string.customer_language_title),
                choices = languages.offered,
                selected = selected,
                labelOf = { stringResource(it.labelRes()) },
                onSelect = onSelect,
                description = stringResource(R.string.customer_language_description),
                // The notice shows only when some offered language differs from the source one.
                notice =
                    if (languages.offered.any { it != languages.source }) {
                        // For example, if offered is Arabic and Hebrew and the source is Arabic,
                        // Hebrew differs, so the notice text is passed.
                        stringResource(R.string.customer_language_hebrew_notice)
                    } else {
                        // Also reached when offered is empty, since any on an empty list is false.
                        null
                    },
            )
        }
    }
}
