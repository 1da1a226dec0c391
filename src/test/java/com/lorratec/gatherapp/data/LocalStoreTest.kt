/*
 * Checks local storage in two parts: the Room DAOs on a throwaway in-memory database, and the
 * preference managers read back through their flows. Each assertion pins one behaviour:
 * replacement on a repeated key, the order of queued and completed submissions, pending counts
 * after marking rows synced, and preference saves that overwrite or clear earlier values.
 */
package com.lorratec.gatherapp.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.local.AppDatabase
import com.lorratec.gatherapp.data.local.entity.CompletedSubmissionEntity
import com.lorratec.gatherapp.data.local.entity.LocalSurveyEntity
import com.lorratec.gatherapp.data.local.entity.PendingSubmissionEntity
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun daosStoreQueueAndMarkSynced() = runBlocking {
        // In-memory, so every run starts empty and nothing remains after close().
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        db.surveyDao().insertSurvey(LocalSurveyEntity(1, "S1", "am", "en", null, null, 24, 15, "{}"))
        // The same id 1 is inserted again; the read shows that the second row replaced the first
        // instead of the insert failing.
        db.surveyDao().insertSurvey(LocalSurveyEntity(1, "S1", "am", "en2", null, null, 24, 15, "{}"))
        assertEquals("en2", db.surveyDao().getSurveyById(1)!!.titleEn)
        assertNull(db.surveyDao().getSurveyById(2))

        val pending = db.pendingSubmissionDao()
        // insertSubmission returns the new row id, which is kept so this row can be marked synced
        // later.
        val first = pending.insertSubmission(PendingSubmissionEntity(surveyId = 1, participantCode = "A", testType = "PRE", payloadJson = "{}", timestamp = 2))
        pending.insertSubmission(PendingSubmissionEntity(surveyId = 1, participantCode = "B", testType = "POST", payloadJson = "{}", timestamp = 1))
        // B has the earlier timestamp (1 against 2), so unsynced rows come back oldest first
        // rather than in insert order.
        assertEquals(listOf("B", "A"), pending.getUnsyncedSubmissionsList().map { it.participantCode })
        assertEquals(2, pending.getPendingCountFlow().first())
        pending.markAsSynced(first)
        // Marking A synced drops the count from 2 to 1 and leaves only B in the unsynced flow.
        assertEquals(1, pending.getPendingCountFlow().first())
        assertEquals(listOf("B"), pending.getUnsyncedSubmissions().first().map { it.participantCode })

        val completed = db.completedSubmissionDao()
        completed.insertAll(listOf(
            CompletedSubmissionEntity(5, "A", null, null, "PRE", 10f, 20f, 50f, "NEEDS_REINFORCEMENT", "2026-01-01"),
            CompletedSubmissionEntity(6, "B", null, null, "POST", 18f, 20f, 90f, "STRONG", "2026-02-01")))
        // Row 6, with the later date and higher id, is listed before row 5.
        assertEquals(listOf(6L, 5L), completed.getAll().map { it.id })
        completed.deleteById(6)
        assertEquals(listOf(5L), completed.getAllFlow().first().map { it.id })
        db.close()
    }

    @Test
    fun preferencesAreSavedAndReadBack() = runBlocking {
        val auth = AuthPreferenceManager.getInstance(context)
        auth.saveUserSession(User(7, "abebe", "Abebe K", "ADMIN", participantCode = "P-7", gender = "Male"), "tok-7")
        // Token and user come back through their own flows; User equality shows that every field
        // round-trips, the optional ones included.
        assertEquals("tok-7", auth.tokenFlow.first())
        assertEquals(User(7, "abebe", "Abebe K", "ADMIN", participantCode = "P-7", gender = "Male"), auth.currentUserFlow.first())
        // A later session without the optional fields leaves none of the earlier ones behind.
        auth.saveUserSession(User(8, "sara", "Sara T", "EXAMINEE"), "tok-8")
        assertNull(auth.currentUserFlow.first()!!.participantCode)
        auth.clearUserSession()
        assertNull(auth.currentUserFlow.first())
        // Clearing removes both the user and the token.
        assertNull(auth.tokenFlow.first())

        val theme = ThemePreferenceManager.getInstance(context)
        theme.setDarkMode(false)
        assertEquals(false, theme.isDarkModeFlow.first())
        val language = LanguagePreferenceManager.getInstance(context)
        language.setAmharic(false)
        assertEquals(false, language.isAmharicFlow.first())
        val region = RegionPreferenceManager.getInstance(context)
        // PRESETS[2] is the Oromia preset.
        region.saveRegion(RegionPreferenceManager.PRESETS[2])
        assertEquals("Oromia", region.regionConfigFlow.first().regionName)
        // Theme and region share the "settings" store; neither overwrites the other.
        assertEquals(false, theme.isDarkModeFlow.first())
    }
}
