package com.example.pokemongotracker.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

/**
 * Tema do aplicativo (Material Design 3).
 *
 * Em aparelhos com Android 12+ usa as Cores Dinâmicas do sistema; caso contrário,
 * usa os esquemas de cores fixos definidos neste arquivo.
 *
 * @param darkTheme Define se o tema escuro está ativo.
 * @param dynamicColor Define se usamos cores extraídas do wallpaper do sistema.
 * @param content O conteúdo que será envelopado pelo tema (e que ganha acesso aos valores injetados via MaterialTheme).
 */
@Composable
fun PokemonGoTrackerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {

    // Estratégia de branching de esquemas:
    // 1. Verificamos se o dispositivo suporta Dynamic Color.
    // 2. Verificamos se o uso de Dynamic Color não foi desativado.
    // 3. Usamos 'dynamicDarkColorScheme'/'dynamicLightColorScheme' com LocalContext.current para extrair as cores.
    // Caso contrário, caímos para os esquemas definidos manualmente acima.
    val colorScheme = when {
        // Dynamic schemes exist only from API 31 (S), so this check must stay ahead of their
        // calls. Being the first branch, it overrides the fixed schemes whenever it applies.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {

            // The context is read only in this branch because only the dynamic schemes need it to
            // pull the system colors.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // Reached when dynamicColor is false or the device is below API 31.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // O MaterialTheme disponibiliza o esquema de cores e a tipografia via 'CompositionLocal',
    // permitindo acessar, por exemplo, MaterialTheme.colorScheme.primary em qualquer Composable.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
