/*
 * Maps each Pokémon type to a lookup key, a Portuguese display name and a color; fromKey turns a
 * raw type string into the matching entry, so callers get both label and color from one lookup.
 */
package com.example.pokemongotracker.theme

import androidx.compose.ui.graphics.Color

// Cada tipo de Pokémon com sua chave, nome exibido e cor associada.
enum class PokemonTypeEnum(
    val key: String,
    val displayName: String,
    val color: Color
) {
    /**
     * Color literals are 0xAARRGGBB, so the leading FF makes every type color fully opaque.
     */
    NORMAL("NORMAL", "Normal", Color(0xFFA8A77A)),
    FIRE("FIRE", "Fogo", Color(0xFFEE8130)),
    WATER("WATER", "Água", Color(0xFF6390F0)),
    ELECTRIC("ELECTRIC", "Elétrico", Color(0xFFF7D02C)),
    GRASS("GRASS", "Grama", Color(0xFF7AC74C)),
    ICE("ICE", "Gelo", Color(0xFF96D9D6)),
    FIGHTING("FIGHTING", "Luta", Color(0xFFC22E28)),
    POISON("POISON", "Veneno", Color(0xFFA33EA1)),
    GROUND("GROUND", "Terra", Color(0xFFE2BF65)),
    FLYING("FLYING", "Voador", Color(0xFFA98FF3)),
    PSYCHIC("PSYCHIC", "Psíquico", Color(0xFFF95587)),
    BUG("BUG", "Inseto", Color(0xFFA6B91A)),
    ROCK("ROCK", "Pedra", Color(0xFFB6A136)),
    GHOST("GHOST", "Fantasma", Color(0xFF735797)),
    DRAGON("DRAGON", "Dragão", Color(0xFF6F35FC)),
    DARK("DARK", "Sombrio", Color(0xFF705746)),
    STEEL("STEEL", "Aço", Color(0xFFB7B7CE)),
    FAIRY("FAIRY", "Fada", Color(0xFFD685AD));

    companion object {
        // Converte uma chave de tipo (ex.: "POKEMON_TYPE_FIRE") no tipo correspondente
        fun fromKey(typeKey: String): PokemonTypeEnum {
            // The prefix is removed before uppercasing, so "POKEMON_TYPE_FIRE" and "fire" both
            // give "FIRE", but "pokemon_type_fire" keeps its prefix, matches nothing and falls
            // back to NORMAL.
            val cleanKey = typeKey.replace("POKEMON_TYPE_", "").uppercase()

            // Chaves desconhecidas caem em NORMAL
            return entries.find { it.key == cleanKey } ?: NORMAL
        }
    }
}
