/*
 * Starts the app: a ViewModel factory builds MainScreenViewModel from a DefaultDataRepository and
 * a PokedexStorage, and the themed MainScreen becomes the whole content.
 */
package com.example.pokemongotracker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.pokemongotracker.data.DefaultDataRepository
import com.example.pokemongotracker.data.PokedexStorage
import com.example.pokemongotracker.theme.PokemonGoTrackerTheme
import com.example.pokemongotracker.ui.main.MainScreen
import com.example.pokemongotracker.ui.main.MainScreenViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both dependencies get applicationContext, since the ViewModel can outlive this Activity
        // across configuration changes.
        val factory = viewModelFactory {
            initializer {
                MainScreenViewModel(
                    DefaultDataRepository(applicationContext),
                    PokedexStorage(applicationContext)
                )
            }
        }
        // The initializer runs only when this Activity's ViewModelStore holds no instance yet.
        val viewModel = ViewModelProvider(this, factory)[MainScreenViewModel::class.java]
        setContent { PokemonGoTrackerTheme { MainScreen(viewModel) } }
    }
}
