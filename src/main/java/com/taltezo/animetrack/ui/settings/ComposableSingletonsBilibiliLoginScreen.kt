/*
 * Keeps the fixed texts and icons of the Bilibili login screen as composable lambdas stored in
 * properties of a single object, so each lambda is created once when the object initializes.
 * Lambdas with a RowScope receiver fit content slots that expect row content, such as Material3
 * button bodies. The other lambdas fit plain title or icon slots. Every lambda resolves its string
 * through stringResource when it composes, so it picks up the current locale.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R

/**
 * 这是一个单例类，用于存储在Compose中复用的Lambda表达式
 */
internal object ComposableSingletonsBilibiliLoginScreen {

  /**
   * Sets SemiBold explicitly on top of headlineSmall, overriding whatever weight that style
   * carries.
   */
  val titleText: @Composable (() -> Unit) = {
    Text(
      text = stringResource(R.string.bilibili_login_title),
      fontWeight = FontWeight.SemiBold,
      style = MaterialTheme.typography.headlineSmall,
    )
  }
  /**
   * The AutoMirrored arrow flips in right-to-left layouts, and its description is what
   * accessibility services announce.
   */
  val backIcon: @Composable (() -> Unit) = {
    Icon(
      imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
      contentDescription = stringResource(R.string.common_back)
    )
  }
  val logoutText: @Composable (RowScope.() -> Unit) = {
    Text(
      text = stringResource(R.string.bilibili_login_logout),
    )
  }
  /**
   * The icon has a null description because the following text already labels the row, and it sits
   * 8dp before that text at 18dp square.
   */
  val openBiliText: @Composable (RowScope.() -> Unit) = {
    Icon(
      imageVector = Icons.Rounded.QrCodeScanner,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = stringResource(R.string.bilibili_login_open_bilibili))
  }
  val regenQrText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.bilibili_login_regenerate_qr))
  }
  val retryText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.common_retry))
  }
  val skipText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.bilibili_login_skip))
  }
  val addText: @Composable (RowScope.() -> Unit) = {
    Text(
      text = stringResource(R.string.bilibili_login_confirm_add),
    )
  }
  /**
   * This dialog title uses its own string resource and the default text style, unlike the bolder
   * titleText.
   */
  val loginTitle: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.bilibili_login_dialog_title))
  }
}
