package com.lorratec.gatherapp.testing

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.local.AppDatabase
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.data.repository.SurveyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.StubBackend

/** Starts the replacement backend, points the app at it and clears what an earlier test stored. */
fun startBackend(): StubBackend {
    val backend = StubBackend().start()
    NetworkClient.updateBaseUrl(backend.url)
    NetworkClient.authToken = null
    val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    // FileProvider keeps the roots it resolved in a static cache; each test has other folders.
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    runBlocking(Dispatchers.IO) {
        AppDatabase.getDatabase(context).clearAllTables()
        AuthPreferenceManager.getInstance(context).clearUserSession()
        RegionPreferenceManager.getInstance(context).saveRegion(RegionPreferenceManager.PRESETS[0])
    }
    return backend
}

/** The repository as LorratecApplication builds it. */
fun appRepository() = SurveyRepository(AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()))

/** Runs the main looper until [done] holds (work of view models resumes there), for at most 15 s. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not reached in time" }
        Thread.sleep(10)
    }
}
