package com.minevio.masdk

/**
 * Operation mode of the SDK, each with its application name.
 */
enum class MobileAccessRole(val appName: String) {
    ACCESS("IProtect-Access"),
    CONFIG("IProtect-Config"),
    ATLAS_ACCESS("Atlas-Access"),
    ATLAS_CONFIG("Atlas-Config");

    companion object {
        /**
         * Returns true for both Access roles and false for both Config roles.
         */
        fun isAccessApp(role: MobileAccessRole): Boolean {
            return role == ACCESS || role == ATLAS_ACCESS
        }
    }
}
