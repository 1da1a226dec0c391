/*
 * Ends a TextToSpeech engine when its Compose disposable effect leaves, stopping current speech
 * before shutting the engine down.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

internal class TtsDisposable(
    private val ttsInstance: TextToSpeech,
) : DisposableEffectResult {
    override fun dispose() {
        ttsInstance.stop()
        ttsInstance.shutdown()
    }
}
