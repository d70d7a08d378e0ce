/*
 * Material 3 typography with every text style left at the library defaults.
 */
package com.example.pokemongotracker.theme

import androidx.compose.material3.Typography

val Typography = Typography()
