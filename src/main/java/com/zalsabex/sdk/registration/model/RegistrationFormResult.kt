package com.zalsabex.sdk.registration.model

/** What the registration form found and what the player did with it. */
class RegistrationFormResult(
    val isRequired: Boolean,
    val isSkippable: Boolean,
    val gameMinAge: Int,
    val governmentMinAge: Int,
    val hasIdentified: Boolean,
    val hasSkipped: Boolean,
    val wasFormDisplayed: Boolean,
) {
    override fun toString(): String = "RegistrationFormResult(required=$isRequired, skippable=$isSkippable, " +
        "gameMinAge=$gameMinAge, governmentMinAge=$governmentMinAge, identified=$hasIdentified, " +
        "skipped=$hasSkipped, displayed=$wasFormDisplayed)"
}
