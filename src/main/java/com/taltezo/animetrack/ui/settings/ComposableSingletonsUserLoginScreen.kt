/*
 * Holds composable lambdas that each draw one piece of login-screen text or the back icon, reading
 * every string through stringResource during composition so it follows the current locale. They
 * capture nothing, so theme and text come only from composition locals. Because they are vals of
 * an object, each lambda is built once and the same instance is returned on every read.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.taltezo.animetrack.R

/**
 * Shared, non-capturing composable lambdas used by the user login screen.
 */
object ComposableSingletonsUserLoginScreen {
  /**
   * The SemiBold fontWeight overrides whatever weight headlineSmall defines.
   */
  internal val titleText: @Composable () -> Unit = {
    Text(
            text = stringResource(R.string.user_login_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
          )
  }

  /**
   * The auto-mirrored arrow flips in right-to-left layouts, and the contentDescription gives
   * screen readers the back label.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
          )
  }

  /**
   * The RowScope receiver lets this fill a row-scoped content slot, such as a Material3 button's
   * content.
   */
  internal val changePwText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.user_login_change_password))
  }

  /**
   * There is no style here, so the label takes the text style supplied by its caller.
   */
  internal val usernameLabel: @Composable () -> Unit = {
            Text(stringResource(R.string.user_login_username))
          }

  internal val passwordLabel: @Composable () -> Unit = {
            Text(stringResource(R.string.user_login_password))
          }

  internal val registerText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.user_login_no_account_register))
      }

  internal val cancelText: @Composable (RowScope.() -> Unit) = {
            Text(stringResource(R.string.common_cancel))
          }

  /**
   * This uses the same string as changePwText but with title styling, so the button and the title
   * share one text.
   */
  internal val changePwTitle: @Composable () -> Unit = {
        Text(
          stringResource(R.string.user_login_change_password),
          style = MaterialTheme.typography.titleLarge,
          fontWeight = FontWeight.SemiBold,
        )
      }

  internal val oldPwLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.user_login_old_password))
  }

  internal val newPwLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.user_login_new_password))
  }

  internal val pwMinHint: @Composable () -> Unit = {
                Text(stringResource(R.string.user_login_password_min_hint))
              }

  internal val confirmPwLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.user_login_confirm_new_password))
  }
}
