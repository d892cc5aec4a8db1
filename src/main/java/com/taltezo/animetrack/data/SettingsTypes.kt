package com.taltezo.animetrack.data

/** Main navigation drawn as a floating capsule or as a plain bottom bar. */
enum class NavigationStyle { CAPSULE, BOTTOM }

/** Where the add button sits: floating at the bottom right, or as an action in the top bar. */
enum class FabLocation { BOTTOM_RIGHT, TOP_BAR }

/** What each navigation item shows. */
enum class NavigationLabelMode { ICON_AND_TEXT, ICON_ONLY, TEXT_ONLY }

/** The app's font: the system font, the bundled MiSans, or a font file the user imported. */
enum class FontFamilyType { SYSTEM, MISANS, CUSTOM }

/** The app's language; [tag] is the locale tag, empty to follow the system. */
enum class AppLanguage(val tag: String) { SYSTEM(""), CHINESE("zh"), ENGLISH("en") }

/** Whether ratings come from the source site or are set by hand. */
enum class RatingStandard { SOURCE, MANUAL }
