/*
 * Holds a user id with an optional enrollment. It is built only through createOrNull, which
 * returns null for ids of zero or below.
 */
package app.session

data class User private constructor(
    val userId: Int,
    val enrollment: Enrollment2?,
) {
    companion object {
        fun createOrNull(userId: Int, enrollment: Enrollment2?): User? =
            if (userId <= 0) {
                null
            } else {
                User(
                    userId,
                    enrollment
                )
            }
    }
}
