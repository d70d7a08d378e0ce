/*
 * Robolectric tests of the data rules: where the repository loads from and how it sorts, how
 * release status is decided, how type keys parse, and how caught ids are stored and replaced.
 */
package com.example.pokemongotracker.data

import com.example.pokemongotracker.theme.PokemonTypeEnum
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val localFile = File(context.filesDir, "pokedex.json")

    /**
     * Waits for the first emission whose formIds equal expected in order, so sorting is checked
     * too; fails with a timeout after five seconds.
     */
    private fun DataRepository.awaitIds(expected: List<String>) = runBlocking {
        withTimeout(5000) { pokemonList.first { list -> list.map { it.formId } == expected } }
    }

    /**
     * assets is spliced just before assetForms, so a non-empty value must end with a comma.
     */
    private fun entry(formId: String, dexNr: Int = 1, assets: String = "", forms: String = "[]") =
        """{"id":"$formId","formId":"$formId","dexNr":$dexNr,"generation":1,"names":{"english":"$formId"},
            "primaryType":{"type":"POKEMON_TYPE_FIRE"},$assets"assetForms":$forms}"""

    private fun decode(json: String) = kotlinx.serialization.json.Json.decodeFromString(PokemonEntry.serializer(), json)

    @Test
    fun repositoryLoadsTheAssetThenPrefersAFilteredSortedLocalFileAndKeepsItOnBadInput() {
        val repository = DefaultDataRepository(context)
        runBlocking { withTimeout(5000) { repository.pokemonList.first { it.isNotEmpty() } } }
            .let { assertEquals(listOf("BULBASAUR", "FLAMIGO"), listOf(it.first().formId, it.last().formId)) }

        // Entry ZERO has dexNr 0 and is expected to be dropped; the tie at 5 must come out A
        // before B, although B is written first.
        localFile.writeText("[${entry("B", 5)},${entry("ZERO", 0)},${entry("A", 5)},${entry("C", 2)}]")
        repository.reload()
        repository.awaitIds(listOf("C", "A", "B"))

        localFile.writeText("not json")
        repository.reload()
        // Gives the failing reload time to run before checking that the earlier list is kept.
        Thread.sleep(500)
        repository.awaitIds(listOf("C", "A", "B"))
    }

    @Test
    fun releaseOverridesWinOverArtworkAndArtworkInAnyFormCounts() {
        val art = """"assets":{"image":"x"},"""
        // ARCEUS stays unreleased despite artwork, and FLAMIGO below is released without any:
        // these overrides beat the artwork rule.
        assertFalse(decode(entry("ARCEUS", assets = art)).isReleased)
        assertTrue(decode(entry("FLAMIGO")).isReleased)
        assertTrue(decode(entry("X", assets = art)).isReleased)
        // A shiny image in any form is enough to count as released.
        assertTrue(decode(entry("X", forms = """[{"shinyImage":"s"}]""")).isReleased)
        val bare = decode(entry("X", 7))
        assertFalse(bare.isReleased)
        // Without artwork, both display URLs fall back to fallbackImageUrl.
        assertEquals(bare.fallbackImageUrl, bare.displayImageUrl)
        assertEquals(bare.fallbackImageUrl, bare.displayShinyImageUrl)
    }

    @Test
    fun typeKeysLoseTheirPrefixIgnoreCaseAndFallBackToNormal() {
        assertEquals(PokemonTypeEnum.FIRE, PokemonTypeEnum.fromKey("POKEMON_TYPE_FIRE"))
        assertEquals(PokemonTypeEnum.WATER, PokemonTypeEnum.fromKey("water"))
        // An unknown type falls back to NORMAL.
        assertEquals(PokemonTypeEnum.NORMAL, PokemonTypeEnum.fromKey("POKEMON_TYPE_SOUND"))
    }

    @Test
    fun storageImportReplacesAllAndFalseIdsAreLeftOut() {
        val storage = PokedexStorage(context)
        storage.setCaught("OLD", true)
        // Import drops OLD, and setting B to false removes it instead of storing false.
        storage.importCaughtIds(listOf("A", "B"))
        storage.setCaught("B", false)
        assertEquals(setOf("A"), storage.getAllCaughtIds())
    }
}
