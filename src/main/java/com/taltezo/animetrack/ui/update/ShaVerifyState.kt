/*
 * Lists the stages of a SHA check, from not started to passed or failed.
 */
package com.taltezo.animetrack.ui.update

/** SHA 校验状态. */
enum class ShaVerifyState {
    NONE,
    VERIFYING,
    VERIFIED,
    FAILED
}
