/*
 * Defines three fixed choices as an enum: ALL, CAUGHT and MISSING.
 */
package com.example.pokemongotracker.ui.main

enum class StatusFilter { ALL, CAUGHT, MISSING }
