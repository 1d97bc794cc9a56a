/*
 * Hosts the Flutter UI and connects it to the native access SDKs. configureFlutterEngine builds
 * the MobileAccessManager and DomAccessManager, schedules periodic synchronization, compares the
 * device ID with the stored one, and registers two method channels and three event channels. Most
 * method calls are routed by name to a short-lived service object, which gets the shared managers
 * and the call's result. Background scanning runs in ScannerService: enableBackground binds to it,
 * starts it in the foreground and hands it the managers through its static fields. The companion
 * holds state shared with other classes, and its sync-time helpers need sharedPref, which is set
 * in configureFlutterEngine.
 */
package com.minevio.cosmosaccess

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.WindowManager
import androidx.core.content.edit
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.minevio.cosmosaccess.sdk.FirebaseService
import com.minevio.cosmosaccess.sdk.IdentifyService
import com.minevio.cosmosaccess.sdk.LogcatReadTask
import com.minevio.cosmosaccess.sdk.OpenService
import com.minevio.cosmosaccess.sdk.OrganisationService
import com.minevio.cosmosaccess.sdk.ReadersConfig
import com.minevio.cosmosaccess.sdk.RegistrationService
import com.minevio.cosmosaccess.sdk.ScanService
import com.minevio.cosmosaccess.sdk.ScannerService
import com.minevio.cosmosaccess.sdk.SdkMethods
import com.minevio.cosmosaccess.sdk.SynchronizationWorker
import com.minevio.cosmosaccess.sdk.SynchronizeService
import com.minevio.cosmosaccess.sdk.ThresholdService
import com.minevio.domsdk.DomAccessManager
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.MobileAccessRole
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * On API 33 and later the int flags are wrapped in the PackageInfoFlags object that the newer
 * overload takes; older levels use the int overload directly.
 */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    else
        getPackageInfo(packageName, flags)
}

class MainActivity: FlutterActivity() {
    /**
     * Set in configureFlutterEngine from the system Bluetooth service and read with !! by the
     * Bluetooth channel handlers and the state receiver.
     */
    var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothManager: BluetoothManager? = null
    /**
     * Created once when the Bluetooth state stream handler is built. It is registered in that
     * handler's onListen and unregistered in its onCancel or in onStop.
     */
    private var mReceiver: BroadcastReceiver? = null
    /**
     * Filled in by onServiceConnected, so it stays null until a bind has actually connected; every
     * use goes through ?. for that reason.
     */
    private var scannerService: ScannerService? = null
    /**
     * Holds the return value of the last bindService call and is cleared on disconnect, dead
     * binding, null binding or explicit unbind. unbindService is only called while it is true.
     */
    private var isBound = false

    /**
     * Channel names must be identical to the names used on the Flutter side, or calls and streams
     * never reach these handlers.
     */
    private val CHANNEL = "minevio/sdk"
    private val SCANNING_CHANNEL = "minevio/sdk/scan"
    private val BLE_CHANNEL = "minevio/blue"
    private val BLE_STATE_CHANNEL = "minevio/blue/state"
    private val SDK_FIREBASE_CHANNEL = "minevio/sdk/commands"


