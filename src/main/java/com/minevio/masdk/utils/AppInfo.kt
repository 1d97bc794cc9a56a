/*
 * Holds an installed package's version name and package name, plus a shared, mutable app-and-SDK
 * label.
 */
package com.minevio.masdk.utils

import android.content.pm.PackageInfo

class AppInfo(packageInfo: PackageInfo) {
    var version : String? = packageInfo.versionName
    var packageName : String = packageInfo.packageName

    companion object{
        var APPNAME_AND_VER = "Unknown App [sdkVer: 3.0.6] Android"
    }
}
