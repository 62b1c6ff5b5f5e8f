/*
 * Small helpers that turn nullable values, lists and booleans into non-null defaults and check
 * that a string parses as an Int.
 */
package `in`.ralrofen.consumer2

fun <T> T.isNull() = this == null

fun <T> T.isNotNull() = this != null

fun <T> T?.orDefault(default: T): T {
    return if (this == null) {
        default
    } else
        this
}

fun <T> ArrayList<T>.getIfExist(index: Int): T? {
    return if (this.size > index) {
        this[index]
    } else
        null
}

fun Boolean?.isTrue(): Boolean {
    if (this == null)
        return false
    return this
}

/**
 * For example, "42" gives true, while "4.2" and digits beyond the Int range give false, because
 * toIntOrNull returns null for them.
 */
fun isValidNumber(numberInString: String): Boolean {
    return numberInString.toIntOrNull().isNotNull()
}

fun <T> ArrayList<T>?.sameOrEmpty() : ArrayList<T> {
    if (this == null)
        return arrayListOf()
    return this
}
