/*
 * Compose screens for a customer's saved addresses: a list screen, and one form used to add, edit
 * or add at checkout. AddressesScreen collects the load, busy and failure flows from a scope-keyed
 * AddressesViewModel. It draws each entry as a card and sends set-default and delete to the model,
 * while add and edit go back to the host through callbacks. AddressFormScreen gets an
 * AddressFormViewModel keyed by scope and mode, draws the form once the load reports Ready, and
 * passes a saved response to the host after telling the model it was handled. Town choice goes
 * through a read-only field that opens a searchable, grouped dialog, and the map point goes
 * through a full-screen dialog whose state comes from the model's picker flow and whose callbacks
 * are all model methods.
 */
package com.dorlaren.customer.ui.address

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorlaren.core.geo.TownList
import com.dorlaren.core.geo.foldForSearch
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.position.rememberLocateAction
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.fieldErrorModifier
import com.dorlaren.customer.R
import com.dorlaren.customer.data.AddressResponse
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.TownResponse
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.cart.ConfirmDialog
import com.dorlaren.customer.ui.checkout.resolve
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.EmptyState
import com.dorlaren.customer.ui.components.ErrorState
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.LoadingState
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.effects.dorlarenPress
import com.dorlaren.customer.ui.town.toTownEntry
import com.dorlaren.customer.ui.town.townLabel

import java.util.Locale

import kotlinx.coroutines.flow.StateFlow

/**
 * Spliced into the format pattern, so 5 gives "%.5f" and a latitude of 31.2 prints as 31.20000;
 * changing it changes both coordinate readouts on the form at once.
 */
private const val COORDINATE_DIGITS: Int = 5

/** A saved-point readout, printed to five decimal places with English digits. */
internal fun coordinateText(value: Double): String =
    String.format(Locale.ENGLISH, "%.${COORDINATE_DIGITS}f", value)

/**
 * Draws the address list for one browse scope. Add and edit leave through onNew and onEdit(id),
 * while set-default and delete stay inside the model. The signed-in flag is checked before the
 * load state, so a signed-out customer sees only the sign-in prompt, never a list or error left
 * from earlier.
 */
