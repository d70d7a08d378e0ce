/*
 * Keeps each form's caught status as a boolean in private shared preferences, keyed by form ID.
 */
package com.example.pokemongotracker.data

import android.content.Context
import android.content.SharedPreferences

class PokedexStorage(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("pokedex_prefs", Context.MODE_PRIVATE)

    fun isCaught(formId: String): Boolean = prefs.getBoolean(formId, false)

    fun setCaught(formId: String, caught: Boolean) {
        // apply updates the in-memory values before it writes to disk.
        prefs.edit().putBoolean(formId, caught).apply()
    }

    fun toggleCaught(formId: String): Boolean {
        val newStatus = !isCaught(formId)
        setCaught(formId, newStatus)
        return newStatus
    }

    fun getCaughtCount(allPokemon: List<PokemonEntry>): Int {
        return allPokemon.count { isCaught(it.formId) }
    }

    fun getAllCaughtIds(): Set<String> {
        // IDs whose stored value is false are left out.
        return prefs.all.filterValues { it == true }.keys
    }

    fun importCaughtIds(ids: List<String>) {
        val editor = prefs.edit()
        // Removing every existing key first makes an import replace the stored set instead of
        // merging with it.
        prefs.all.keys.forEach { editor.remove(it) }
        ids.forEach { editor.putBoolean(it, true) }
        editor.apply()
    }
}
