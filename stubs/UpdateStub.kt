package com.taltezo.animetrack.stubs

import com.taltezo.animetrack.data.remote.compareVersions
import java.security.MessageDigest

/*
 * Stands in for the app's update server: the releases in the "update" part of stubs/data.json
 * (versionName, changelog, forceUpdate), the latest being the highest version; each release's APK
 * is a few bytes made from its version, served with their SHA-256.
 */
internal fun registerUpdate(s: StubServer) {
    fun apk(version: String) = "APK $version".toByteArray()
    s.route("GET", "/update/releases/") { req ->
        val tag = req.rest("/update/releases/")
        val releases = s.data.getAsJsonObject("update").getAsJsonArray("releases").map { it.asJsonObject }
        val release = if (tag == "latest") {
            releases.maxWithOrNull { a, b -> compareVersions(a["versionName"].asString, b["versionName"].asString) }
        } else {
            releases.firstOrNull { it["versionName"].asString == tag }
        } ?: return@route s.error(404, "no such release")
        val version = release["versionName"].asString
        val sha = MessageDigest.getInstance("SHA-256").digest(apk(version)).joinToString("") { "%02x".format(it) }
        s.json(release.deepCopy().apply {
            addProperty("downloadUrl", s.url("/update/apk/$version.apk"))
            addProperty("sha256", sha)
        })
    }
    s.route("GET", "/update/apk/") { req ->
        StubServer.Response(200, apk(req.rest("/update/apk/").removeSuffix(".apk")), "application/vnd.android.package-archive")
    }
}
