package com.taltezo.animetrack.stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/*
 * Stands in for the cover image hosts (Bangumi's lain.bgm.tv, TMDB's image.tmdb.org): serves a
 * small solid PNG, its colour taken from the name, for each cover path that stubs/data.json names.
 */
internal fun registerCovers(s: StubServer) {
    for (prefix in listOf("/covers/", "/tmdb-images/")) s.route("GET", prefix) { req ->
        val name = req.rest(prefix)
        if (name.isEmpty() || "/$name\"" !in s.data.toString()) return@route s.error(404, "no such image")
        val image = BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(name.hashCode() or 0x404040); fillRect(0, 0, 16, 24); dispose() }
        StubServer.Response(200, ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray(), "image/png")
    }
}
