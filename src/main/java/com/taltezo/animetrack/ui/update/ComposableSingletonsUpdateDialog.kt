/*
 * Supplies the fixed text for the update dialog's buttons and headings. Each one is a composable
 * lambda that reads a string resource when it is composed, so the labels follow the current
 * locale. Lambdas with a RowScope receiver fit button content slots, while the three lambdas
 * without a receiver fit title and body slots. Because they are vals of a single object, each
 * lambda is created once and the same instance is passed on every recomposition.
 */
package com.taltezo.animetrack.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.taltezo.animetrack.R

/**
 * 更新弹窗 composable 定义.
 */
object ComposableSingletonsUpdateDialog {
    /**
     * The RowScope receiver lets this be passed straight in as a button's content, though the
     * scope itself is not used inside.
     */
    val skipText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_skip)
        )
    }
    val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_cancel)
        )
    }
    val updateNowText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_update_now)
        )
    }
    val redownloadText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_redownload)
        )
    }
    val laterText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_later)
        )
    }
    /**
     * Shows the same string as redownloadText but is a separate instance.
     */
    val redownloadTextInDialog: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_redownload)
        )
    }
    val installText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_install)
        )
    }
    val retryInstallText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_retry_install)
        )
    }
    val okText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok)
        )
    }
    /**
     * It has no receiver, so it fits a title slot, and the bold weight marks it as a heading.
     */
    val upToDateText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_up_to_date),
            fontWeight = FontWeight.Bold
        )
    }
    val upToDateMessageText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_up_to_date_message)
        )
    }
    val errorOkText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok)
        )
    }
    val failedText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.update_dialog_failed),
            fontWeight = FontWeight.Bold
        )
    }
}
