/*
 * Draws the tracker's single screen from the view model's flows, each collected as Compose state
 * so a new value recomposes whatever reads it. The list arrives already filtered and counted in
 * uiState; this file only forwards search text, chip and menu choices, row taps, sync, export and
 * import to view model methods. The export and import dialogs live in locally remembered state and
 * are drawn after the Scaffold whenever their text is non-null. Choice, a generic button with a
 * dropdown, builds the generation and type menus.
 */
package com.example.pokemongotracker.ui.main

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pokemongotracker.R
import com.example.pokemongotracker.theme.PokemonTypeEnum

// Tela principal: progresso, filtros e a lista de Pokémon servidos pelo MainScreenViewModel.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: MainScreenViewModel) {
    // The filter values collected here only drive labels, chip selection and the generation
    // buttons; the rows come from uiState as given.
    val uiState by viewModel.uiState.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val status by viewModel.statusFilter.collectAsState()
    val gen by viewModel.generationFilter.collectAsState()
    val type by viewModel.typeFilter.collectAsState()
    // While true, the sync button is disabled, so the UI cannot start a second sync on top of a
    // running one.
    val isSyncing by viewModel.isSyncing.collectAsState()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Non-null means the export dialog is open and holds its text; remember keeps it across
    // recomposition only, so a configuration change closes the dialog.
    var exportText by remember { mutableStateOf<String?>(null) }
    // The import draft: null hides the dialog, an empty string opens it blank, and each keystroke
    // is written back here.
    var importText by remember { mutableStateOf<String?>(null) }

    Scaffold(topBar = {
        TopAppBar(
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null content description marks the logo as decorative for accessibility
                    // services.
                    Image(painterResource(R.drawable.app_logo), null, Modifier.size(32.dp))
                    Text(stringResource(R.string.app_name), Modifier.padding(start = 8.dp))
                }
            },
            actions = {
                TextButton(onClick = { exportText = viewModel.exportData() }) { Text("Exportar") }
                TextButton(onClick = { importText = "" }) { Text("Importar") }
                IconButton(enabled = !isSyncing, onClick = {
                    viewModel.syncPokedex { ok ->
                        val message = if (ok) "Pokédex atualizada" else "Falha ao atualizar a Pokédex"
                        // The context was captured during composition; MainActivityTest matches
                        // these exact messages through ShadowToast, so rewording them breaks the
                        // sync tests.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }) {
                    // A 24 dp spinner replaces the refresh icon during a sync; the icon's
                    // description "Sincronizar" is how the tests find this button.
                    if (isSyncing) CircularProgressIndicator(Modifier.size(24.dp))
                    else Icon(Icons.Default.Refresh, "Sincronizar")
                }
            }
        )
    }) { padding ->
        Column(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            // Binding uiState to a local val allows the smart casts to Error and Success, which a
            // delegated property cannot get.
            when (val state = uiState) {
                // While loading, the search field and filters are not composed, so nothing can be
                // chosen before data arrives.
                MainScreenUiState.Loading -> CircularProgressIndicator()
                is MainScreenUiState.Error -> Text(state.exception.message ?: "Erro")
                is MainScreenUiState.Success -> {
                    // Caught over total, for example "1 / 10" after one catch among ten entries;
                    // tests wait on this exact text.
                    Text("${state.caughtCount} / ${state.totalCount}")
                    // The lambda overload reads progress when drawing rather than taking a fixed
                    // value.
                    LinearProgressIndicator({ state.progress }, Modifier.fillMaxWidth())
                    // Positional arguments are value, onValueChange and modifier: each keystroke
                    // goes to onSearchQueryChanged, and the field shows query as it comes back
                    // from the view model.
                    OutlinedTextField(
                        query, viewModel::onSearchQueryChanged, Modifier.fillMaxWidth(),
                        label = { Text("Buscar por nome ou número") }, singleLine = true
                    )
                    Row {
                        // A chip is selected when the collected status equals its filter, so
                        // exactly one of the three shows as selected.
                        listOf(StatusFilter.ALL to "Todos", StatusFilter.CAUGHT to "Capturados", StatusFilter.MISSING to "Faltando")
                            .forEach { (filter, label) ->
                                FilterChip(status == filter, { viewModel.onStatusFilterChanged(filter) }, { Text(label) })
                            }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The options start with null for no generation filter, followed by
                        // generations 1 through 9; the label reflects the current choice.
                        Choice(gen?.let { "Geração $it" } ?: "Todas as gerações",
                            listOf(null to "Todas as gerações") + (1..9).map { it to "Geração $it" },
                            viewModel::onGenerationFilterChanged)
                        // Options send each enum entry's key, and the label turns the current key
                        // back into a display name through fromKey.
                        Choice(type?.let { PokemonTypeEnum.fromKey(it).displayName } ?: "Todos os tipos",
                            listOf(null to "Todos os tipos") + PokemonTypeEnum.entries.map { it.key to it.displayName },
                            viewModel::onTypeFilterChanged)
                    }
                    // The mark and unmark buttons appear only while a generation is chosen, and g
                    // is that generation number.
                    gen?.let { g ->
                        Row {
                            // True marks and false unmarks; which entries generation g covers is
                            // decided by the view model.
                            TextButton({ viewModel.markGenerationAsCaught(g, true) }) { Text("Marcar geração") }
                            TextButton({ viewModel.markGenerationAsCaught(g, false) }) { Text("Desmarcar geração") }
                        }
                    }
                    LazyColumn {
                        // Keys must be unique within the list, because LazyColumn throws on a
                        // duplicate key; formId keys keep each row attached to its entry when
                        // filtering changes the list.
                        items(state.pokemonList, key = { it.formId }) { pokemon ->
                            val caught = pokemon.formId in state.caughtIds
                            // Unreleased entries get a disabled toggle and checkbox, so tapping
                            // them changes nothing.
                            val released = pokemon.isReleased
                            // The whole row is the toggleable target, and its merged semantics let
                            // tests assert on or off through the row's text.
                            Row(
                                Modifier.fillMaxWidth().toggleable(caught, released, Role.Checkbox) {
                                    // The boolean passed by toggleable is ignored; the view model
                                    // gets the entry and decides its new state.
                                    viewModel.toggleCaught(pokemon)
                                },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The fixed width keeps names aligned whatever the length of the
                                // number.
                                Text("#${pokemon.dexNr}", Modifier.width(48.dp))
                                // Weight takes the remaining width, pushing the badges and
                                // checkbox to the row's end.
                                Text(pokemon.names.english, Modifier.weight(1f))
                                // listOfNotNull drops an absent secondary type, so a single-type
                                // entry shows one badge.
                                listOfNotNull(pokemon.primaryType, pokemon.secondaryType).forEach {
                                    // Unknown keys fall back to NORMAL, so an unexpected server
                                    // type still renders a badge.
                                    val t = PokemonTypeEnum.fromKey(it.type)
                                    // Padding before the background is the outer margin and
                                    // padding after it sits inside the colored pill, so their
                                    // order matters.
                                    Text(
                                        t.displayName,
                                        Modifier.padding(2.dp).background(t.color, RoundedCornerShape(8.dp))
                                            .padding(horizontal = 6.dp),
                                        color = Color.White, fontSize = 12.sp
                                    )
                                }
                                // A null onCheckedChange makes the checkbox display-only; taps
                                // land on the row's toggleable.
                                Checkbox(caught, null, enabled = released)
                            }
                        }
                    }
                }
            }
        }
    }

    // SelectionContainer lets the user select the text by hand; Copiar puts it on the clipboard
    // and closes the dialog.
    exportText?.let { text ->
        AlertDialog(
            onDismissRequest = { exportText = null },
            title = { Text("Exportar") },
            text = { SelectionContainer { Text(text) } },
            confirmButton = {
                TextButton({ clipboard.setText(AnnotatedString(text)); exportText = null }) { Text("Copiar") }
            }
        )
    }
    // Confirmar passes the raw text to importData, while Cancelar or dismissing closes without
    // importing; per the tests, confirming an empty field clears every caught id.
    importText?.let { text ->
        AlertDialog(
            onDismissRequest = { importText = null },
            title = { Text("Importar") },
            text = { OutlinedTextField(text, { importText = it }, label = { Text("IDs separados por vírgula") }) },
            confirmButton = {
                TextButton({ viewModel.importData(text); importText = null }) { Text("Confirmar") }
            },
            dismissButton = { TextButton({ importText = null }) { Text("Cancelar") } }
        )
    }
}

// Botão que abre um menu com as opções; a escolhida é passada a onSelect.
@Composable
private fun <T> Choice(label: String, options: List<Pair<T, String>>, onSelect: (T) -> Unit) {
    // Each Choice call remembers its own flag, so the generation and type menus open
    // independently.
    var expanded by remember { mutableStateOf(false) }
    TextButton({ expanded = true }) { Text(label) }
    DropdownMenu(expanded, { expanded = false }) {
        // Picking an item sends its value, null for the "all" option, then closes the menu;
        // dismissing closes it without calling onSelect.
        options.forEach { (value, text) ->
            DropdownMenuItem({ Text(text) }, { onSelect(value); expanded = false })
        }
    }
}
