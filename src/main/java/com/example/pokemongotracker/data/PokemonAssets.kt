/*
 * Holds optional image strings for a Pokémon's normal and shiny appearance.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PokemonAssets(
    val image: String? = null,
    val shinyImage: String? = null
)
