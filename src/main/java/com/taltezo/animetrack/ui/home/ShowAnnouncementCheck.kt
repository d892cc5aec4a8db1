/*
 * Combines the update and announcement UI states into one Boolean that gates the announcement
 * dialog.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.ui.announcement.AnnouncementUiState
import com.taltezo.animetrack.ui.update.UpdateUiState

/**
 * 检查是否可以显示公告弹窗：
 * 1. 当前没有待显示的更新信息（updateInfo == null）
 * 2. 公告检测标记了 pendingShow（说明确实有未显示的公告）
 */
internal class ShowAnnouncementCheck {
    suspend operator fun invoke(update: UpdateUiState, announcement: AnnouncementUiState): Boolean {
        // A pending update wins: any non-null updateInfo yields false, even when pendingShow is
        // true.
        return update.updateInfo == null && announcement.pendingShow
    }
}
