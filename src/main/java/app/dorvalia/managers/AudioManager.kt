/*
 * Plays one sound at a time through a single shared MediaPlayer, gated by the stored
 * user.enabled.volume flag. Each play releases the previous player, and completion releases the
 * current one.
 */
package app.dorvalia.managers

import android.content.Context
import android.media.MediaPlayer

class AudioManager private constructor() {

    companion object {
        @JvmField val instance = AudioManager()
        fun getInstance(): AudioManager = instance
    }

    var mediaPlayer: MediaPlayer? = null;

    fun playSound(context: Context, filePath: Int) {
        val isVolumeAvailable = DataManager.getStoredData("user.enabled.volume", true) as Boolean
        if (isVolumeAvailable) {

            // Releasing first keeps at most one player alive at a time.
            stop()
            mediaPlayer = MediaPlayer.create(context, filePath)
            mediaPlayer!!.setOnCompletionListener { _ ->
                stop()
            }
            mediaPlayer!!.start()

        } else {
            // With volume off nothing new plays, and a sound already playing continues silently.
            mutePlayer()
        }

    }


    private fun stop() {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    fun mutePlayer() {
        mediaPlayer?.setVolume(0f, 0f)
    }

    fun unmutePlayer() {
        mediaPlayer?.setVolume(1f, 1f)
    }
}
