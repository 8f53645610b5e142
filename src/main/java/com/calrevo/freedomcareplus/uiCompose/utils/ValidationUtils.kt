package com.calrevo.freedomcareplus.uiCompose.utils

/**
 * Checks for the profile fields (address, apartment, phones, e-mail).
 */
object ValidationUtils {

    // Same shape as android.util.Patterns.EMAIL_ADDRESS: local part, "@", then a domain with at
    // least one dot.
    private val EMAIL = Regex(
        "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
    )

    // Markup, quoting and escape characters that have no place in an address, a phone number or
    // an e-mail address.
    private const val INVALID_CHARACTERS = "<>\"\\;{}[]|^`~"

    /** True for a whole string shaped like an e-mail address; an empty string is not valid. */
    fun isValidEmail(email: String): Boolean = EMAIL.matches(email)

    /** True when the text holds a control character or one of the characters above. */
    fun containsInvalidCharacters(text: String): Boolean =
        text.any { it.isISOControl() || INVALID_CHARACTERS.indexOf(it) >= 0 }
}
