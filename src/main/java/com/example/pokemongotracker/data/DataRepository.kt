/*
 * Source of the Pokémon list as a Flow, with a reload and a download that reports success.
 */
package com.example.pokemongotracker.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    val pokemonList: Flow<List<PokemonEntry>>

    fun reload()

    suspend fun downloadPokedexUpdate(): Boolean
}
