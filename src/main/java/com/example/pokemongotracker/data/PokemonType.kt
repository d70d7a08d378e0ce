/*
 * Serializable wrapper of one raw type key, such as POKEMON_TYPE_FIRE, read by
 * PokemonTypeEnum.fromKey.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PokemonType(val type: String)
