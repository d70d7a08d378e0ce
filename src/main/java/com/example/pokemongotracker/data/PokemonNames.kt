/*
 * Serializable holder of a Pokémon's English name, which the list rows display.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PokemonNames(val english: String)
