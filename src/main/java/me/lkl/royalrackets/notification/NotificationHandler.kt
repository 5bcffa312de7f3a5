/*
 * Posts a weekly reminder notification and keeps one alarm pending for the next reminder. An
 * activity calls initializeLater, which later asks for the notification and exact-alarm
 * permissions, creates the channel and sets the first alarm for nextFriday. When the alarm fires,
 * the receiver class passed to scheduleComeBack gets the broadcast; ComeBackNotification then
 * calls notifyComeBack and scheduleComeBack again, which keeps the chain going. CHANNEL_ID ties
 * each posted notification to the channel created here.
 */
package me.lkl.royalrackets.notification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.maxkeppeler.sheets.info.InfoSheet
import java.util.Calendar
import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.R
import me.lkl.royalrackets.permissions.PermissionManager

class NotificationHandler(private val ctx: Context) {

    /**
     * Runs initialize on the main thread 3000 ms later and skips it if the activity's isDead is
     * true by then. Any exception is logged, not rethrown, so a failure here does not crash the
     * activity.
     */
    fun initializeLater(mActivity: MainActivity) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (mActivity.isDead)
                return@postDelayed
            try {
                initialize(mActivity)
            } catch (e: Exception) {
                Log.e("NotificationHandler", "Error while initializing notification", e)
            }
        }, 3000)
    }


    private fun initialize(mActivity: MainActivity) {
        // checkPermission is evaluated first, so permissions are still requested below Android O;
        // the method then stops there with no channel and no alarm.
        if (!checkPermission(mActivity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return
        // Init notification
        createNotificationChannel()
        scheduleComeBack(nextFriday(), ComeBackNotification::class.java)
    }

    /**
     * Takes now plus one week, then moves to Friday of that week at 17:45:00, keeping the current
     * milliseconds. Example: on a Wednesday the week step gives next Wednesday, and setting Friday
     * gives the Friday two days after that, 9 days ahead. Which days share a week follows the
     * Calendar's first day of the week.
     */
    fun nextFriday() = Calendar.getInstance().apply {
        timeInMillis = System.currentTimeMillis()
        add(Calendar.WEEK_OF_YEAR, 1)
        set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY)
        set(Calendar.HOUR_OF_DAY, 17)
        set(Calendar.MINUTE, 45)
        set(Calendar.SECOND, 0)
    }.also { Log.d("NotificationHandler", "Next friday is ${it.time}") }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(CHANNEL_ID, ctx.getString(R.string.channel_name), importance).apply {
            // The pattern alternates off and on durations in milliseconds, starting with a 10 ms
            // pause.
            vibrationPattern = longArrayOf(10, 50, 50, 50, 200, 50)
            description = ctx.getString(R.string.channel_description)
        }

        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
        Log.d("NotificationHandler", "Created notification channel")
    }

    fun notifyComeBack() {
        // Without the permission this returns quietly, and the receiver still schedules the next
        // alarm afterwards.
        if (ActivityCompat.checkSelfPermission(
                ctx,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Intent for notification tap
        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_full_wood)
            .setContentTitle(ctx.getString(R.string.notification_come_back_title))
            .setContentText(ctx.getString(R.string.notification_come_back_content))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(ctx)) {
            // With the fixed id 1, each post replaces the previous reminder rather than adding
            // another.
            notify(1, builder.build())
        }
    }

    fun scheduleComeBack(calendar: Calendar, notificationClass: Class<out BroadcastReceiver>) {
        val notificationIntent = Intent(ctx, notificationClass)
        // The same receiver class and request code 0 give the same PendingIntent on every call.
        // The cancel below therefore clears any earlier alarm, so at most one reminder stays
        // pending.
        val contentIntent = PendingIntent.getBroadcast(ctx,0, notificationIntent
            , PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(contentIntent)
        // Fall back to an inexact alarm when exact alarms are not allowed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            Log.e("NotificationHandler", "canScheduleExactAlarms() is false")
            am.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                contentIntent,
            )
            return
        }
        am.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            contentIntent,
        )
        Log.d("NotificationHandler", "Scheduled notification for ${calendar.time}")
    }


    /**
     * Returns true only when ensurePermissionsGrantedRequest finds both permissions granted; below
     * API 33 it filters both out and so returns true without checking. Otherwise, when a rationale
     * is due, a sheet offers to open the app's settings page. In either case false stops
     * initialize.
     */
    private fun checkPermission(mActivity: MainActivity): Boolean {
        val permissionManager: PermissionManager = mActivity.permissionManager
        if (permissionManager.ensurePermissionsGrantedRequest(
                mActivity, arrayOf(
                    android.Manifest.permission.POST_NOTIFICATIONS,
                    android.Manifest.permission.SCHEDULE_EXACT_ALARM,
                )
            )
        ) {
            return true
        }
        if (!mActivity.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
            return false
        }
        InfoSheet().show(mActivity) {
            title(R.string.permission_title)
            content(R.string.notification_permission_content)
            onPositive {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:${mActivity.packageName}")
                mActivity.startActivity(intent)
            }
        }
        return false
    }

    companion object {
        const val CHANNEL_ID = "royalrackets"
    }
}
