/*
 * Serves as the scanner's beacon-change callback. Each invocation sends the whole collection to
 * Dart in one beaconsChanged call, with every beacon wrapped in BeaconScanResult and converted to
 * a map.
 */
package ch.sbb.beacon_lib_plugin

import app.beacon.scanResultToMap
import ch.sbb.esta.mobile.android.beaconlib.beacon.BaseBeacon
import io.flutter.plugin.common.MethodChannel

internal class BeaconsListener(
    private val channel: MethodChannel
) : (Collection<BaseBeacon>) -> Unit {

    private fun sendBeacons(beacons: Collection<BaseBeacon>) {
        this.channel.invokeMethod("beaconsChanged", beacons.map { BeaconScanResult(it).scanResultToMap() })
    }

    override fun invoke(beacons: Collection<BaseBeacon>) {
        sendBeacons(beacons)
    }
}
