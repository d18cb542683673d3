/*
 * Describes one social service: it reports whether login and sharing are available and whether a
 * user is logged in, and runs login and share, which report a String through a callback.
 */
package com.allatra.social

import android.app.Activity
import com.allatra.social.pojo.LoginDTO
import com.allatra.social.pojo.ShareDTO

interface SocialApi {

    /**
     * SocialCore stores each service under this name.
     */
    val name: String

    fun isLoggedIn(): Boolean

    fun login(activity: Activity, loginDTO: LoginDTO, callback: (String) -> Unit)

    fun logout()

    fun canShare(): Boolean

    fun canLogin(): Boolean

    fun share(activity: Activity, dto: ShareDTO, callback: (String) -> Unit)
}
