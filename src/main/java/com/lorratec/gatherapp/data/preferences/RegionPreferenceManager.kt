/*
 * Persists the selected regional configuration in the shared "settings" Preferences DataStore and
 * exposes it as a Flow. Callers get one process-wide manager through getInstance. They read
 * regionConfigFlow to observe the saved region and call saveRegion, usually with an entry from
 * PRESETS, to replace it. Each RegionConfig field maps to its own string key, and reading and
 * writing use the same eight keys. When nothing has been saved yet, the flow yields values
 * identical to the Dire Dawa preset.
 */
package com.lorratec.gatherapp.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Reads and writes go through context.dataStore, the extension declared in
 * ThemePreferenceManager.kt, so this class and the theme manager share one settings file.
 */
class RegionPreferenceManager(private val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: RegionPreferenceManager? = null

        fun getInstance(context: Context): RegionPreferenceManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RegionPreferenceManager(context.applicationContext).also { INSTANCE = it }
            }
        }

        /**
         * These key names are the identifiers stored in the settings file. Renaming one makes
         * previously saved values unreadable, and the flow then falls back to the default for that
         * field. They must also not collide with keys used by other code sharing this DataStore,
         * such as is_dark_mode.
         */
        private val KEY_REGION = stringPreferencesKey("region_name")
        private val KEY_COUNTRY = stringPreferencesKey("region_country")
        private val KEY_AGENCY = stringPreferencesKey("region_agency")
        private val KEY_PROC = stringPreferencesKey("region_proclamation")
        private val KEY_TRAINING = stringPreferencesKey("region_training_label")
        private val KEY_WEREDA = stringPreferencesKey("region_default_wereda")
        private val KEY_KEBELE = stringPreferencesKey("region_default_kebele")
        private val KEY_SUGGEST = stringPreferencesKey("region_kebele_suggestions")

        /**
         * Selectable region presets in display order. Every entry uses the same country,
         * proclamation and training label and differs only in region name, agency and location
         * defaults. Suggestions are kept as one comma-separated string per region, and saveRegion
         * stores that string unchanged.
         */
        val PRESETS = listOf(
            RegionConfig(
                regionName = "Dire Dawa",
                country = "Ethiopia",
                agencyName = "Dire Dawa CRVS Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Sabian Wereda",
                defaultKebele = "Kebele 02",
                kebeleSuggestions = "Kebele 01, Kebele 02, Kebele 03, Kebele 04, Sabian, Genda Kore, Melka"
            ),
            RegionConfig(
                regionName = "Addis Ababa",
                country = "Ethiopia",
                agencyName = "Addis Ababa CRVS Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Bole Subcity",
                defaultKebele = "Wereda 03",
                kebeleSuggestions = "Bole, Kirkos, Arada, Yeka, Lideta, Nifas Silk, Kolfe, Gullele, Akaki"
            ),
            RegionConfig(
                regionName = "Oromia",
                country = "Ethiopia",
                agencyName = "Oromia CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Adama Wereda",
                defaultKebele = "Ganda 01",
                kebeleSuggestions = "Ganda 01, Ganda 02, Adama, Bishoftu, Jimma, Shashemene, Ambo, Nekemte"
            ),
            RegionConfig(
                regionName = "Amhara",
                country = "Ethiopia",
                agencyName = "Amhara CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Bahir Dar Wereda",
                defaultKebele = "Kebele 01",
                kebeleSuggestions = "Kebele 01, Kebele 02, Bahir Dar, Gondar, Dessie, Debre Birhan, Woldiya"
            ),
            RegionConfig(
                regionName = "Tigray",
                country = "Ethiopia",
                agencyName = "Tigray CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Mekelle Wereda",
                defaultKebele = "Hawelti",
                kebeleSuggestions = "Hawelti, Kedamay Weyane, Ayder, Hadnet, Semien, Quiha, Axum, Adigrat"
            ),
            RegionConfig(
                regionName = "Sidama",
                country = "Ethiopia",
                agencyName = "Sidama CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Hawassa Wereda",
                defaultKebele = "Tabor",
                kebeleSuggestions = "Tabor, Menahariya, Misrak, Hayk Dar, Bahil Adarash, Mehal Ketema"
            ),
            RegionConfig(
                regionName = "Somali",
                country = "Ethiopia",
                agencyName = "Somali CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Jigjiga Wereda",
                defaultKebele = "Kebele 01",
                kebeleSuggestions = "Kebele 01, Kebele 02, Kebele 03, Kebele 04, Kebele 05, Kebele 06"
            ),
            RegionConfig(
                regionName = "Harari",
                country = "Ethiopia",
                agencyName = "Harari CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Harar Wereda",
                defaultKebele = "Abadir",
                kebeleSuggestions = "Abadir, Amir Nur, Shenkor, Jin'Eala, Sofi, Erer, Dire Teyara"
            ),
            RegionConfig(
                regionName = "Afar",
                country = "Ethiopia",
                agencyName = "Afar CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Semera Wereda",
                defaultKebele = "Kebele 01",
                kebeleSuggestions = "Semera, Asaita, Dubti, Awash 7 Kilo, Logiya, Mille"
            ),
            RegionConfig(
                regionName = "Benishangul-Gumuz",
                country = "Ethiopia",
                agencyName = "Benishangul-Gumuz CRVS Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Assosa Wereda",
                defaultKebele = "Assosa 01",
                kebeleSuggestions = "Assosa 01, Assosa 02, Assosa 03, Bambasi, Kurmuk, Menge"
            ),
            RegionConfig(
                regionName = "Gambela",
                country = "Ethiopia",
                agencyName = "Gambela CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Gambela Wereda",
                defaultKebele = "Kebele 01",
                kebeleSuggestions = "Kebele 01, Kebele 02, Kebele 03, Kebele 04, Kebele 05"
            ),
            RegionConfig(
                regionName = "SNNPR",
                country = "Ethiopia",
                agencyName = "SNNPR CRVS Regional Agency",
                proclamation = "Proclamation No. 1370/2024",
                trainingLabel = "CRVS Registrar Training",
                defaultWereda = "Wolaita Wereda",
                defaultKebele = "Kebele 01",
                kebeleSuggestions = "Kebele 01, Kebele 02, Wolaita Sodo, Arba Minch, Hosanna, Dilla, Butajira"
            )
        )
    }

    /**
     * Maps every snapshot of the DataStore to a RegionConfig, falling back field by field, so a
     * store missing only some keys yields a mix of saved and default values. Because the DataStore
     * is shared, a change to any key, for example toggling dark mode, also triggers a new emission
     * here with equal region values.
     */
    val regionConfigFlow: Flow<RegionConfig> = context.dataStore.data
        .map { preferences ->
            RegionConfig(
                regionName = preferences[KEY_REGION] ?: "Dire Dawa",
                country = preferences[KEY_COUNTRY] ?: "Ethiopia",
                agencyName = preferences[KEY_AGENCY] ?: "Dire Dawa CRVS Agency",
                proclamation = preferences[KEY_PROC] ?: "Proclamation No. 1370/2024",
                trainingLabel = preferences[KEY_TRAINING] ?: "CRVS Registrar Training",
                defaultWereda = preferences[KEY_WEREDA] ?: "Sabian Wereda",
                defaultKebele = preferences[KEY_KEBELE] ?: "Kebele 02",
                kebeleSuggestions = preferences[KEY_SUGGEST] ?: "Kebele 01, Kebele 02, Kebele 03, Kebele 04, Sabian, Genda Kore, Melka"
            )
        }

    /**
     * Writes all eight fields in one edit transaction, so collectors of regionConfigFlow see
     * either the old or the new region as a whole, never a partially updated one. The call
     * suspends until the change is persisted, and an I/O failure surfaces as an exception from
     * this call.
     */
    suspend fun saveRegion(config: RegionConfig) {
        context.dataStore.edit { preferences ->
            preferences[KEY_REGION] = config.regionName
            preferences[KEY_COUNTRY] = config.country
            preferences[KEY_AGENCY] = config.agencyName
            preferences[KEY_PROC] = config.proclamation
            preferences[KEY_TRAINING] = config.trainingLabel
            preferences[KEY_WEREDA] = config.defaultWereda
            preferences[KEY_KEBELE] = config.defaultKebele
            // Every key is overwritten, including the suggestions string, so saving a preset fully
            // replaces the previous region instead of merging with it.
            preferences[KEY_SUGGEST] = config.kebeleSuggestions
        }
    }
}
