/*
 * Request body for registering an app account; email may be null.
 */
package com.taltezo.animetrack.data.network

data class UserAuthRegisterRequest(val username: String, val password: String, val email: String?)