    companion object {
        /**
         * Assigned in configureFlutterEngine; any read before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var domAccessManager: DomAccessManager
        /**
         * Shared with ScannerService through enableBackground and used by
         * DeviceIntegrityChecker.wipeAppData, which dereferences it with !!.
         */
        var mobileAccessManager: MobileAccessManager? = null
        /**
         * The activity's private preferences. It stays null until configureFlutterEngine runs, and
         * saveSyncTime and isSynchronized both handle that null.
         */
        var sharedPref: SharedPreferences? = null
        const val LAST_SYNC_KEY = "LastSynchronizationTime"
        /**
         * Minute precision, so a stored sync time is truncated to the start of its minute when it
         * is parsed back.
         */
        const val DATE_PATTERN = "yyyy-MM-dd HH:mm"
        var backgroundModeEnabled = false
        const val TAG = "TKH"


        const val WORKER_NAME = "SynchronisationWorker"
        /**
         * Interval in hours for the periodic synchronization request built in setWorkerManager.
         */
        const val SYNC_INTERVAL: Long = 1

        /**
         * Default window, in hours, that isSynchronized accepts as recent.
         */
        const val HOURS_OF_SYNCED = 8

        /**
         * Writes the current local time as text in DATE_PATTERN under LAST_SYNC_KEY. It returns
         * without saving when sharedPref is still null; apply() writes asynchronously.
         */
        fun saveSyncTime() {
            val sdf = SimpleDateFormat(DATE_PATTERN)
            val lastSync = sdf.format(Calendar.getInstance().time)
            LogUtil.d(TAG,"Set SyncTime $lastSync")
            val sharedPref = sharedPref ?: return
            with(sharedPref.edit()) {
                putString(LAST_SYNC_KEY, lastSync)
                apply()
            }
        }

        @Throws(ParseException::class)
        fun isSynchronized(withinHours: Int = HOURS_OF_SYNCED): Boolean {
            val sharedPref = sharedPref
            val fallbackLastSync = getDateMinusHours(withinHours + 1)
            val lastSync = sharedPref?.getString(LAST_SYNC_KEY, SimpleDateFormat(DATE_PATTERN).format(fallbackLastSync))
            LogUtil.d(TAG,"Last sync $lastSync")
            // lastSync is null only when sharedPref is null, because getString otherwise returns
            // the fallback.
            if (lastSync == null) return false
            val lastSyncDate = SimpleDateFormat(DATE_PATTERN).parse(lastSync) ?: return false
            val windowStart = getDateMinusHours(withinHours)
            // Strict comparison: a sync exactly at the window start counts as not synchronized.
            return if (lastSyncDate > windowStart) {
                LogUtil.d(TAG,"Already synchronized")
                true
            }else false
        }

        private fun getDateMinusHours(hours: Int): Date {
            val cal = Calendar.getInstance()
            // Adding a negated count moves the calendar back that many hours from now.
            cal.add(Calendar.HOUR, hours * -1)
            return cal.time
        }
    }

    /**
     * Compares the current ANDROID_ID with the one stored in its own preferences file.
     * configureFlutterEngine calls wipeAppData when they differ.
     */
    object DeviceIntegrityChecker {
        private const val PREF_NAME = "device_integrity"
        private const val KEY_DEVICE_ID = "stored_device_id"

        fun storeDeviceId(context: Context) {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.edit {
                putString(KEY_DEVICE_ID, getCurrentDeviceId(context))
            }
        }

        /**
         * The first check on a device has no stored ID, so it stores the current one and reports
         * no change; a wipe can only happen on a later launch.
         */
        fun isDeviceChanged(context: Context): Boolean {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val storedId = prefs.getString(KEY_DEVICE_ID, null)
            val currentId = getCurrentDeviceId(context)

            return if (storedId == null) {
                LogUtil.d(TAG, "DEVICE ID IS NULL, storing current id")
                storeDeviceId(context) // De eerste keer opslaan
                false
            } else {
                storedId != currentId
            }
        }

        private fun getCurrentDeviceId(context: Context): String {
            // A null ANDROID_ID falls back to a fixed text, so two null reads compare as equal and
            // do not count as a change.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_device"
        }

        /**
         * Removes organisation data through OrganisationService with no call or result and a true
         * flag, then stores the current ID so the next check passes. It needs mobileAccessManager
         * to be set already.
         */
        fun wipeAppData(context: Context) {
            OrganisationService(mobileAccessManager!!).removeOrganisation(null,null,true)
            storeDeviceId(context)
        }
    }


    override fun onStart() {
        super.onStart()

    }

