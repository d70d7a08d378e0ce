/*
 * Loads Pokédex entries from a downloaded local file, or from the bundled asset when there is
 * none, and publishes them through a state flow. Construction starts the first load on a
 * background coroutine, so collectors see an empty list until parsing finishes. Reload repeats
 * that load. The download writes to a temporary file and renames it over the local copy, which the
 * next reload reads.
 */
package com.example.pokemongotracker.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class DefaultDataRepository(private val context: Context) : DataRepository {

    /**
     * Unknown keys are skipped, and invalid values for fields that have defaults fall back to
     * those defaults.
     */
    private val jsonParser = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    private val _pokemonList = MutableStateFlow<List<PokemonEntry>>(emptyList())
    override val pokemonList: Flow<List<PokemonEntry>> = _pokemonList

    init {
        loadList()
    }

    private fun loadList() {
        // Each call launches in a fresh scope, so overlapping reloads run concurrently and the
        // last to finish sets the list.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val localFile = File(context.filesDir, "pokedex.json")

                // A downloaded update takes precedence over the bundled asset
                val jsonString = if (localFile.exists()) {
                    localFile.readText()
                } else {
                    context.assets.open("pokedex.json").bufferedReader().use { it.readText() }
                }

                val list: List<PokemonEntry> =
                    jsonParser.decodeFromString(ListSerializer(PokemonEntry.serializer()), jsonString)

                // Entries with dexNr of zero or less are dropped, and the rest are sorted by dexNr
                // and then formId, so forms of one species sit together.
                _pokemonList.value = list
                    .filter { it.dexNr > 0 }
                    .sortedWith(compareBy({ it.dexNr }, { it.formId }))

            } catch (e: Exception) {
                // On any read or parse failure the flow keeps its previous list.
                e.printStackTrace()
            }
        }
    }

    override fun reload() {
        loadList()
    }

    override suspend fun downloadPokedexUpdate(): Boolean = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(System.getProperty("pokedex.url", "https://pokemon-go-api.github.io/pokemon-go-api/api/pokedex.json"))
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"

            // Any status other than 200, including a redirect, returns false and leaves the
            // existing local file untouched.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext false

            val tempFile = File(context.filesDir, "pokedex.json.tmp")
            connection.inputStream.use { input ->
                tempFile.outputStream().use { output -> input.copyTo(output) }
            }

            val targetFile = File(context.filesDir, "pokedex.json")
            // Writing to a separate file first means a failed copy never replaces the current
            // local file.
            val renamed = tempFile.renameTo(targetFile)

            if (renamed) {
                return@withContext true
            } else {
                tempFile.delete()
                return@withContext false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext false
        } finally {
            // Closes the response or error stream along with the socket.
            connection?.disconnect()
        }
    }
}
