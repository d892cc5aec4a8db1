package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.taltezo.animetrack.R

/** Lambda titre de l'écran. */
val FeaturesTitleLambda: @Composable () -> Unit =
    { Text(stringResource(R.string.features_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold) }

/** Lambda icône retour. */
val FeaturesBackIconLambda: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.common_back)) }

/** Spacer 4.dp dans la LazyColumn. */
val FeaturesSpacer4Lambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }

/** Spacer 16.dp dans la LazyColumn. */
val FeaturesSpacer16Lambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(16.dp)) }
