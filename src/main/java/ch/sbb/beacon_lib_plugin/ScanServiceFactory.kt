/*
 * Gives the scanner manager a function that builds a new BeaconScanner for each ScanSettings it
 * passes, bound to the Context given at construction.
 */
package ch.sbb.beacon_lib_plugin

import android.content.Context
import app.beacon.scan.BeaconScanner
import app.beacon.scan.ScanSettings
import app.beacon.scan.ScannerApi

internal class ScanServiceFactory(
    private val context: Context
) : (ScanSettings) -> ScannerApi {

    override fun invoke(scanSettings: ScanSettings): ScannerApi {
        return BeaconScanner(context = context, settings = scanSettings)
    }
}
