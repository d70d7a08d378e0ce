/*
 * Models the main screen as exactly one of three states: loading, a loaded list with catch counts,
 * or a failure carrying its cause.
 */
package com.example.pokemongotracker.ui.main

import com.example.pokemongotracker.data.PokemonEntry

sealed interface MainScreenUiState {
    object Loading : MainScreenUiState
    data class Success(
        val pokemonList: List<PokemonEntry>,
        val totalCount: Int,
        val caughtCount: Int,
        val progress: Float,
        val caughtIds: Set<String>
    ) : MainScreenUiState
    data class Error(val exception: Throwable) : MainScreenUiState
}
