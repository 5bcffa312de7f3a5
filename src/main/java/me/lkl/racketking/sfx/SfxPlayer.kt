/*
 * Plays sound effects and a soundtrack by string id, mapping each id to a raw resource through a
 * fixed table filled at construction. playSound creates at most one MediaPlayer per id on first
 * use and caches it, so later calls reuse the same player. stopSound only pauses a cached player
 * and keeps it for the next play, while destroy stops and releases the cached players and empties
 * the cache. Unknown ids are logged and ignored.
 */
package me.lkl.racketking.sfx

import android.content.Context
import android.media.MediaPlayer
import android.util.Log

import me.lkl.royalrackets.R

class SfxPlayer(private val context: Context) {

    private val resourceLink = HashMap<String, Int>()
    private val players = HashMap<String, MediaPlayer>()

    init {
        resourceLink["click"] = R.raw.r_click
        resourceLink["win"] = R.raw.r_win
        resourceLink["soundtrack"] = R.raw.r_soundtrack
        resourceLink["troll"] = R.raw.r_troll
    }

    fun playSound(id: String){
        if (!resourceLink.containsKey(id)) {
            Log.e("SfxPlayer", "Sound resource not linked for id $id")
            return
        }

        // Reusing the cached player avoids decoding the resource again on every tap.
        val mp: MediaPlayer? = if (players.containsKey(id)){
            players[id]
        } else {
            try {
                val musicPlayer = MediaPlayer.create(context, resourceLink[id]!!)
                // Only the soundtrack loops; effects play once and stay in the cache after they
                // finish.
                musicPlayer.isLooping = (id == "soundtrack")
                players[id] = musicPlayer
                musicPlayer
            } catch (e: Exception) {
                Log.e("SfxPlayer", "Failed to create media player for id $id")
                return
            }
        }


        if (mp == null) {
            Log.e("SfxPlayer", "Media player is null for id $id")
            return
        }

        try {
            // Rewinding a player that is already playing makes a repeated call restart the sound
            // from the start instead of being ignored.
            if (mp.isPlaying) {
                mp.seekTo(0)
            }
            mp.start()
        } catch (e: IllegalStateException) {
            Log.e("SfxPlayer", "Sound effect called in invalid state with id $id")
        } catch (e: Exception) {
            Log.e("SfxPlayer", "Failed to play sound effect with id $id")
        }
    }

    fun stopSound(id: String){
        if (!resourceLink.containsKey(id)) {
            Log.e("SfxPlayer", "Sound resource not linked for id $id")
            return
        }

        if (!players.containsKey(id)) {
            return
        }

        val mp = players[id]
        if (mp == null) {
            Log.e("SfxPlayer", "Media player is null for id $id")
            return
        }

        // Pausing instead of stopping keeps the player prepared, so the next start resumes from
        // where it paused.
        if (mp.isPlaying) {
            mp.pause()
        }
    }

    fun destroy(){
        for ((id, musicPlayer) in players) {
            if (id == "troll") continue
            if (musicPlayer.isPlaying) {
                musicPlayer.stop()
            }
            musicPlayer.release()
        }
        players.clear()
    }

}
