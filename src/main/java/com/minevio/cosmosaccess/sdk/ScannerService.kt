/*
 * Runs a foreground Android service that keeps a mobile-access BLE scan going while the device
 * moves, and stops it after a quiet spell. A bound client calls startBeaconScan. That turns on
 * background mode, registers the linear acceleration listener, starts the scan and arms a
 * 20-second stop timer. Each sensor reading then either cancels that timer and ensures a scan
 * runs, or arms the timer again. The access managers and the active flag live in the companion
 * object, shared with other code. A notification action sends ACTION_STOP_SERVICE back through
 * onStartCommand to tear everything down.
 */
package com.minevio.cosmosaccess.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Binder
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.minevio.cosmosaccess.MainActivity
import com.minevio.cosmosaccess.R
import com.minevio.domsdk.DomAccessManager
import com.minevio.domsdk.profile.DomManager
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.SdkError
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.ble.scan.ResultFilter
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.domain.ScanOptions
import com.minevio.masdk.utils.LogUtil

import java.time.LocalDateTime
import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

class ScannerService : Service(), SensorEventListener {
    companion object {
        const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
        const val TAG = "TKH"
        /**
         * Milliseconds before the scheduled task calls stopScan: 20000 ms is 20 s.
         */
        private const val STOP_SCAN_TASK_DELAY: Long = 20000
        /**
         * Used by both startForeground and the cancel in stopAll, so stopping removes the same
         * notification that starting posted.
         */
        private const val NOTIFICATION_ID = 457
        /**
         * Companion fields outlive any one service instance. Every manager call in this class is
         * null-safe, so while no manager is set those calls do nothing.
         */
        var isBeaconScanActive = false
        var domAccessManager: DomAccessManager? = null
        var mobileAccessManager: MobileAccessManager? = null
    }

    private var mSensor: Sensor? = null
    /**
     * Reference values for the motion test. Nothing in this class assigns them, so they stay 0.0
     * and each axis is compared with zero.
     */
    private var x10 = 0.0
    private var y10 = 0.0
    private var z10 = 0.0
    private lateinit var sensorManager: SensorManager
    private lateinit var mNotificationManager: NotificationManager

    /**
     * Daemon timer, so its thread does not keep the process alive. The stop task runs on this
     * thread, not the main thread.
     */
    private val timer = Timer("scanerTask", true)
    /**
     * Pending stop task. Being non-null also marks a stop as already scheduled for setStopTask.
     */
    private var currentTask: TimerTask? = null

    override fun onCreate() {
        super.onCreate()
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        LogUtil.d(TAG, "Create ScannerService")

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Linear acceleration sensor is used to detect movement
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        LogUtil.d(TAG, "SensorManager $sensorManager mSensor $mSensor")
    }

    private val binder = LocalBinder()

    /**
     * Returned from onBind, so a client in the same process gets this instance and calls its
     * public methods directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): ScannerService = this@ScannerService
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = LogUtil.d(TAG, "onAccuracyChanged $accuracy")

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor == null || event.sensor.type != Sensor.TYPE_LINEAR_ACCELERATION || event.values == null) {
            return
        }
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // Motion means any axis is more than 1.0 from its reference. With references at 0.0, a
        // reading of (1.5, 0.2, 0.1) cancels the pending stop and ensures a scan runs. A reading
        // of (0.3, 0.2, 0.1) only arms a stop if none is pending.
        if (abs(x10 - x) > 1.0 || abs(y10 - y) > 1.0 || abs(z10 - z) > 1.0) {
            cancelStopScannerTask()
            startMAScan()
        } else {
            setStopTask()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "ScannerService onDestroy")
        stopAll()
        // Cleared after stopAll, so the shared managers are not held past this service's life.
        mobileAccessManager = null
        domAccessManager = null
    }

    private fun stopAll() {
        stopBeaconScan()
        stopBTScan()
        // stopBeaconScan has just set currentTask to null, so this call schedules a fresh stopScan
        // 20 s later.
        setStopTask()
        LogUtil.d(TAG, "Cancel notification")
        mNotificationManager.cancel(NOTIFICATION_ID)
        stopSelf()
    }


    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        LogUtil.d(TAG, "ScannerService Command intent ${intent?.action}")
        // A null intent or any other action falls to the else branch and posts the notification
        // again.
        if (ACTION_STOP_SERVICE.equals(intent?.action, ignoreCase = true)) {
            LogUtil.d(TAG, "ScannerService stop all")
            stopAll()
            // Removes the notification along with foreground status.
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            LogUtil.d(TAG, "ScannerService starting")
            generateForegroundNotification()
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so that start or stop request is replayed.
        return START_REDELIVER_INTENT
    }


    /**
     * Start all scans
     */
    fun startBeaconScan() {
        // Background mode registers the sensor before the scan starts, so motion readings can
        // cancel or arm the stop timer from the first moment.
        setBackgroundMode(true)
        isBeaconScanActive = true
        LogUtil.d(TAG, "ScannerService ${getTime()} Start All Scanners")
        startAllScanners()
    }

