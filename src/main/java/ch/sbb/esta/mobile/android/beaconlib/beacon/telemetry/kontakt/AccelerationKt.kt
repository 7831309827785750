/*
 * Turns an array of exactly three bytes into an Acceleration, giving each axis as the byte's
 * signed decimal text, so 0xFF becomes "-1". Any other length throws.
 */
@file:JvmName("AccelerationKt")

package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt

internal fun ByteArray.toAcceleration() = if (this.size == 3) {
    Acceleration(
            this[0].toString(),
            this[1].toString(),
            this[2].toString()
    )
} else {
    throw IllegalStateException("This is not a valid representation of acceleration data")
}
