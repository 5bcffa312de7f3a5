package me.lkl.royalrackets.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log

/**
 * Each delivery posts the reminder and then schedules the next one, so this receiver keeps a
 * weekly alarm chain going.
 */
class ComeBackNotification : BroadcastReceiver() {
    override fun onReceive(ctx: Context?, intent: Intent?) {
        Log.d("ComeBackNotification","onReceive")
        if (ctx == null) return
        if (intent == null) return
        val nh = NotificationHandler(ctx)
        val powerManager = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "royalrackets:notification")
        // Held while the notification is posted and the next alarm is set, for at most 60
        // seconds, so the CPU stays awake for that work.
        wakeLock.acquire(60000)
        nh.notifyComeBack()
        nh.scheduleComeBack(nh.nextFriday(), this.javaClass)
        wakeLock.release()
    }
}
