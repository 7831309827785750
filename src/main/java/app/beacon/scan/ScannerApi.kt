/*
 * Contract for BeaconScanner: start and stop pairs for ranging and monitoring, plus AltBeacon
 * notifier callbacks.
 */
package app.beacon.scan

import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier

interface ScannerApi : RangeNotifier, MonitorNotifier {
    fun startRanging()
    fun stopRanging()
    fun startMonitoring()
    fun stopMonitoring()
}
