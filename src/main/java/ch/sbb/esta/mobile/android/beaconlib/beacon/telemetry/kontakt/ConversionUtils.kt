package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt

import java.nio.ByteBuffer

class ConversionUtils {

    companion object {

        /**
         * Parse a ByteArray of up to 4 bytes into an Integer.
         *
         * @param input
         * ByteArray (Big endian) of at most 4 bytes representing a possible integer value.
         * @return the resultant int value.
         */
        private fun asInt(input: ByteArray?) = if (input == null || input.isEmpty()) {
            throw IllegalArgumentException("Input byte array is empty")
        } else {
            // Shorter inputs are zero-padded at the high end, so two or three bytes never give a
            // negative result: [0xFF, 0xFE] gives 65534.
            val resultBytes = byteArrayOf(0, 0, 0, 0)
            when (input.size) {
                // A single byte is sign-extended instead, so 0xFF gives -1, unlike the padded
                // cases.
                1 -> input[0].asInt()
                2 -> {
                    resultBytes[2] = input[0]
                    resultBytes[3] = input[1]
                    ByteBuffer.wrap(resultBytes).int
                }
                3 -> {
                    resultBytes[1] = input[0]
                    resultBytes[2] = input[1]
                    resultBytes[3] = input[2]
                    ByteBuffer.wrap(resultBytes).int
                }
                4 -> {
                    resultBytes[0] = input[0]
                    resultBytes[1] = input[1]
                    resultBytes[2] = input[2]
                    resultBytes[3] = input[3]
                    ByteBuffer.wrap(resultBytes).int
                }
                else -> throw IllegalArgumentException("Input byte array exceeds max integer size (4 bytes)")
            }
        }

        /**
         * The result is sign-extended: 0x80 gives -128 and 0x7F gives 127.
         */
        fun Byte.asInt() = this.toInt()

        /**
         * Reverses in place and returns the same array, not a copy.
         */
        private fun invert(array: ByteArray): ByteArray {
            val length = array.size
            val middle = length / 2

            for (i in 0 until middle) {
                val b = array[i]
                array[i] = array[length - 1 - i]
                array[length - 1 - i] = b
            }

            return array
        }

        /**
         * Parse a ByteArray (Little endian) of up to 4 bytes into an Integer.
         *
         * @param input
         * ByteArray (little endian) of up to 4 bytes representing a possible integer value.
         * @return the resultant int value.
         */
        fun ByteArray?.asIntFromLittleEndianBytes() = if (this == null || this.isEmpty()) {
            throw IllegalArgumentException("Input byte array is null or empty")
        } else {
            // Mutates the caller's array. [0x01, 0x02] becomes [0x02, 0x01], which reads as 513.
            asInt(invert(this))
        }

        /**
         * Checks if <code>array</code> begins with <code>prefix</code>.
         * @receiver The ByteArray that could potentially begin with <code>prefix</code>
         * @param prefix The ByteArray that should be at the beginning of <code>array</code>
         * @return true if <code>array</code> begins with <code>prefix</code>, false otherwise
         */
        fun ByteArray.doesArrayBeginWith(prefix: ByteArray) = if (this.size < prefix.size) {
            false
        } else {
            // An empty prefix always matches.
            prefix.indices.none { this[it] != prefix[it] }
        }

        fun ByteArray?.extractSubdata(start: Int, length: Int) = if (this == null) {
            throw IllegalArgumentException("Input byte array is null")
        } else {
            // Returns null rather than throwing when the range overruns: size 10, start 8, length
            // 3 gives null.
            if (this.size < start + length) {
                null
            } else {
                ByteArray(length).also { System.arraycopy(this, start, it, 0, length) }
            }
        }
    }
}