    private fun startAllScanners() {
        startMAScan()
        setStopTask()
    }

    fun stopBeaconScan() {
        LogUtil.d(TAG, "ScannerService ${getTime()} Stopping beacon scan")
        // Unregisters the sensor, so no later reading restarts the scan or arms a stop.
        setBackgroundMode(false)
        isBeaconScanActive = false
        currentTask?.cancel()
        // Cleared so that the next start schedules its own stop.
        currentTask = null
        // purge drops cancelled tasks from the timer's queue.
        timer.purge()
    }

    fun setBackgroundMode(isBackground: Boolean) {
        mobileAccessManager?.setInBackgroundMode(isBackground)
        // The shared callback's foreground flag is always the opposite of background mode.
        ScanService.btCallback?.isForeground = !isBackground
        // register / unregister sensors to get motion when in background or foreground
        if (isBackground) {
            // register sensor to get movement events
            if (mSensor != null) {
                LogUtil.d(TAG, "Register motion sensor")
                // Without a linear acceleration sensor, nothing registers and only the timer armed
                // in startAllScanners ends the scan.
                sensorManager.registerListener(
                    this, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        } else {
            LogUtil.d(TAG, "Unregister motion sensor")
            // Removes this listener from all sensors.
            sensorManager.unregisterListener(this)
        }
    }

    fun cancelStopScannerTask() {
        // Only acts when a stop is pending, so repeated motion readings do no timer work.
        if (currentTask != null) {
            LogUtil.d(TAG, "${getTime()} Beacons/movement found, cancel stop scan task")
            currentTask?.cancel()
            currentTask = null
            timer.purge()
        }
    }

    private fun startMAScan() {
        mobileAccessManager?.let { mam ->

            if (!mam.getAutomaticallyPresentCard()) {
                mam.setAutomaticallyPresentCard(true)
            }
            // A scan that is already running is not restarted; only the callback's foreground flag
            // is reset.
            if (!mam.isScanActive()) {
                LogUtil.d(TAG, "ScannerService starting scan background")

                // With a dom manager, a filter built from DTS_SERVICE_UUID and DOM_LOCAL_NAME
                // routes matching results to its processDevice. Without one, an empty filter list
                // is passed.
                val filters: List<ResultFilter> = if (domAccessManager == null) arrayListOf() else mutableListOf(
                    ResultFilter(
                        listOf(DomManager.DTS_SERVICE_UUID, DomManager.DOM_LOCAL_NAME),
                        domAccessManager!!::processDevice
                    )
                )
                // Results and card events go to the callbacks from getCallback.
                mam.startScan(
                    options = ScanOptions(true, false),
                    scanCallbacks = getCallback(),
                    enableReaders = true,
                    resultFilters = filters
                )
            } else {
                ScanService.btCallback?.isForeground = false
            }
        }
    }

    private fun getCallback(): BTScanCallbacks {
        // reuse existing callbacks if present
        return if (ScanService.btCallback == null) {
            LogUtil.e(TAG, "Create BTScanCallbacks ")
            BTScanCallbacks(callback = object : ScanCallbacks {
                override fun onScanFailure(sdkError: SdkError) {
                    LogUtil.e(TAG, "ScannerService [BG] onScanFailure, sdkError: ${sdkError.message}")
                }

                override fun onReaderFound(physicalReader: PhysicalReader) {}

                override fun onReaderLost(physicalReader: PhysicalReader) {}

                override fun onPresentCardStarting(readerId: String, isNoAccess: Boolean, readerName: String, command: String?) {
                    LogUtil.d(TAG, "ScannerService Background onPresentCardStarting reader: $readerId, isNOAccess: $isNoAccess")
                }

                override fun onPresentCardFinished(readerId: String?, sdkError: SdkError?, params: ScanCallbacks.Params) {
                    // A non-null sdkError marks a failed presentation. Both outcomes are only
                    // logged.
                    if (sdkError != null) {
                        LogUtil.e(TAG, "PresentCardFinished [BG] error, readerId: $readerId, isNoAccess: ${params.isNoAccess}, error: ${sdkError.message}")
                    } else {
                        LogUtil.e(TAG, "PresentCardFinished [BG], readerId: $readerId, isNoAccess: ${params.isNoAccess}, omTokenId: ${params.omTokenId}")
                    }
                }

                override fun onNoAccess(readerName: String?, sdkError: SdkError, serialNumber: String?, omTokenId: String?) {
                    LogUtil.d(TAG, "onNoAccess reader: $readerName")
                }
            }, isForeground = false)
        } else {
            ScanService.btCallback?.isForeground = false
            ScanService.btCallback!!
        }
    }

    /**
     * currentTask stays set after the task runs, so no new stop is scheduled until
     * cancelStopScannerTask or stopBeaconScan clears it.
     */
    private fun setStopTask() {
        // only schedule the end scan if it is not already counting
        if (currentTask != null) return
        LogUtil.d(TAG, "${getTime()} Schedule stop scan  ")
        currentTask?.cancel()
        timer.purge()
        val task = object : TimerTask() {
            override fun run() {
                LogUtil.d(TAG, "${getTime()} Calling stop scan readers")
                mobileAccessManager?.stopScan()
            }
        }
        currentTask = task
        // One-shot: a stop armed at time t calls stopScan at t + 20 s unless it is cancelled
        // first.
        timer.schedule(task, STOP_SCAN_TASK_DELAY)
    }

    fun stopBTScan() {
        // Stops the scan at once, independent of the timer.
        mobileAccessManager?.stopScan()
    }

    private fun generateForegroundNotification() {
        val mainNotificationText = "Scanning for readers"
        val intent = Intent(this, MainActivity::class.java)
        // Tapping the notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )
        val notificationChannel = NotificationChannel(
            "beacon-ref-notification-id",
            "IPROTECT Access background",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationChannel.description = "IPROTECT Access Notification Channel"
        // Creating a channel whose id already exists does not add a second one, so repeated start
        // commands reuse it.
        mNotificationManager.createNotificationChannel(notificationChannel)
        val notificationChannelId = notificationChannel.id
        // The channel id given here is replaced by setChannelId below.
        val notificationBuilder = NotificationCompat.Builder(this, "ScannerService")
        val disconnectIntent = Intent(this, ScannerService::class.java)
        disconnectIntent.action = ACTION_STOP_SERVICE
        // The "Close application" action sends ACTION_STOP_SERVICE to onStartCommand.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for it.
        val disconnectPI = PendingIntent.getService(
            this, 0, disconnectIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )

        notificationBuilder
            .setContentTitle("IPROTECT Access")
            .setTicker("IPROTECT Access is running")
            .setContentText(mainNotificationText)
            .setSmallIcon(R.drawable.notification)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setWhen(0)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setChannelId(notificationChannelId)
            .addAction(R.drawable.notification, "Close application", disconnectPI)

        // If the system refuses the foreground start, the error is only logged and scan state is
        // left as it was.
        try {
            startForeground(NOTIFICATION_ID, notificationBuilder.build())
        } catch (e: Exception) {
            LogUtil.e(TAG, "Exception creating Foreground Service: ${e.message}")
        }
    }

    private fun getTime(): String {
        // ISO-8601 local date-time text, used only in log lines.
        return LocalDateTime.now().toString()
    }

}
