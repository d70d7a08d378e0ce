/*
 * Serializable type with no properties, so it encodes as an empty JSON object.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
class PokemonStats
