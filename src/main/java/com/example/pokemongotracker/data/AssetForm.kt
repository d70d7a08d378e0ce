/*
 * Serializable optional image and shiny image of one form; missing fields decode as null.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class AssetForm(
    val image: String? = null,
    val shinyImage: String? = null
)
