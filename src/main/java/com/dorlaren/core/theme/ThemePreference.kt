/*
 * Maps a stored string to a theme choice, falling back to FollowDevice for null or unknown values;
 * isDark consults the device flag only for FollowDevice.
 */
package com.dorlaren.core.theme

enum class ThemePreference(val storageValue: String) {
    FollowDevice("device"),
    Light("light"),
    Dark("dark"),
    ;

    fun isDark(deviceIsDark: Boolean): Boolean =
        when (this) {
            FollowDevice -> deviceIsDark
            Light -> false
            Dark -> true
        }

    companion object {
        fun fromStorage(value: String?): ThemePreference =
            entries.firstOrNull { it.storageValue == value } ?: FollowDevice
    }
}
