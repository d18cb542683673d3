/* Stand-in for a social network's sign-in client (not served): ActionBarFragment only holds a field of this type. */
package com.meltavex.service.sso.android.client;

public class RenRen {
}