    /**
     * In background mode the scanner is handed off before the activity unbinds. enableBackground
     * binds again and starts the service in the foreground, and beacon scanning starts if a
     * service instance was already connected. Unbinding afterwards drops only this activity's
     * binding; a service started through startForegroundService keeps running.
     */
    override fun onDestroy() {
        LogUtil.d(TAG,"Destroying MainActivity, unbinding service")

        if (backgroundModeEnabled) {
            LogUtil.d(TAG,"Switching scanner to background")
            enableBackground()
            scannerService?.startBeaconScan()
        }

        // Unbind from the service
        if (isBound) {
            unbindService(connection)
            isBound = false
        }
        super.onDestroy()
    }

    /**
     * unregisterReceiver throws when the receiver is not registered (for example if the stream was
     * never listened to or was already cancelled), so the exception is caught and logged.
     */
    override fun onStop() {
        try {
            mReceiver?.let { unregisterReceiver(it) }
        }catch (e: Exception){
            LogUtil.e(TAG,"Receiver unregister exception ${e.message}")
        }
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Clear the FLAG_SECURE flag when the activity regains focus
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            // Re-add the FLAG_SECURE flag when the activity loses focus
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }


    /**
     * The same connection object is used by every bind and unbind here, which unbindService needs
     * in order to match the binding. The cast assumes ScannerService returns its LocalBinder from
     * onBind.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            LogUtil.d(TAG, "MainActivity onServiceConnected")
            val binder = service as ScannerService.LocalBinder
            scannerService = binder.getService()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            LogUtil.d(TAG, "MainActivity onServiceDisconnected")
            isBound = false
        }

        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            isBound = false
        }

        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            isBound = false
        }
    }

    /**
     * The managers are built first because the integrity wipe and every channel handler use them.
     * sharedPref is set before any handler can reach the sync-time helpers.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val packageManager = applicationContext.packageManager
        val packageName = applicationContext.packageName
        val packageInfo = packageManager.getPackageInfoCompat(packageName)

        mobileAccessManager = MobileAccessManager(applicationContext, MobileAccessRole.ACCESS, "1.5.4-13798")
        mobileAccessManager!!.setThresholdConfig(ReadersConfig.config)

        // Gets the package info and the MobileAccessManager just built; both managers receive the
        // same threshold config.
        domAccessManager = DomAccessManager(applicationContext, MobileAccessRole.ACCESS, "1.5.4-13798", packageInfo, mobileAccessManager)
        domAccessManager.setThresholdConfig(ReadersConfig.config)

        GeneratedPluginRegistrant.registerWith(flutterEngine)
        mBluetoothManager = this.application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = mBluetoothManager!!.adapter
        // getPreferences returns the preferences file private to this activity class, which is
        // where the sync time lives.
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE)
        setWorkerManager()

        val nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
        if (nfcAdapter != null) {
            // While reader mode is on, NFC type B tags are delivered to this callback, which only
            // logs them.
            nfcAdapter.enableReaderMode(this, { tag ->
                LogUtil.d(TAG, "onTagDiscovered $tag")
            }, NfcAdapter.FLAG_READER_NFC_B, null)
        } else {
            LogUtil.d(TAG, "NFC not available")
        }

        // Runs on every engine configuration, so a changed ANDROID_ID wipes the organisation once
        // and then records the new ID.
        if(DeviceIntegrityChecker.isDeviceChanged(applicationContext)){
            LogUtil.d(TAG,"Device is changed, wiping data", eventId = EventID.NOT_SPECIFIED)
            DeviceIntegrityChecker.wipeAppData(applicationContext)
        }


        // Each case builds a fresh service object per call and passes it the result, so that
        // object is the one that answers Flutter. Names not listed get notImplemented.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            CHANNEL
        ).setMethodCallHandler { call, result ->


            when (call.method) {
                SdkMethods.ENABLE_BACKGROUND.methodName -> {
                    LogUtil.d(TAG, "MainActivity ENABLE_BACKGROUND")
                    enableBackground()
                    result.success(null)
                }

                // Unbinds before sending the stop intent so this activity's binding no longer
                // holds the service, then asks it to stop with ACTION_STOP_SERVICE.
                SdkMethods.DISABLE_BACKGROUND.methodName -> {
                    LogUtil.d(TAG, "MainActivity DISABLE_BACKGROUND")
                    backgroundModeEnabled = false

                    if (isBound) {
                        unbindService(connection)
                        isBound = false
                    }
                    val stopIntent = Intent(this, ScannerService::class.java).apply {
                        action = ScannerService.ACTION_STOP_SERVICE
                    }
                    stopService(stopIntent)
                    result.success(null)
                }

                SdkMethods.ENABLE_DEBUG_LOGS.methodName -> {
                    mobileAccessManager?.enableLogs()
                }

                SdkMethods.DISABLE_DEBUG_LOGS.methodName -> {
                    mobileAccessManager?.disableLogs()
                }

                SdkMethods.FIREBASE_APP_CHECK_TOKEN.methodName -> {
                    FirebaseService(mobileAccessManager!!).firebaseAppCheckToken(call)
                }

                SdkMethods.SEND_GRAFANA_LOGS.methodName -> {
                    mobileAccessManager?.sendGrafanaLogs()
                }

                SdkMethods.REGISTER_DEVICE.methodName -> {
                    RegistrationService(mobileAccessManager!!).registerMobile(call, result)
                }

                SdkMethods.SYNCHRONIZE.methodName -> {
                    SynchronizeService(mobileAccessManager!!).synchronize(call, result)
                }

                SdkMethods.SET_THRESHOLD.methodName -> {
                    ThresholdService(mobileAccessManager!!, domAccessManager).threshold(
                        call,
                        result
                    )
                }

                SdkMethods.SCAN_STOP.methodName -> {
                    ScanService(mobileAccessManager!!, domAccessManager).stopScan(call, result)
                }

                SdkMethods.REMOVE_ORG.methodName -> {
                    OrganisationService(mobileAccessManager!!).removeOrganisation(call, result)
                }

                SdkMethods.IDENTIFY_READER.methodName -> {
                    IdentifyService(mobileAccessManager!!).identifyReader(call, result)
                }

                SdkMethods.PRESENT_CARD_TO_READER.methodName -> {
                    OpenService(mobileAccessManager!!,domAccessManager).presentCardToReader(call, result)
                }

                SdkMethods.CHANGE_SCAN_TYPE.methodName -> {
                    ScanService(mobileAccessManager!!,domAccessManager).changeScanType(call, result)
                }

                SdkMethods.SCAN_IS_ACTIVE.methodName -> {
                    ScanService(mobileAccessManager!!,domAccessManager).isScanActive(call, result)
                }

                SdkMethods.GET_ORGANIZATIONS.methodName -> {
                    OrganisationService(mobileAccessManager!!).getOrganizations(call,result)
                }

                SdkMethods.GET_DEBUG_FILE_PATH.methodName -> {
                    LogcatReadTask().exportLogs(context, call, result)
                }

                // Passes true as the extra argument and uses the manager exposed by
                // domAccessManager.mam, where the plain listing uses mobileAccessManager.
                SdkMethods.GET_DELETED_ORGANIZATIONS.methodName -> {
                    LogUtil.d(TAG, "MainActivity GET_DELETED_ORGANIZATIONS")
                    OrganisationService(domAccessManager.mam).getOrganizations(call,result,true)
                }

                // Beacon and background commands act only once ScannerService.mobileAccessManager
                // has been set, which enableBackground does, and only reach the service if a
                // binding has connected.
                SdkMethods.BEACON_SCAN_START.methodName -> {

                    LogUtil.d(TAG, "MainActivity START_BACKGROUND_SCAN [BEACON_SCAN_START]")
                    if (isScannerServiceConfigured()) {
                        scannerService?.startBeaconScan()
                    }
                }

                SdkMethods.BEACON_SCAN_STOP.methodName -> {

                    LogUtil.d(TAG, "MainActivity STOP_BACKGROUND_SCAN [BEACON_SCAN_STOP]")
                    if (isScannerServiceConfigured()) {
                        scannerService?.stopBeaconScan()
                    }
                }

                // Turns off background mode inside the service and stops both beacon and Bluetooth
                // scans, but unlike DISABLE_BACKGROUND it leaves the service bound and running.
                SdkMethods.BACKGROUND_STOP.methodName -> {
                    LogUtil.d(TAG, "MainActivity STOP_BACKGROUND")
                    if (isScannerServiceConfigured()) {
                        scannerService?.setBackgroundMode(false)
                        scannerService?.stopBeaconScan()
                        scannerService?.stopBTScan()
                    }
                }

                SdkMethods.IS_BEACON_SCAN_ACTIVE.methodName -> {
                    // Reads a static flag of ScannerService, so it answers even when no binding
                    // has connected.
                    result.success(ScannerService.isBeaconScanActive)
                }

                else -> result.notImplemented()
            }
        }

        // Each call builds a new wrapper from this package's sdk BluetoothManager, which is
        // written with its full name because it has the same simple name as the Android class
        // imported here.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            BLE_CHANNEL
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "state" -> com.minevio.cosmosaccess.sdk.BluetoothManager(mBluetoothAdapter!!).checkBTState(result)
                "isOn" -> com.minevio.cosmosaccess.sdk.BluetoothManager(mBluetoothAdapter!!).isON(result)
                else -> {
                    LogUtil.d(TAG,"Method not implemented ${call.method}")
                    result.notImplemented()
                }
            }
        }


        // The receiver is created once in init when the handler is built. onListen stores the sink
        // and registers for ACTION_STATE_CHANGED; onCancel clears the sink and unregisters.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, BLE_STATE_CHANNEL)
            .setStreamHandler(
                object : EventChannel.StreamHandler {
                    private var sink: EventChannel.EventSink? = null
                    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
                        sink = eventSink
                        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                        context.registerReceiver(mReceiver, filter)
                    }

                    override fun onCancel(arguments: Any?) {
                        sink = null
                        try {
                            context.unregisterReceiver(mReceiver)
                        }catch (e: Exception){
                            LogUtil.e(TAG,"Unregister receiver error $e")
                        }

                    }

                    init {
                        mReceiver = object : BroadcastReceiver() {
                            override fun onReceive(context: Context?, intent: Intent) {
                                // bleOnReceive returns the sink it was given, so the assignment
                                // keeps it. While no one is listening the sink is null and nothing
                                // is sent.
                                sink = sink?.let {
                                    com.minevio.cosmosaccess.sdk.BluetoothManager(mBluetoothAdapter!!).bleOnReceive(it, intent)
                                }
                                LogUtil.d(TAG,"Receiver onReceive context $context")
                            }
                        }
                        LogUtil.d(
                            TAG,
                            "Init Receiver "
                                    + "receiver " + mReceiver
                                    + " context " + context + " "
                        )
                    }
                }
            )

        EventChannel(flutterEngine.dartExecutor.binaryMessenger, SCANNING_CHANNEL)
            .setStreamHandler(object : EventChannel.StreamHandler{
                override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
                    // A scan is started only when none is active, so listening again does not
                    // start a second scan. Cancelling stops the scan on the manager.
                    if (!mobileAccessManager!!.isScanActive()) {
                        LogUtil.d(TAG,"EventChannel startScan")
                        ScanService(mobileAccessManager!!, domAccessManager).startScan(arguments, sink)
                    }

                }
                override fun onCancel(arguments: Any?) {
                    mobileAccessManager!!.stopScan()
                }
            })

        EventChannel(flutterEngine.dartExecutor.binaryMessenger, SDK_FIREBASE_CHANNEL)
            .setStreamHandler(object : EventChannel.StreamHandler{
                override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
                    LogUtil.d(TAG,"onFirebaseAppCheckTokenGenerate onListen ")
                    // Each listen registers a callback that sends a fixed string as a signal that
                    // a token was generated. onCancel only logs and leaves the callback in place.
                    domAccessManager.mam.setOnFirebaseAppCheckTokenGenerate {
                        sink.success("firebaseAppCheckToken")
                    }
                }
                override fun onCancel(arguments: Any?) {
                    LogUtil.d(TAG,"onFirebaseAppCheckTokenGenerate onCancel ")
                }
            })

    }



    /**
     * True once the manager has been handed to ScannerService through its static field, which
     * enableBackground does.
     */
    private fun isScannerServiceConfigured(): Boolean{
        return ScannerService.mobileAccessManager != null
    }

