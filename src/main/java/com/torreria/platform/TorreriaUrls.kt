/*
 * Collects the fixed web, legal, support and social addresses as compile-time constants. PRIVACY,
 * TERMS, TELEGRAM, SUPPORT_EMAIL_URI and INSTAGRAM are built from other constants, so editing one
 * base value changes the links built on it.
 */
package com.torreria.platform

object TorreriaUrls {

    const val DOMAIN: String = "citycatalog.example"
    const val API: String = "https://api.citycatalog.example/api"
    const val WEBSITE: String = "https://citycatalog.example"
    

    const val PRIVACY: String = "$WEBSITE/privacy.html"
    const val TERMS: String = "$WEBSITE/terms.html"

    const val TELEGRAM_ID: String = "helpdesk_team"
    const val TELEGRAM: String = "https://t.me/$TELEGRAM_ID"

    const val SUPPORT_EMAIL: String = "hello@citycatalog.example"

    /**
     * The subject in this mailto link is percent-encoded, with %20 standing for the space.
     */
    const val SUPPORT_EMAIL_URI: String = "mailto:$SUPPORT_EMAIL?subject=CityCatalog%20Support"
    
    const val INSTAGRAM_ID: String = "citycatalog_page"
    const val INSTAGRAM: String = "https://www.instagram.com/$INSTAGRAM_ID/"
}
