/*
 * Drives the main Pokédex list screen by turning four filter values and a set of caught form IDs,
 * all held in state flows, together with the repository's Pokémon list, into a single UI state.
 * The caught set is rebuilt from storage whenever the repository list emits. After that, toggling,
 * marking a generation and importing change it in memory as well as in storage. Sync downloads an
 * update, reloads the repository only on success and reports the result through a callback.
 */
package com.example.pokemongotracker.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.pokemongotracker.data.DataRepository
import com.example.pokemongotracker.data.PokedexStorage
import com.example.pokemongotracker.data.PokemonEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainScreenViewModel(
    private val repository: DataRepository,
    private val storage: PokedexStorage
) : ViewModel() {

    // Filters State
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    private val _statusFilter = MutableStateFlow(StatusFilter.ALL)
    val statusFilter: StateFlow<StatusFilter> = _statusFilter

    private val _generationFilter = MutableStateFlow<Int?>(null)
    val generationFilter: StateFlow<Int?> = _generationFilter

    private val _typeFilter = MutableStateFlow<String?>(null)
    val typeFilter: StateFlow<String?> = _typeFilter

    // Caught State
    private val _caughtIds = MutableStateFlow<Set<String>>(emptySet())
    val caughtIds: StateFlow<Set<String>> = _caughtIds

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    init {
        // Load initial caught IDs from storage
        viewModelScope.launch {
            // Each emission rebuilds the caught set from storage, keeping only IDs present in the
            // emitted list, so any in-memory changes are replaced by what storage reports.
            repository.pokemonList.collect { list ->
                val caught = list.filter { storage.isCaught(it.formId) }.map { it.formId }.toSet()
                _caughtIds.value = caught
            }
        }
    }

    /**
     * The typed combine overloads stop at five flows, so the filters and list are first packed
     * into a FilterState and then combined with the caught IDs.
     */
    val uiState: StateFlow<MainScreenUiState> = combine(
        combine(
            repository.pokemonList,
            _searchQuery,
            _statusFilter,
            _generationFilter,
            _typeFilter
        ) { list, query, status, gen, type ->
            FilterState(list, query, status, gen, type)
        },
        _caughtIds
    ) { filterState, caught ->
        val list = filterState.pokemonList
        val query = filterState.query
        val status = filterState.status
        val gen = filterState.gen
        val type = filterState.type

        // An empty list is shown as Loading, so a list with no entries never reaches Success.
        if (list.isEmpty()) {
            MainScreenUiState.Loading
        } else {
            // An empty query matches every name, because contains("") is always true. A query of
            // "25" matches dex number 25 and any English name containing "25".
            val filtered = list.filter { pokemon ->
                val matchesSearch = pokemon.names.english.contains(query, ignoreCase = true) ||
                        pokemon.dexNr.toString() == query

                val matchesStatus = when (status) {
                    StatusFilter.ALL -> true
                    StatusFilter.CAUGHT -> caught.contains(pokemon.formId)
                    StatusFilter.MISSING -> !caught.contains(pokemon.formId)
                }

                val matchesGen = gen == null || pokemon.generation == gen

                // A null secondary type yields null here, which does not equal true, so only the
                // primary type can match.
                val matchesType = type == null ||
                        pokemon.primaryType.type.contains(type, ignoreCase = true) ||
                        pokemon.secondaryType?.type?.contains(type, ignoreCase = true) == true

                matchesSearch && matchesStatus && matchesGen && matchesType
            }

            // The counts come from the whole list, not the filtered one, so progress ignores
            // filters. For example, 3 caught out of 12 gives 0.25.
            val totalCount = list.size
            val caughtCount = list.count { caught.contains(it.formId) }
            val progress = if (totalCount > 0) caughtCount.toFloat() / totalCount else 0f

            MainScreenUiState.Success(
                pokemonList = filtered,
                totalCount = totalCount,
                caughtCount = caughtCount,
                progress = progress,
                caughtIds = caught
            )
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = MainScreenUiState.Loading
    )

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
    }

    fun onStatusFilterChanged(status: StatusFilter) {
        _statusFilter.value = status
    }

    fun onGenerationFilterChanged(gen: Int?) {
        _generationFilter.value = gen
    }

    fun onTypeFilterChanged(type: String?) {
        _typeFilter.value = type
    }

    /**
     * Unreleased entries cannot be toggled. The current state is read inside the coroutine,
     * storage is written, and then the flow is updated from a fresh copy of the set.
     */
    fun toggleCaught(pokemon: PokemonEntry) {
        if (!pokemon.isReleased) return

        viewModelScope.launch {
            val isCurrentlyCaught = _caughtIds.value.contains(pokemon.formId)
            storage.setCaught(pokemon.formId, !isCurrentlyCaught)

            val newCaught = _caughtIds.value.toMutableSet()
            if (isCurrentlyCaught) newCaught.remove(pokemon.formId) else newCaught.add(pokemon.formId)
            _caughtIds.value = newCaught
        }
    }

    /**
     * This works on a single snapshot of the list. It touches only released entries of that
     * generation and leaves caught IDs from other generations unchanged.
     */
    fun markGenerationAsCaught(gen: Int, caught: Boolean) {
        viewModelScope.launch {
            val list = repository.pokemonList.first()
            val genList = list.filter { it.generation == gen && it.isReleased }

            val newCaught = _caughtIds.value.toMutableSet()
            for (p in genList) {
                storage.setCaught(p.formId, caught)
                if (caught) newCaught.add(p.formId) else newCaught.remove(p.formId)
            }
            _caughtIds.value = newCaught
        }
    }

    fun exportData(): String {
        return _caughtIds.value.joinToString(",")
    }

    /**
     * The imported IDs replace the whole caught set. Entries are trimmed, blanks are dropped and
     * duplicates collapse, so " a, ,b,a" becomes {a, b}.
     */
    fun importData(csvData: String) {
        viewModelScope.launch {
            val ids = csvData.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            storage.importCaughtIds(ids)
            _caughtIds.value = ids.toSet()
        }
    }

    /**
     * The isSyncing flag stays true for the whole download and reload, and onComplete runs only
     * after it has been reset to false.
     */
    fun syncPokedex(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            _isSyncing.value = true
            val success = repository.downloadPokedexUpdate()
            if (success) {
                repository.reload()
            }
            _isSyncing.value = false
            onComplete(success)
        }
    }
}
