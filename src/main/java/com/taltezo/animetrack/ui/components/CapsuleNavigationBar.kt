/*
 * Draws a floating, rounded bottom bar whose items are taken from bottomNavItems by route, with a
 * translucent pill that marks the active slot. The pill's position is a float index taken from one
 * of three sources: a pending jump animation, the pager's live page plus its offset fraction, or
 * the selected route. The same float sets each item's alpha and scale in CapsuleNavItem.
 * Horizontal drags over the bar scroll the pager and settle on release, while taps only report a
 * route through onNavigate. Slot widths come from the measured inner box, so the pill stays
 * invisible until the first measurement.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltezo.animetrack.data.NavigationLabelMode
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.launch

/**
 * 胶囊样式底部导航栏：跟随页面滚动时指示球会平滑滑动。
 *
 * - pagerState=null 时为静态模式（指示球固定在 selectedIndex 处）
 * - 提供 pagerState 时，指示球位置和图标颜色随 Pager 滚动偏移插值
 * - 内部指示球撑满胶囊内边距内的高度
 *
 * 本 composable 自身不消费 windowInsets。
 */

private const val INDICATOR_MIN_SCALE = 0.60f


/**
 * Pager page numbers and jumpTarget are read as positions in the filtered item list, so the
 * pager's pages must follow the same order as these items.
 */
