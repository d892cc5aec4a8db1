/*
 * Declares a class with no properties, so its instances carry no data.
 */
package com.taltezo.animetrack.data.network

class EmptyRequestBody
