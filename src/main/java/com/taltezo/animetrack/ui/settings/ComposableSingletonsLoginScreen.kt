package com.taltezo.animetrack.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.taltezo.animetrack.R

/** Lambda titre de l'écran. */
val LoginTitleLambda: @Composable () -> Unit =
    { Text(stringResource(R.string.login_screen_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold) }

/** Lambda icône retour. */
val LoginBackIconLambda: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.common_back)) }
