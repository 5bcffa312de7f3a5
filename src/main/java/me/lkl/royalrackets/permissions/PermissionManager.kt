/*
 * Checks and requests runtime permissions from the companion table, where each permission is
 * paired with the lowest API level at which it is asked for. checkAndRequestPermissions requests
 * every missing table entry in one call. ensurePermissionsGrantedRequest checks a caller's subset;
 * when one is missing it shows an info sheet and requests them. It then reports whether all of
 * them were already granted.
 */
package me.lkl.royalrackets.permissions

import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import com.maxkeppeler.sheets.info.InfoSheet
import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.R

class PermissionManager {

    fun checkAndRequestPermissions(activity: ComponentActivity) {
        val missing = mutableListOf<String>()
        for (permission in PERMISSIONS) {
            if (activity.checkSelfPermission(permission.first) != PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= permission.second) {
                missing.add(permission.first)
            }
        }
        // The system handles one request at a time, so all missing permissions go in one, with
        // request code 0.
        if (missing.isNotEmpty()) activity.requestPermissions(missing.toTypedArray(), 0)
    }


    /**
     * Keeps only permissions whose table level is at most the device's; a permission absent from
     * the table gets level 0 and is always kept. At the first missing one it requests the whole
     * given array, including entries that were filtered out, and returns false. An empty or fully
     * granted list returns true.
     */
    fun ensurePermissionsGrantedRequest(
        activity: MainActivity,
        permissions: Array<String>,
    ): Boolean {
        for (permission in permissions.filter { Build.VERSION.SDK_INT >= PERMISSIONS.firstOrNull { p -> p.first == it }?.second ?: 0 }) {
            if (activity.checkSelfPermission(permission) != PERMISSION_GRANTED) {
                InfoSheet().show(activity) {
                    title(R.string.permission_title)
                    content(R.string.location_permission_content)
                    displayNegativeButton(false)
                }
                ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    0
                )
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * Each pair holds a permission and its minimum API level; BASE entries apply on every
         * version.
         */
        val PERMISSIONS = arrayOf(
            Pair(android.Manifest.permission.BLUETOOTH, Build.VERSION_CODES.BASE),
            Pair(android.Manifest.permission.BLUETOOTH_ADMIN, Build.VERSION_CODES.BASE),
            Pair(android.Manifest.permission.ACCESS_COARSE_LOCATION, Build.VERSION_CODES.BASE),
            Pair(android.Manifest.permission.ACCESS_FINE_LOCATION, Build.VERSION_CODES.BASE),
            Pair(android.Manifest.permission.INTERNET, Build.VERSION_CODES.BASE),
            Pair(android.Manifest.permission.WAKE_LOCK, Build.VERSION_CODES.BASE),

            Pair(android.Manifest.permission.BLUETOOTH_ADVERTISE, Build.VERSION_CODES.S),
            Pair(android.Manifest.permission.BLUETOOTH_CONNECT, Build.VERSION_CODES.S),
            Pair(android.Manifest.permission.BLUETOOTH_SCAN, Build.VERSION_CODES.S),


            Pair(android.Manifest.permission.NEARBY_WIFI_DEVICES, Build.VERSION_CODES.TIRAMISU),
            Pair(android.Manifest.permission.POST_NOTIFICATIONS, Build.VERSION_CODES.TIRAMISU),
            Pair(android.Manifest.permission.SCHEDULE_EXACT_ALARM, Build.VERSION_CODES.TIRAMISU),
        )
    }

}