@Composable
fun CapsuleNavigationBar(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    visiblePages: List<String> = listOf("home", "favorites", "timeline", "settings"),
    /** 传入 pagerState 可让指示球跟随滑动 */
    pagerState: PagerState? = null,
    /** 跳转目标索引；非 null 时只移动胶囊指示球，绝不驱动 Pager */
    jumpTarget: Int? = null,
    /** 底部导航显示样式，默认图标+文字 */
    labelMode: NavigationLabelMode = NavigationLabelMode.ICON_AND_TEXT,
    /** 供高级模糊采样的 HazeState */
    hazeState: HazeState,
    /** 是否启用高级模糊毛玻璃 */
    advancedBlurEnabled: Boolean = false,
    /** 高级模糊效果参数 */
    blurConfig: AdvancedBlurConfig = AdvancedBlurConfig.DEFAULT,
    modifier: Modifier = Modifier
) {
    // Order follows bottomNavItems, not visiblePages, and routes in visiblePages that match no
    // item are dropped.
    val items = bottomNavItems.filter { it.route in visiblePages }
    // An unknown currentRoute makes indexOfFirst return -1, which is clamped to 0, so the first
    // item is treated as selected.
    val selectedIndex = items.indexOfFirst { it.route == currentRoute }.coerceAtLeast(0)
    val navCount = items.size
    val scope = rememberCoroutineScope()

    // jumpTarget 非 null 时只把指示球动画到目标索引（仅移动胶囊，不驱动 Pager）；
    // jumpTarget==null 时回退到正常的 selectedIndex 指示球行为。
    val jumpAnimIndex by animateFloatAsState(
        targetValue = jumpTarget?.toFloat() ?: selectedIndex.toFloat(),
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = Spring.StiffnessMediumLow
        ),
        label = "jumpIndicator"
    )

    // 指示球连续浮点位置：检测跳转 > 滑动插值 > 静态选中
    val indicatorFloat = when {
        // The clamp pins an out-of-range target to the nearest edge. For example, jumpTarget 7
        // with 4 items stops the pill at slot 3.
        jumpTarget != null && navCount > 0 -> jumpAnimIndex.coerceIn(0f, (navCount - 1).toFloat())
        // With currentPage 1 and offset fraction 0.4 this gives 1.4, so the pill sits 40% of the
        // way from slot 1 to slot 2. Clamping keeps it inside the bar if the pager has more pages
        // than items.
        pagerState != null && navCount > 0 -> (pagerState.currentPage + pagerState.currentPageOffsetFraction)
            .coerceIn(0f, (navCount - 1).toFloat())
        else -> selectedIndex.toFloat()
    }

    // 指示球缩放：滑动时微缩（最小到 INDICATOR_MIN_SCALE），静止时保持原尺寸
    val scaleFactor = if (pagerState != null) {
        // The pill shrinks in proportion to the offset fraction. For example, a fraction of ±0.5
        // gives 1 - 0.4 * 0.5 = 0.8, and a settled page gives 1. This also applies while a jump is
        // animating.
        1f - (1f - INDICATOR_MIN_SCALE) * kotlin.math.abs(pagerState.currentPageOffsetFraction)
    } else {
        1f
    }

    // 容器像素宽度（用于指示球位置计算）
    var barWidthPx by remember { mutableFloatStateOf(0f) }
    // Density converts between the pixel maths below and the dp values that offset and width take.
    val density = LocalDensity.current
    // 完整屏宽(px)，用于把水平拖拽距离换算成 Pager 滚动分数
    val screenWidthPx = with(density) { LocalConfiguration.current.screenWidthDp.dp.toPx() }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .padding(bottom = 24.dp)
            // 滑动拖拽：整栏承接，跟手滚动 Pager
            .pointerInput(pagerState) {
                // Keying on pagerState restarts the gesture block when a pager is supplied or
                // replaced. Without a pager, drags are ignored but taps still work.
                if (pagerState == null) return@pointerInput
                // On release the pager animates to currentPage, which is the page nearest the
                // current scroll position, so it snaps to the closest page.
                detectHorizontalDragGestures(onDragEnd = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage) } }) { change, dragAmount ->
                    change.consume()
                    // 向左拖(dx<0)应前往下一页：把像素按屏宽换算为分数再乘页宽，跟手滚动；松手后停在最近的页
                    if (screenWidthPx > 0f) {
                        // The drag is converted to a fraction of the screen width and then to page
                        // pixels. For example, with a 1080px screen and 1080px pages, a -54px drag
                        // scrolls forward 54px (5% of a page). The sign is flipped because
                        // dragging left means going forward.
                        scope.launch { pagerState.scrollBy(-dragAmount / screenWidthPx * pagerState.layoutInfo.pageSize) }
                    }
                }
            }
    ) {
        val colors = MaterialTheme.colorScheme
        // A transparent container lets the blur applied by the haze effect show through. Otherwise
        // the bar is drawn as a solid surfaceContainer.
        val containerColor = if (advancedBlurEnabled) {
            Color.Transparent
        } else {
            colors.surfaceContainer
        }

        // The shadow and the clip use the same squircle shape as the Surface, so the shadow, the
        // border and the blurred area all line up.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .shadow(4.dp, shape = SquircleShape(100.dp))
                .clip(SquircleShape(100.dp))
                .then(
                    if (advancedBlurEnabled) {
                        advancedHazeEffect(hazeState, blurConfig, null)
                    } else {
                        Modifier
                    }
                ),
            shape = SquircleShape(100.dp),
            color = containerColor,
            border = BorderStroke(
                width = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
            )
        ) {
            // onSizeChanged comes before padding, so barWidthPx includes the 4dp inset on each
            // side. That is why paddingPx is subtracted twice below.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged { barWidthPx = it.width.toFloat() }
                    .padding(4.dp)
            ) {
                if (navCount > 0) {
                    val paddingPx = with(density) { 4.dp.toPx() }
                    // For example, a 320px bar at density 2.75 loses 11px per side, leaving 298px.
                    // With 4 items each slot is 74.5px, and indicatorFloat 1.4 puts the pill
                    // 104.3px from the left edge.
                    val contentWidth = (barWidthPx - paddingPx * 2).coerceAtLeast(0f)
                    // Before the first measurement this stays 0, giving a zero-width pill at
                    // offset 0.
                    val itemWidthPx = if (contentWidth > 0f) contentWidth / navCount else 0f
                    val indicatorOffsetDp = with(density) {
                        (indicatorFloat * itemWidthPx).toDp()
                    }
                    // 宽度跟随项数动态铺开
                    val itemWidthDp = with(density) { itemWidthPx.toDp() }

                    // 指示球：撑满内边距内的高度；容器宽度测得前保持透明
                    val indicatorAlpha by animateFloatAsState(
                        targetValue = if (barWidthPx > 0f) 1f else 0f,
                        animationSpec = tween(durationMillis = 150),
                        label = "indicatorAlpha"
                    )

                    // The pill is drawn before the Row, so it sits behind the icons. graphicsLayer
                    // scales around the layer centre, so a shrinking pill stays centred on its
                    // slot.
                    Box(
                        modifier = Modifier
                            .offset(x = indicatorOffsetDp)
                            .graphicsLayer {
                                scaleX = scaleFactor
                                scaleY = scaleFactor
                                // The alpha fades in over 150 ms once the width is known, which
                                // hides the zero-width pill from before measurement.
                                alpha = indicatorAlpha
                            }
                            .width(itemWidthDp)
                            .fillMaxHeight()
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
                    )
                }

                // 图标行：weight(1f) 等分项宽，与指示球同宽
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // isSelected follows the route, not the pill. During a swipe the selected icon
                    // and colour switch only when currentRoute changes, while alpha and scale
                    // track the pill continuously.
                    items.forEachIndexed { index, item ->
                        val isSelected = index == selectedIndex
                        // 每项按与指示球的距离插值：重合为 1，相距 navCount-1 格为 0
                        val weight = if (navCount > 1) {
                            // Because indicatorFloat is clamped, weight stays between 0 and 1. For
                            // example, with 4 items and the pill at 1.4, item 0 gets 1 - 1.4/3 ≈
                            // 0.53 and item 1 gets 1 - 0.4/3 ≈ 0.87.
                            1f - kotlin.math.abs(indicatorFloat - index) / (navCount - 1)
                        } else {
                            // With a single item selectedIndex is clamped to 0, so that item
                            // always gets weight 1.
                            if (isSelected) 1f else 0f
                        }
                        // Each slot remembers its own interaction source by call position. It
                        // exists only so the click can be given a null indication.
                        val interactionSource = remember { MutableInteractionSource() }

                        // 每项占 1/navCount 宽度，点击区域与图标中心一致
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                // 无点击波纹
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = { onNavigate(item.route) }
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // A tap only calls onNavigate. The pill moves only when the caller
                            // changes currentRoute, jumpTarget or the pager.
                            CapsuleNavItem(
                                item = item,
                                isSelected = isSelected,
                                weight = weight,
                                labelMode = labelMode
                            )
                        }
                    }
                }
            }
        }
    }
}

