/*
 * Reports whether the running app is installed on external storage, from the package's application
 * flags or, when the package lookup fails, from where its files directory lives.
 */
package com.evmezo.trust_fall.externalstorage

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object ExternalStorageCheck {
    fun isOnExternalStorage(context: Context?): Boolean {
        if (context == null) return false
        val pm = context.packageManager
        try {
            val pkgInfo = pm.getPackageInfo(context.packageName, 0)
            return (pkgInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE) ==
                    ApplicationInfo.FLAG_EXTERNAL_STORAGE
        } catch (nameEx: PackageManager.NameNotFoundException) {
            // Fallback: a files path starting with /data/ counts as internal; otherwise /mnt/ or
            // /sdcard/ anywhere in it counts as external, and any error gives false.
            return try {
                val dirPath = context.filesDir.absolutePath
                if (dirPath.startsWith("/data/")) {
                    false
                } else {
                    dirPath.contains("/mnt/") || dirPath.contains("/sdcard/")
                }
            } catch (e2: Throwable) {
                false
            }
        }
    }
}
