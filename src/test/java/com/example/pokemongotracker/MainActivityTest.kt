/*
 * Robolectric UI tests that launch the real MainActivity and drive it by visible text through
 * Compose semantics: the bundled list, search, filters, persistence across relaunch, generation
 * marking, export and import, and sync. The sync tests set the pokedex.url system property to a
 * loopback server, then read the result from ShadowToast and from pokedex.json in filesDir. The
 * helpers poll for text for up to five seconds, since the list loads asynchronously.
 */
package com.example.pokemongotracker

import android.os.Looper
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.PokedexServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule, because each test launches and closes the Activity itself through
     * ActivityScenario.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Returns the scenario only after the given entry is on screen, so later steps find a loaded
     * list.
     */
    private fun launch(first: String = "Bulbasaur") = ActivityScenario.launch(MainActivity::class.java).also { waitFor(first) }

    private fun waitFor(text: String) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun lacks(text: String) = rule.onNodeWithText(text).assertDoesNotExist()
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * The chosen text can also be the current button label, for example "Todas as gerações", so
     * onLast picks the menu item.
     */
    private fun choose(menu: String, item: String) { click(menu); rule.onAllNodesWithText(item).onLast().performClick() }
    /**
     * Replacement rather than input, so each search overwrites the previous one instead of
     * appending.
     */
    private fun search(text: String) = rule.onNodeWithText("Buscar por nome ou número").performTextReplacement(text)

    @Test
    fun bundledListShowsWithProgress() {
        launch()
        shows("0 / 10")
        shows("#1")
        shows("Veneno")
    }

    @Test
    fun searchMatchesNameOrExactNumber() {
        launch()
        search("pika")
        shows("Pikachu"); lacks("Bulbasaur")
        search("25")
        shows("Pikachu"); lacks("Charmander")
        // A number must match exactly: "25" finds Pikachu, but "2" does not.
        search("2")
        lacks("Pikachu")
    }

    @Test
    fun statusGenerationAndTypeFiltersNarrowTheList() {
        launch()
        // Tapping the row text toggles Bulbasaur caught, which the status filters then split on.
        click("Bulbasaur")
        click("Capturados")
        shows("Bulbasaur"); lacks("Charmander")
        click("Faltando")
        shows("Charmander"); lacks("Bulbasaur")
        click("Todos")
        choose("Todas as gerações", "Geração 2")
        shows("Chikorita"); lacks("Charmander")
        // The generation filter is reset first; otherwise the type filter would apply within
        // generation 2 only.
        choose("Geração 2", "Todas as gerações")
        choose("Todos os tipos", "Fogo")
        shows("Charmander"); shows("Cyndaquil"); lacks("Squirtle")
    }

    @Test
    fun caughtSurvivesARestartButUnreleasedCannotBeCaught() {
        // The scenario is kept so it can be closed, and the second launch must read the caught ids
        // back from storage.
        val first = launch()
        click("Bulbasaur")
        shows("1 / 10")
        search("493")
        click("Arceus")
        // Still off after the click, since an unreleased entry cannot be caught.
        rule.onNodeWithText("Arceus").assertIsOff()
        first.close()
        launch()
        shows("1 / 10")
        rule.onNodeWithText("Bulbasaur").assertIsOn()
    }

    @Test
    fun generationIsMarkedAndUnmarkedWhole() {
        launch()
        choose("Todas as gerações", "Geração 1")
        click("Marcar geração")
        // Four of the ten bundled entries are expected to be generation 1.
        shows("4 / 10")
        click("Desmarcar geração")
        shows("0 / 10")
    }

    @Test
    fun exportShowsCaughtIdsAndImportReplacesThem() {
        launch()
        click("Bulbasaur"); click("Squirtle")
        click("Exportar")
        shows("BULBASAUR,SQUIRTLE")
        click("Copiar")
        click("Importar")
        // The space after the comma must be tolerated by the import.
        rule.onNodeWithText("IDs separados por vírgula").performTextInput("PIKACHU, MUDKIP")
        click("Confirmar")
        shows("2 / 10")
        // Import replaces rather than merges, so Bulbasaur is no longer caught.
        rule.onNodeWithText("Bulbasaur").assertIsOff()
        rule.onNodeWithText("Pikachu").assertIsOn()
        click("Importar")
        click("Confirmar")
        // Confirming the blank field clears every caught id.
        shows("0 / 10")
    }

    private val served = """[{"id":"EEVEE","formId":"EEVEE","dexNr":133,"generation":1,"names":{"english":"Eevee"},
        "primaryType":{"type":"POKEMON_TYPE_NORMAL"},"assets":{"image":"x"}}]"""
    /**
     * The app's downloaded list, which the repository prefers over the bundled asset.
     */
    private val localFile = File(RuntimeEnvironment.getApplication().filesDir, "pokedex.json")

    private fun sync(url: String, expectedToast: String) {
        System.setProperty("pokedex.url", url)
        rule.onNodeWithContentDescription("Sincronizar").performClick()
        // The download resumes on the main looper, which Robolectric runs only when asked.
        rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun syncReplacesTheListWithTheServedOne() {
        // PokedexServer with port 0 binds any free port, and url() reports the one chosen.
        val folder = Files.createTempDirectory("served").toFile()
        File(folder, "pokedex.json").writeText(served)
        launch()
        PokedexServer(folder, 0).use { sync(it.url() + "pokedex.json", "Pokédex atualizada") }
        // The downloaded bytes must be saved verbatim.
        assertEquals(served, localFile.readText())
        waitFor("Eevee")
        shows("0 / 1"); lacks("Bulbasaur")
    }

    @Test
    fun failedSyncKeepsTheListAndTheEarlierFileAndClosesItsConnection() {
        // Preloading the file makes the app start on the one-entry Eevee list.
        localFile.writeText(served)
        launch("Eevee")
        var closed = false
        // Port 0 picks any free port; backlog 1 is enough for the single connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val reply = thread {
                server.accept().use {
                    // A hand-written 404 with a short body, so the app sees a failed download.
                    it.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nNot found".toByteArray())
                    it.soTimeout = 5000
                    // readBytes returns only at end of stream, so reaching the next line proves
                    // the app closed its connection; after five seconds without it, the read
                    // throws and closed stays false.
                    it.getInputStream().readBytes()
                    closed = true
                }
            }
            sync("http://127.0.0.1:${server.localPort}/pokedex.json", "Falha ao atualizar a Pokédex")
            // Joining makes the thread's write to closed visible before it is asserted.
            reply.join()
        }
        assertTrue(closed)
        // A failed download must leave the earlier file untouched.
        assertEquals(served, localFile.readText())
        shows("Eevee")
    }
}
