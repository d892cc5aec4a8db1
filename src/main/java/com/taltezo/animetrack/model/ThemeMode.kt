package com.taltezo.animetrack.model

/** Light, dark, or following the system setting. */
enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK,
}
