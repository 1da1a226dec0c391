package com.lorratec.gatherapp.ui.screens.analytics

// Default per-item lambda for the dashboard's lazy lists: always yields null.
internal val itemsDefaultNullLambda: (Any?) -> Nothing? = { null }
