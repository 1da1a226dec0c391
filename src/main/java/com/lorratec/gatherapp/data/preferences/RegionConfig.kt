/*
 * Holds region-specific labels with defaults for one region, and builds display strings from them.
 * formatPlaceOfRegistration assembles a comma-separated place from optional parts, and
 * getKebeleList splits the suggestion string into a list.
 */
package com.lorratec.gatherapp.data.preferences

data class RegionConfig(
    val regionName: String = "Dire Dawa",
    val country: String = "Ethiopia",
    val agencyName: String = "Dire Dawa CRVS Agency",
    val proclamation: String = "Proclamation No. 1370/2024",
    val trainingLabel: String = "CRVS Registrar Training",
    val defaultWereda: String = "Wereda 01",
    val defaultKebele: String = "Kebele 01",
    val kebeleSuggestions: String = "Kebele 01, Kebele 02, Kebele 03, Kebele 04, Sabian, Genda Kore, Melka"
) {
    val agencyNameUpper: String get() = agencyName.uppercase()
    /**
     * If regionName is blank, only the country is used: regionName "" gives "Ethiopia".
     */
    val place: String get() = if (regionName.isNotBlank()) "$regionName, $country" else country
    val regionCrvs: String get() = if (regionName.isNotBlank()) "$regionName CRVS" else "CRVS Agency"
    
    fun formatPlaceOfRegistration(
        kebele: String? = null,
        wereda: String? = null,
        regOrCity: String? = null,
        ctry: String? = null
    ): String {
        val parts = mutableListOf<String>()
        // A null argument takes the configured default, but a blank argument is kept and then
        // skipped, so passing "" for kebele leaves it out instead of using defaultKebele.
        val k = (kebele ?: defaultKebele).trim()
        val w = (wereda ?: defaultWereda).trim()
        val r = (regOrCity ?: regionName).trim()
        val c = (ctry ?: country).trim()
        
        if (k.isNotBlank()) parts.add(k)
        if (w.isNotBlank()) parts.add(w)
        if (r.isNotBlank()) parts.add(r)
        if (c.isNotBlank()) parts.add(c)
        
        // With all-null arguments and the defaults, the result is "Kebele 01, Wereda 01, Dire
        // Dawa, Ethiopia". place is returned only when every part ends up blank.
        return if (parts.isNotEmpty()) parts.joinToString(", ") else place
    }
    
    fun getKebeleList(): List<String> {
        // "A, , B " becomes ["A", "B"].
        return kebeleSuggestions.split(",").map { it.trim() }.filter { it.isNotBlank() }
    }
}
