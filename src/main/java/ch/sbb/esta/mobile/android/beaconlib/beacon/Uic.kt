/*
 * Wraps a 12-digit UIC wagon identification mark, rejecting at construction any string that is not
 * 12 characters, numeric and Luhn-valid, then splitting it into fixed-width parts and a spaced
 * display form.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon

class Uic(private val value: String) {

    init {
        // The init block runs before the property initializers below, so their substring calls
        // only ever see a 12-character value.
        require(value.length == 12 && isNumeric(value) && isLuhnValid(value)) {
            "Provided string is invalid UIC identification mark: $value"
        }
    }

    val constructionCode: String = value.substring(0, 2)
    val countryCode: String = value.substring(2, 4)
    val wagonNumber: String = value.substring(4, 5)
    val id1: String = value.substring(5, 8)
    val id2: String = value.substring(8, 11)
    val checkDigit: String = value.substring(11, 12)
    /**
     * Groups of 2, 2, 1, 3 and 3 digits joined by spaces, then a hyphen before the check digit.
     */
    val formattedUic: String = "$constructionCode $countryCode $wagonNumber $id1 $id2-$checkDigit"

    // Luhn checksum over all digits, including the check digit
    private fun isLuhnValid(value: String): Boolean {
        val integers: List<Int> = value.trim().toCharArray().map { Character.getNumericValue(it) }
        // With 12 digits, indices 0, 2, ..., 10 are doubled and index 11, the check digit, is
        // added unchanged.
        return integers.mapIndexed(::luhn).sum() % 10 == 0
    }

    private fun isNumeric(value: String): Boolean = value.toLongOrNull() != null

    /**
     * Digits at even indices, every second one left of the check digit, are doubled and reduced to
     * their digit sum. For example, 7 becomes 14, then 14 % 10 + 1 = 5.
     */
    private fun luhn(index: Int, value: Int): Int = value.let {
        if (index % 2 == 0) {
            val x = it * 2
            if (x > 9) {
                x % 10 + 1
            } else x
        } else it
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val uic1 = other as Uic
        return value == uic1.value
    }

    override fun toString(): String {
        return "UIC{value='$formattedUic'}"
    }
}
