/*
 * Checks the weekly comeback reminder. Once notifications and exact alarms are allowed, the
 * activity sets a wakeup alarm for Friday at 17:45 of the next week, about three seconds after
 * start, and firing that alarm posts a notification and sets the next one. Without the permission
 * nothing is set or posted and the permission is asked for, with a settings sheet where a
 * rationale is due. An activity destroyed before the delay sets nothing.
 */
package me.lkl.royalrackets

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings

import java.util.Calendar

import me.lkl.royalrackets.notification.NotificationHandler

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notificationManager = app.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(notificationManager)

    /**
     * Exact alarms are allowed in every test, so only the granted permissions vary.
     */
    @Before
    fun exactAlarmsAllowed() = ShadowAlarmManager.setCanScheduleExactAlarms(true)

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM)

    /**
     * Compares the alarm with the same moment one week on: the same week of the year, on Friday at
     * 17:45:00.
     */
    private fun assertFridayOfNextWeek(triggerAt: Long, now: Long) {
        val next = Calendar.getInstance().apply { timeInMillis = now; add(Calendar.WEEK_OF_YEAR, 1) }
        val alarm = Calendar.getInstance().apply { timeInMillis = triggerAt }
        assertEquals(next[Calendar.WEEK_OF_YEAR], alarm[Calendar.WEEK_OF_YEAR])
        assertEquals(listOf(Calendar.FRIDAY, 17, 45, 0), listOf(Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND).map { alarm[it] })
    }

    @Test
    fun theStartSetsTheReminderAndEachReminderSetsTheNext() {
        grant()
        launch()
        // Nothing is set at launch; three seconds later the channel exists and the alarm is set.
        assertNull(alarms.nextScheduledAlarm)
        idle(3000)
        assertEquals("Reminders", notificationManager.getNotificationChannel(NotificationHandler.CHANNEL_ID).name)
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertFridayOfNextWeek(alarm.triggerAtTime, System.currentTimeMillis())

        // The alarm is cancelled and its intent sent by hand, so the alarm found afterwards was
        // set by the reminder itself.
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation!!)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        alarm.operation!!.send()
        idle()

        val notification = notifications.allNotifications.single()
        assertEquals("Your rackets miss you", shadowOf(notification).contentTitle)
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertFridayOfNextWeek(alarms.scheduledAlarms.single().triggerAtTime, System.currentTimeMillis())
    }

    @Test
    fun withoutThePermissionItIsAskedForAndNothingIsSetOrPosted() {
        val activity = launch()
        idle(3000)
        // Without the granted permissions nothing is set, and the notification permission is
        // requested.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))

        // Even a direct broadcast to the receiver posts nothing without the permission.
        app.sendBroadcast(Intent(app, me.lkl.royalrackets.notification.ComeBackNotification::class.java))
        idle()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun whereARationaleIsDueASheetOpensTheAppsSettings() {
        val activity = launch()
        // With a rationale due, a sheet explains the permission, and OK opens this app's details
        // in the system settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        idle(3000)
        val content = activity.getString(R.string.notification_permission_content)
        val sheet = activity.sheets().single { it.texts().contains(content) }
        sheet.root().tap("OK")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:me.lkl.royalrackets", settings.dataString)
    }

    @Test
    fun nothingIsSetUpOnceTheActivityIsGone() {
        grant()
        properties().save(me.lkl.royalrackets.properties.PropertyManager.P_USERNAME, "Ada")
        // The activity is created and destroyed at once, before the three seconds pass.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        idle(3000)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
