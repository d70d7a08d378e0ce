/*
 * Models one serializable Pokémon entry and derives its release status and artwork URLs from
 * optional assets. Release checks consult the companion override sets first, then any artwork;
 * image getters prefer top-level assets, then the first asset form with that image, then a
 * dex-number fallback.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PokemonEntry(
    val id: String,
    val formId: String,
    val dexNr: Int,
    val generation: Int,
    val names: PokemonNames,
    val stats: PokemonStats? = null,
    val primaryType: PokemonType,
    val secondaryType: PokemonType? = null,
    val pokemonClass: String? = null,
    val assets: PokemonAssets? = null,
    val assetForms: List<AssetForm> = emptyList(),
    val evolutions: List<PokemonEvolution> = emptyList()
) {
    // Explicit overrides take precedence over the asset-based release check
    val isReleased: Boolean
        get() {
            // Ids are uppercased before lookup, and unreleased wins when an id appears in both
            // sets.
            if (UNRELEASED_OVERRIDES.contains(id.uppercase()) || UNRELEASED_OVERRIDES.contains(formId.uppercase())) return false
            if (RELEASED_OVERRIDES.contains(id.uppercase()) || RELEASED_OVERRIDES.contains(formId.uppercase())) return true
            
            // Any available artwork counts as released
            if (assets?.image != null || assets?.shinyImage != null) return true
            // Forms are scanned only when top-level assets carry no artwork.
            if (assetForms.any { it.image != null || it.shinyImage != null }) return true
            
            // Reached when there are no overrides and no artwork, e.g. null assets and empty
            // assetForms.
            return false 
        }

    val imageUrl: String?
        get() = assets?.image ?: assetForms.find { it.image != null }?.image

    /**
     * Searched independently, so the shiny image may come from a different form than imageUrl.
     */
    val shinyImageUrl: String?
        get() = assets?.shinyImage ?: assetForms.find { it.shinyImage != null }?.shinyImage

    val fallbackImageUrl: String
        get() = "https://raw.githubusercontent.com/PokeAPI/sprites/master/sprites/pokemon/other/official-artwork/$dexNr.png"

    val displayImageUrl: String
        get() = imageUrl ?: fallbackImageUrl

    /**
     * The fallback is the same non-shiny artwork used for the normal image.
     */
    val displayShinyImageUrl: String
        get() = shinyImageUrl ?: fallbackImageUrl

    companion object {
        val RELEASED_OVERRIDES = setOf(
            "FLAMIGO", "ENAMORUS", "ENAMORUS_THERIAN", 
            "BLIPBUG", "DOTTLER", "ORBEETLE", "MIMIKYU", "SILICOBRA", 
            "SANDACONDA", "ORTHWORM", "FLITTLE", "ESPATHRA", "ZERAORA",
            "SQUAWKABILLY", "CRAMORANT", "ARROKUDA", "BARRASKEWDA"
        )

        val UNRELEASED_OVERRIDES = setOf("ARCEUS")
    }
}