    /**
     * Binds first so onServiceConnected can deliver the service instance, then makes sure
     * ScannerService holds this activity's manager before starting it in the foreground. If the
     * service is already running with a different manager, that manager's scan is stopped before
     * it is replaced. A missing activity manager is recreated with the threshold config in either
     * branch.
     */
    private fun enableBackground(){
        backgroundModeEnabled = true
        isBound = bindService(Intent(this, ScannerService::class.java), connection,
            Context.BIND_AUTO_CREATE)
        LogUtil.d(TAG,"MainActivity bind intent sent")

        if (checkServiceRunning(ScannerService::class.java)) {
            if (ScannerService.mobileAccessManager == null) {
                LogUtil.d(TAG,"ForegroundService is already running but empty MAM")
                if(mobileAccessManager == null){
                    mobileAccessManager = MobileAccessManager(applicationContext, MobileAccessRole.ACCESS)
                    mobileAccessManager!!.setThresholdConfig(ReadersConfig.config)

                    domAccessManager.setThresholdConfig(ReadersConfig.config)
                }
            }else{
                if(ScannerService.mobileAccessManager != mobileAccessManager){
                    LogUtil.d(TAG,"Stopping old MAM ${ScannerService.mobileAccessManager}, new MAM $mobileAccessManager ")
                    ScannerService.mobileAccessManager?.stopScan()
                }
            }
            ScannerService.mobileAccessManager = mobileAccessManager
            ScannerService.domAccessManager = domAccessManager

            val serviceIntent = Intent(this, ScannerService::class.java)
            LogUtil.d(TAG,"Starting ForegroundService [1]")
            startForegroundService(serviceIntent)
        }else{
            if(mobileAccessManager == null){
                mobileAccessManager = MobileAccessManager(applicationContext, MobileAccessRole.ACCESS)
                mobileAccessManager!!.setThresholdConfig(ReadersConfig.config)

                domAccessManager.setThresholdConfig(ReadersConfig.config)
            }
            ScannerService.mobileAccessManager = mobileAccessManager
            val serviceIntent = Intent(this, ScannerService::class.java)
            LogUtil.d(TAG,"Starting ForegroundService [2]")
            startForegroundService(serviceIntent)
        }
    }


    /**
     * Compares class names against getRunningServices with no limit on the count. That call is
     * deprecated and, on recent API levels, lists only the caller's own services, which is all
     * this check needs.
     */
    private fun checkServiceRunning(serviceClass: Class<*>): Boolean {
        @Suppress("DEPRECATION")
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }

        return false
    }


    /**
     * Enqueues one unique periodic SynchronizationWorker every SYNC_INTERVAL hours that runs only
     * with a network connection. REPLACE cancels any request with the same name, so each engine
     * configuration restarts the schedule.
     */
    private fun setWorkerManager(){
        val workManager = WorkManager.getInstance(this)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val periodicWorkRequest = PeriodicWorkRequest.Builder(SynchronizationWorker::class.java, SYNC_INTERVAL, TimeUnit.HOURS)
            .setConstraints(constraints)
            .build()

        workManager.enqueueUniquePeriodicWork(
            WORKER_NAME,
            ExistingPeriodicWorkPolicy.REPLACE,
            periodicWorkRequest
        )
    }

}