@Composable
internal fun AddressesScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    signedIn: StateFlow<Boolean>,
    onBack: () -> Unit,
    onNew: () -> Unit,
    onEdit: (String) -> Unit,
    onOpenAccount: () -> Unit,
) {
    // collectAsState on a StateFlow starts from its current value, so the first frame already
    // knows whether to show the prompt or the list.
    val isSignedIn by signedIn.collectAsState()
    // Keyed by scope, so each scope keeps its own list model; the factory, and with it the
    // addresses lookup, runs once per key.
    val model: AddressesViewModel =
        viewModel(key = "addresses-${scope.key}") { AddressesViewModel(repository.addresses) }
    // The list's load state drives the three-way choice further down; Loading, Failed and Loaded
    // each get their own page.
    val loadState by model.state.collectAsState()
    // A non-null busyId means some address operation is still running; only null versus non-null
    // is used here, not which id.
    val busyId by model.busyId.collectAsState()
    // A failure from set-default or delete, shown above the list while the list itself stays
    // visible.
    val failure by model.failure.collectAsState()

    // Loads only while signed in, and again whenever the flag changes.
    LaunchedEffect(model, isSignedIn) { if (isSignedIn) model.load() }

    // The content lambda gets innerPadding from the top bar and applies it to whichever page is
    // drawn.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            ScreenTopBar(
                title = stringResource(R.string.customer_addresses_title),
                onBack = onBack,
            )
        },
    ) { innerPadding ->
        val modifier = Modifier.padding(innerPadding)
        // Signed out, the page holds only the explanation and a button that opens the account
        // screen through onOpenAccount.
        if (!isSignedIn) {
            ScrollingPage(modifier = modifier) {
                Text(
                    text = stringResource(R.string.customer_addresses_sign_in_desc),
                    style = MaterialTheme.typography.bodyLarge,
                )
                PrimaryAction(
                    text = stringResource(R.string.customer_addresses_sign_in),
                    onClick = onOpenAccount,
                )
            }
            // Leaves the content lambda early; without it the load-state pages below would also be
            // drawn under the sign-in prompt.
            return@Scaffold
        }
        // Reads the delegated state into a local so the branches can smart-cast it; a property
        // delegated with by cannot be smart-cast.
        when (val current = loadState) {
            LoadState.Loading ->
                ScrollingPage(modifier = modifier) { LoadingState() }

            is LoadState.Failed ->
                ScrollingPage(modifier = modifier) {
                    // Retry calls the same load the effect uses; this branch is reached only while
                    // signed in, so no separate check is needed.
                    ErrorState(
                        message = stringResource(R.string.customer_addresses_load_error),
                        onRetry = model::load,
                    )
                }

            is LoadState.Loaded -> {
                // Each element carries the stored address plus a separately resolved townName used
                // on the card.
                val addresses = current.value
                ScrollingPage(modifier = modifier) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The weighted title takes the spare width, pushing the add button to the
                        // row's end.
                        Text(modifier = Modifier.weight(1f), text = stringResource(R.string.customer_addresses_heading), style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onBackground)
                        PrimaryAction(
                            text = stringResource(R.string.customer_addresses_add),
                            onClick = onNew,
                        )
                    }

                    // Shown only in the Loaded branch, so an operation failure appears with the
                    // list still in place rather than replacing it.
                    failure?.let { AlertNotice(message = it.resolve()) }

                    if (addresses.isEmpty()) {
                        // The add action stays in the heading row above.
                        EmptyState(
                            icon = Icons.Filled.Place,
                            title = stringResource(R.string.customer_addresses_empty_title),
                            description = stringResource(R.string.customer_addresses_empty_desc),
                        )
                    } else {
                        // Each card's callbacks capture the id read for that item, so a tap always
                        // acts on the address the card was drawn for.
                        addresses.forEach { item ->
                            val id = item.address.id
                            // The cards are emitted in list order with no explicit key, so they
                            // follow the order the model supplies.
                            AddressCard(
                                item = item,
                                busy = busyId != null,
                                onEdit = { onEdit(id) },
                                onSetDefault = { model.setDefault(id) },
                                onDelete = { model.delete(id) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one address with its actions. The delete button only opens a confirmation; the real delete
 * runs from the dialog. The confirmation flag is held with rememberSaveable, so an open dialog
 * survives a configuration change.
 */
@Composable
private fun AddressCard(
    item: AddressItem,
    busy: Boolean,
    onEdit: () -> Unit,
    onSetDefault: () -> Unit,
    onDelete: () -> Unit,
) {
    // The stored address; townName comes from the item, not from the address.
    val address = item.address
    // Keyed by the address id, so an open confirmation stays with its own address.
    var confirming by rememberSaveable(address.id) { mutableStateOf(false) }
    InfoCard {
        Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm), verticalAlignment = Alignment.CenterVertically) {
            // The label leads when there is one; otherwise the landmark takes its place.
            Text(modifier = Modifier.weight(1f, fill = false), text = address.label ?: address.landmark, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // The same flag that shows this badge also hides the set-default action below.
            if (address.is_default) Text(text = stringResource(R.string.customer_addresses_default_badge), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.dorlarenColors.textBrand)
        }
        // The landmark gets its own line only when the label took the title, so it never appears
        // twice.
        if (address.label != null) {
            Text(text = address.landmark, style = MaterialTheme.typography.bodyMedium)
        }

        // Town, street and building number, skipping the missing or blank ones.
        val parts = listOfNotNull(
            item.townName,
            address.street?.takeIf { it.isNotBlank() },
            address.building_no?.takeIf { it.isNotBlank() },
        )
        // With town, street and building all missing or blank the line is skipped; for example a
        // null town, a street of spaces and building "12" give parts ["12"].
        if (parts.isNotEmpty()) {
            Text(text = joinedParts(parts), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Bidi-isolated so the number keeps its digit order in a right-to-left layout.
        Text(text = bidiIsolate(address.phone), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)

        // The actions share one row and are all disabled while busy.
        Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm), verticalAlignment = Alignment.Top) {
            SecondaryAction(text = stringResource(R.string.customer_addresses_edit), onClick = onEdit, enabled = !busy)
            // Only a non-default address offers set-default; the default one shows the badge
            // instead.
            if (!address.is_default) {
                SecondaryAction(text = stringResource(R.string.customer_addresses_set_default), onClick = onSetDefault, enabled = !busy)
            }
            // Tapping delete only sets the flag; nothing reaches the model until the dialog
            // confirms.
            SecondaryAction(text = stringResource(R.string.customer_addresses_delete), onClick = { confirming = true }, enabled = !busy)
        }
    }

    // onConfirm clears the flag before calling onDelete, so the dialog closes as soon as the
    // delete is sent.
    if (confirming) {
        // Deleting asks for confirmation first.
        ConfirmDialog(
            title = stringResource(R.string.customer_addresses_delete_confirm_title),
            description = stringResource(R.string.customer_addresses_delete_confirm_desc),
            confirmText = stringResource(R.string.customer_addresses_delete_confirm),
            onConfirm = {
                confirming = false
                onDelete()
            },
            onCancel = { confirming = false },
        )
    }
}

/**
 * Create, edit, or add at checkout - one form for all three modes.
 */
@Composable
internal fun AddressFormScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    mode: AddressFormMode,
    defaultPhone: String?,
    positionProvider: PositionProvider,
    pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    onBack: () -> Unit,
    onSaved: (AddressResponse) -> Unit,
) {
    // New and Checkout get fixed strings and Edit the address id, so editing two different
    // addresses in one scope uses two separate models; with scope key s and id 42 the key becomes
    // address-form-s-42.
    val modeKey = when (mode) {
        AddressFormMode.New -> "new"
        AddressFormMode.Checkout -> "checkout"
        is AddressFormMode.Edit -> mode.addressId
    }
    // Keyed by scope and mode, so each route gets its own form.
    val model: AddressFormViewModel = viewModel(
        key = "address-form-${scope.key}-$modeKey",
    ) {
        // The factory runs only when no model exists for this key, so a later change to
        // defaultPhone, scope.townId or positionProvider does not reach an existing model.
        AddressFormViewModel(repository.addresses, mode, scope.townId, defaultPhone, positionProvider)
    }
    // Gates what the Scaffold shows: loading, error with retry, not-found, or the form.
    val load by model.load.collectAsState()
    // Field values, errors, busy flag and chosen point; the form reads them all from here and
    // holds none itself.
    val form by model.form.collectAsState()
    // Dialog state for the map picker, including whether it is open.
    val picker by model.picker.collectAsState()
    // Holds a save response until the effect below passes it on.
    val saved by model.saved.collectAsState()

    // A save is handed back to the host, which decides where to go next.
    LaunchedEffect(saved) {
        // Copied into a local so the null check smart-casts.
        val response = saved
        if (response != null) {
            // The model is told first, before onSaved, which may navigate away from this screen.
            model.savedHandled()
            onSaved(response)
        }
    }

    // The heading is drawn inside the content as a semantic heading, while the top bar below gets
    // an empty title.
    val heading = stringResource(
        when (mode) {
            AddressFormMode.New -> R.string.customer_addresses_new_heading
            AddressFormMode.Checkout -> R.string.customer_checkout_address_heading
            is AddressFormMode.Edit -> R.string.customer_addresses_edit_heading
        },
    )
    // The bar keeps only the back action; the visible title sits in the scrolling content.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = { ScreenTopBar(title = "", onBack = onBack) },
    ) { innerPadding ->
        val modifier = Modifier.padding(innerPadding)
        // Loaded wraps an AddressFormLoad, which decides between not-found and the form.
        when (val current = load) {
            LoadState.Loading ->
                ScrollingPage(modifier = modifier) { LoadingState() }

            is LoadState.Failed ->
                ScrollingPage(modifier = modifier) {
                    ErrorState(
                        message = stringResource(R.string.customer_addresses_load_error),
                        onRetry = model::load,
                    )
                }

            is LoadState.Loaded -> when (val loaded = current.value) {
                // The not-found page's home action is wired to onBack here.
                AddressFormLoad.Missing -> NotFoundState(onHome = onBack, modifier = modifier)
                is AddressFormLoad.Ready -> AddressFormContent(
                    title = heading,
                    towns = loaded.data.towns,
                    language = scope.language,
                    state = form,
                    mode = mode,
                    model = model,
                    onBack = onBack,
                    modifier = modifier,
                )
            }
        }
    }

    // Drawn outside the Scaffold and independent of the load state, so whenever picker.open is
    // true the dialog shows.
    if (picker.open) {
        PointPickerDialog(
            state = picker,
            positionProvider = positionProvider,
            pointMap = pointMap,
            onMoved = model::onMapMoved,
            onFailed = model::onMapFailed,
            onLocate = model::locateMe,
            onPermissionDenied = model::permissionDenied,
            onRetry = model::retryMap,
            onConfirm = model::confirmPoint,
            onClose = model::closePicker,
        )
    }
}

/**
 * Draws the form fields from AddressFormState. Each edit goes straight to a model setter, and
 * every control except the checkout cancel is disabled while state.busy is true. Field errors
 * arrive as string resource ids and are resolved here; a null id means the field shows no error.
 */
@Composable
private fun AddressFormContent(
    title: String,
    towns: List<TownResponse>,
    language: String,
    state: AddressFormState,
    mode: AddressFormMode,
    model: AddressFormViewModel,
    onBack: () -> Unit,
    modifier: Modifier,
) {
    // Rebuilt only when the town list or language changes; each town is converted with an empty
    // map.
    val townList = remember(towns, language) { TownList(towns.map { it.toTownEntry(emptyMap()) }, language) }
    val errors = state.errors
    // A non-null message drives three things on its field: the error modifier, the supporting text
    // and isError.
    val landmarkError = errors.landmark?.let { stringResource(it) }
    val phoneError = errors.phone?.let { stringResource(it) }

    Column(
        modifier = modifier
            .fillMaxSize()
            // Scrolls, so a long form stays reachable on a short screen.
            .verticalScroll(rememberScrollState())
            .padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        Text(
            modifier = Modifier.semantics { heading() },
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // A save or load failure from the model, shown above all fields.
        state.failure?.let { AlertNotice(message = it.resolve()) }

        Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
            // Opening the picker is a model call; the dialog appears through the picker flow read
            // by AddressFormScreen.
            SecondaryAction(
                text = stringResource(R.string.customer_map_point_picker_select_point_on_map),
                onClick = model::openPicker,
            )
            // The readout appears only once the form holds a point, latitude first and longitude
            // second.
            val point = state.point
            if (point != null) {
                Text(
                    text = stringResource(
                        R.string.customer_map_point_picker_coordinates,
                        coordinateText(point.latitude),
                        coordinateText(point.longitude),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Shown while the model reports detectingTown.
            if (state.detectingTown) {
                Text(
                    text = stringResource(R.string.customer_checkout_address_detecting_town),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // A null townId is passed as an empty string, since TownSelect takes a non-null id;
        // selection then goes back through setTown.
        TownSelect(
            townList = townList,
            townId = state.townId.orEmpty(),
            enabled = !state.busy,
            onSelect = model::setTown,
        )

        // The landmark field is not single-line, unlike the fields below, so it can wrap onto
        // several lines.
        OutlinedTextField(
            value = state.landmark,
            onValueChange = model::setLandmark,
            label = { Text(stringResource(R.string.customer_checkout_address_landmark_label)) },
            placeholder = { Text(stringResource(R.string.customer_checkout_address_landmark_placeholder)) },
            enabled = !state.busy,
            modifier = fieldErrorModifier(landmarkError),
            supportingText = if (landmarkError != null) { { Text(landmarkError) } } else null,
            isError = landmarkError != null,
        )

        // The phone number is laid out left to right in every locale.
        OutlinedTextField(
            value = state.phone,
            onValueChange = model::setPhone,
            label = { Text(stringResource(R.string.customer_auth_phone_label)) },
            singleLine = true,
            enabled = !state.busy,
            modifier = fieldErrorModifier(phoneError),
            textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
            supportingText = if (phoneError != null) { { Text(phoneError) } } else null,
            isError = phoneError != null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
        )

        // Street and label have no validation messages on this form, only a value and a setter.
        OutlinedTextField(
            value = state.street,
            onValueChange = model::setStreet,
            label = { Text(stringResource(R.string.customer_checkout_address_street_label)) },
            singleLine = true,
            enabled = !state.busy,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.label,
            onValueChange = model::setLabel,
            label = { Text(stringResource(R.string.customer_checkout_address_label_label)) },
            placeholder = { Text(stringResource(R.string.customer_checkout_address_label_placeholder)) },
            singleLine = true,
            enabled = !state.busy,
            modifier = Modifier.fillMaxWidth(),
        )

        // Checkout does not offer the default toggle.
        if (mode != AddressFormMode.Checkout) {
            // The row reports the Checkbox role, so accessibility services announce it as a
            // checkbox.
            Row(
                // The whole row toggles; the checkbox only shows the state.
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = DorlarenSize.touch)
                    .dorlarenPress(!state.busy)
                    .toggleable(
                        value = state.isDefault,
                        enabled = !state.busy,
                        role = Role.Checkbox,
                        onValueChange = model::setDefault,
                    ),
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null, so the box takes no clicks of its own and cannot toggle
                // twice with the row.
                Checkbox(checked = state.isDefault, onCheckedChange = null, enabled = !state.busy)
                Text(text = stringResource(R.string.customer_addresses_set_default_checkbox), style = MaterialTheme.typography.bodyLarge)
            }
        }

        // Only the button label depends on mode; the action is the same save.
        PrimaryAction(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(
                if (mode == AddressFormMode.Checkout) {
                    R.string.customer_checkout_address_save_button
                } else {
                    R.string.customer_addresses_save_button
                },
            ),
            onClick = model::save,
            enabled = !state.busy,
        )
        // Checkout adds a cancel that goes back through onBack and, unlike the other controls,
        // stays enabled while busy.
        if (mode == AddressFormMode.Checkout) {
            SecondaryAction(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.customer_checkout_address_cancel),
                onClick = onBack,
            )
        }
    }
}

/**
 * A read-only field showing the chosen town's label, with a transparent overlay that opens the
 * picker dialog. expanded is saveable, so an open dialog comes back after a configuration change.
 */
@Composable
private fun TownSelect(
    townList: TownList,
    townId: String,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    // Looks the town up by id; with no match the field shows the placeholder instead.
    val selected = townList.towns.firstOrNull { it.id == townId }
    val title = stringResource(R.string.customer_checkout_address_town_label)

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // readOnly with an empty onValueChange makes the field display-only; taps are taken by the
        // overlay.
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = selected?.let { townLabel(it, townList) } ?: stringResource(R.string.customer_checkout_address_town_placeholder),
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            label = { Text(title) },
            trailingIcon = { Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null) },
        )
        // An overlay over the read-only field takes the taps and opens the picker.
        Box(
            modifier = Modifier
                .matchParentSize()
                .dorlarenPress(enabled)
                .clickable(enabled = enabled, role = Role.DropdownList) { expanded = true }
                .semantics { contentDescription = title },
        )
    }

    // Choosing a town closes the dialog before passing the id on; dismissing only closes it.
    if (expanded) {
        TownPickerDialog(
            townList = townList,
            townId = townId,
            title = title,
            onSelect = {
                expanded = false
                onSelect(it)
            },
            onClose = { expanded = false },
        )
    }
}

/**
 * A full-screen, searchable list of towns grouped by governorate. The query is saveable, but the
 * open and closed overrides use plain remember, so after a configuration change the search text
 * stays while hand-set group states go back to their defaults.
 */
@Composable
private fun TownPickerDialog(
    townList: TownList,
    townId: String,
    title: String,
    onSelect: (String) -> Unit,
    onClose: () -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    // Groups the customer has opened or closed by hand.
    var overrides by remember { mutableStateOf(emptyMap<String?, Boolean>()) }
    // Recomputed on every recomposition from the current query.
    val groups = townList.groupsMatching(query)
    // Uses the folded query, so a query that folds to nothing counts as not searching and the
    // groups fall back to their normal open rules.
    val searching = foldForSearch(query).isNotEmpty()
    // The group of the currently chosen town, or null when no town matches townId.
    val selectedGroupId = townList.towns.firstOrNull { it.id == townId }?.governorateId

    // usePlatformDefaultWidth = false lets the Surface fill the whole screen instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(modifier = Modifier.fillMaxSize()) {
                ScreenTopBar(title = title, onBack = onClose)
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = DorlarenSpacing.lg),
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(stringResource(R.string.customer_checkout_address_town_search)) },
                    singleLine = true,
                    leadingIcon = { Icon(imageVector = Icons.Filled.Search, contentDescription = null) },
                )
                LazyColumn(
                    contentPadding = PaddingValues(DorlarenSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
                ) {
                    groups.forEach { group ->
                        // A search opens every group; otherwise the selected town's group starts open.
                        val expanded = searching || (overrides[group.governorateId] ?: (group.governorateId == selectedGroupId))
                        // The header row is keyed by the group id and each town row by its town
                        // id.
                        item(key = group.governorateId) {
                            // The label names the action a tap will take: collapse when open,
                            // expand when closed.
                            val toggleTitle = stringResource(
                                if (expanded) R.string.customer_checkout_address_group_collapse else R.string.customer_checkout_address_group_expand,
                                group.governorateName.orEmpty(),
                            )
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = DorlarenSize.touch)
                                    .dorlarenPress()
                                    .clickable(role = Role.Button) {
                                        // Stores the opposite of what is shown; with the chosen
                                        // town in group A, A starts open and a tap on closed group
                                        // B stores B to true. While searching every group shows
                                        // open, so a tap stores false, and that group appears
                                        // closed once the search is cleared.
                                        overrides = overrides + (group.governorateId to !expanded)
                                    }
                                    .padding(horizontal = DorlarenSpacing.sm)
                                    .semantics { contentDescription = toggleTitle },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // A null governorate name shows as an empty string, both here and
                                // in the toggle label.
                                Text(text = group.governorateName.orEmpty(), style = MaterialTheme.typography.labelLarge)
                                Spacer(modifier = Modifier.weight(1f))
                                Icon(
                                    imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                    contentDescription = null,
                                )
                            }
                        }
                        // Town rows are emitted only for open groups, so a closed group shows only
                        // its header.
                        if (expanded) {
                            items(items = group.towns, key = { it.id }) { town ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(min = DorlarenSize.touch)
                                        .dorlarenPress()
                                        .selectable(
                                            selected = town.id == townId,
                                            role = Role.RadioButton,
                                            onClick = { onSelect(town.id) },
                                        )
                                        .padding(horizontal = DorlarenSpacing.sm),
                                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // onClick is null, so the row's selectable handles the tap and
                                    // sends the town id.
                                    RadioButton(selected = town.id == townId, onClick = null)
                                    Text(
                                        text = townLabel(town, townList),
                                        style = MaterialTheme.typography.bodyLarge,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A stateless full-screen dialog. Everything it shows comes from PointPickerState, and each user
 * action is forwarded through a callback. The map is drawn through the injected pointMap
 * composable, with the pin laid over its centre.
 */
@Composable
private fun PointPickerDialog(
    state: PointPickerState,
    positionProvider: PositionProvider,
    pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    onMoved: (Coordinates) -> Unit,
    onFailed: () -> Unit,
    onLocate: () -> Unit,
    onPermissionDenied: () -> Unit,
    onRetry: () -> Unit,
    onConfirm: () -> Unit,
    onClose: () -> Unit,
) {
    // Combines the position provider with the locate and permission-denied callbacks into the
    // single click handler used by the locate button.
    val locate = rememberLocateAction(positionProvider, onLocate, onPermissionDenied)
    val mapDescription = stringResource(R.string.customer_map_point_picker_map_label)

    // Dismissing the dialog goes to onClose, the same as the top bar's back action.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(modifier = Modifier.fillMaxSize()) {
                ScreenTopBar(title = stringResource(R.string.customer_map_point_picker_select_point_on_map), onBack = onClose)
                // The map takes whatever room the controls below leave.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(DorlarenSpacing.lg)
                        .semantics { contentDescription = mapDescription },
                ) {
                    // state.focus is where the map opens; camera moves report back through
                    // onMoved and load problems through onFailed. A retry bumps mapAttempt, which
                    // builds the map afresh.
                    val focus = state.focus
                    // The map is built only when there is a focus and no failure; otherwise the
                    // box shows just the pin.
                    if (focus != null && !state.mapFailed) {
                        // Keying on mapAttempt drops the old map composition and starts a new one
                        // whenever the count changes.
                        key(state.mapAttempt) {
                            pointMap(focus, state.focusZoom, onMoved, onFailed, Modifier.fillMaxSize())
                        }
                    }
                    // The pin marks the point at the centre of the map.
                    Icon(
                        imageVector = Icons.Filled.Place,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center),
                        tint = MaterialTheme.colorScheme.error,
                    )
                }
                Column(
                    modifier = Modifier.padding(horizontal = DorlarenSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
                ) {
                    // On a map failure, a retry and a fallback note appear beneath the map box.
                    if (state.mapFailed) {
                        ErrorState(message = stringResource(R.string.customer_map_point_picker_map_error), onRetry = onRetry)
                        Text(stringResource(R.string.customer_map_point_picker_map_error_fallback), style = MaterialTheme.typography.bodySmall)
                    }
                    if (state.isApproximate) {
                        Text(stringResource(R.string.customer_map_point_picker_approximate), style = MaterialTheme.typography.bodySmall)
                    }
                    if (state.locateFailed) {
                        Text(stringResource(R.string.customer_map_point_picker_locate_error), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                    }
                    if (state.permissionDenied) {
                        Text(stringResource(R.string.customer_map_point_picker_locate_denied), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                    }
                }
                // Disabled while a locate is in progress, so it cannot start a second request.
                SecondaryAction(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = DorlarenSpacing.lg),
                    text = stringResource(R.string.customer_map_point_picker_locate_me),
                    onClick = locate,
                    enabled = !state.locating,
                )
                // Confirm is always enabled; what it keeps is decided by the model's confirmPoint.
                PrimaryAction(
                    modifier = Modifier.fillMaxWidth().padding(DorlarenSpacing.lg),
                    text = stringResource(R.string.customer_checkout_pin_confirm_button),
                    onClick = onConfirm,
                )
            }
        }
    }
}