/** 单个导航项：图标 + 单行标签文字，越靠近指示球越大越清晰，选中时着主色 */
@Composable
private fun CapsuleNavItem(
    item: BottomNavItem,
    isSelected: Boolean,
    weight: Float,
    labelMode: NavigationLabelMode
) {
    // 未选中时按距离在 35%～100% 之间插值
    val alpha = 0.35f + 0.65f * weight
    // A selected item uses opaque primary and ignores the distance alpha. The spring smooths the
    // colour change when isSelected flips, and it is retargeted on every frame while a swipe
    // changes the weight.
    val iconColor by animateColorAsState(
        targetValue = if (isSelected) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = alpha),
        animationSpec = androidx.compose.animation.core.spring(
            stiffness = 600f
        ),
        label = "iconColor"
    )
    // The label uses the same target and spring as the icon, so the two fade together.
    val textColor by animateColorAsState(
        targetValue = if (isSelected) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = alpha),
        animationSpec = androidx.compose.animation.core.spring(
            stiffness = 600f
        ),
        label = "textColor"
    )
    // 最远 0.88，与指示球重合 1.00
    val scale = 0.88f + 0.12f * weight

    // verticalArrangement=Center：图标/文字作为一组垂直居中，与指示球共享中心
    Column(
        modifier = Modifier.graphicsLayer { scaleX = scale; scaleY = scale },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 仅在 IconOnly / IconAndText 时显示图标，尺寸由显示模式决定
        if (labelMode != NavigationLabelMode.TEXT_ONLY) {
            // The label is resolved here too so the icon has a contentDescription, including in
            // icon-only mode.
            val itemLabel = stringResource(item.titleRes)
            // Icon-only mode uses a larger 24dp icon, since there is no text beneath it.
            Icon(
                imageVector = if (isSelected) item.selectedIcon else item.unselectedIcon,
                contentDescription = itemLabel,
                modifier = Modifier.size(
                    if (labelMode == NavigationLabelMode.ICON_ONLY) 24.dp else 20.dp
                ),
                tint = iconColor
            )
        }
        // 仅在 TextOnly / IconAndText 时显示标签文字，大小由显示模式决定
        if (labelMode != NavigationLabelMode.ICON_ONLY) {
            val itemLabel = stringResource(item.titleRes)
            // Text-only mode gets a larger 14sp label. maxLines = 1 keeps every slot to a single
            // line, so the column stays centred at a predictable height.
            Text(
                text = itemLabel,
                color = textColor,
                fontSize = if (labelMode == NavigationLabelMode.TEXT_ONLY) 14.sp else 10.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1
            )
        }
    }
}
