package com.taltezo.animetrack.ui.settings

// 提醒时间预设（hour:minute + 展示文案）
data class PresetTime(val hour: Int, val minute: Int, val label: String)
