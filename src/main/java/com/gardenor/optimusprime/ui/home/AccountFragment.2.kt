package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.BuildConfig
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.SectionEntity
import com.gardenor.optimusprime.utils.dday.DdayManager
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class AccountFragment : Fragment() {

    @OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
    @Composable
    fun TabContainer(userConnected: Boolean?) {
        val pagerState = rememberPagerState(0)
        val scope = rememberCoroutineScope()
        val tabHeight = 48.dp
        // Nested scroll deltas arrive in pixels, so the clamp bound must be in pixels too.
        val tabHeightPx = with(LocalDensity.current) { tabHeight.roundToPx().toFloat() }
        val tabOffsetHeightPx = remember { mutableStateOf(0f) }
        // Moves the tab row with the scroll of the pager content, within the tab row height
        val nestedScrollConnection = remember {
            object : NestedScrollConnection {
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    val delta = available.y
                    val newOffset = tabOffsetHeightPx.value + delta
                    // The offset is clamped to [-tabHeightPx, 0]. With a 48dp row at density 2
                    // (96px), a scroll of -150px leaves -96px, so the row hides fully but goes no
                    // further. It never moves below its resting place.
                    tabOffsetHeightPx.value = newOffset.coerceIn(-tabHeightPx, 0f)
                    // Nothing is consumed, so the pager content still receives the whole scroll
                    // while the row slides.
                    return Offset.Zero
                }
            }
        }

        val tabs: MutableList<TabRowItem> = mutableListOf(
            TabRowItem(
                title = stringResource(R.string.tab_account),
                content = { TabAccount(userConnected, pagerState) },
            )
        )

        // Tabs follow the order of FEATURE_SECTION_ITEMS after the fixed account tab. Other
        // section values add no tab, and a repeated value adds the tab twice.
        BuildConfig.FEATURE_SECTION_ITEMS.forEach { sectionItem ->
            when (sectionItem) {
                SectionEntity.tickets -> tabs.add(
                    TabRowItem(
                        title = stringResource(R.string.tab_tickets),
                        content = { TabTickets(userConnected, pagerState) },
                    )
                )

                SectionEntity.historical -> tabs.add(
                    TabRowItem(
                        title = stringResource(R.string.tab_history),
                        content = { TabHistory(userConnected, pagerState) },
                    )
                )

                SectionEntity.settings -> tabs.add(
                    TabRowItem(
                        title = stringResource(R.string.tab_settings),
                        content = { TabSettings(userConnected, DdayManager.isItDday(), pagerState) },
                    )
                )

                else -> {}
            }
        }

        // The higher zIndex keeps the banner drawn above the tab box when it slides upward.
        Row(
            modifier = Modifier.zIndex(1f),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            AdBanner(userConnected)
        }

        Box(
            modifier = Modifier.offset {
                IntOffset(0, tabOffsetHeightPx.value.roundToInt())
            },
            contentAlignment = Alignment.TopStart,
        ) {
            ScrollableTabRow(
                modifier = Modifier.height(tabHeight),
                backgroundColor = Color(DSTheme.colors.colorPrimary),
                contentColor = Color(DSTheme.colors.textSelectedTab),
                edgePadding = 0.dp,
                selectedTabIndex = pagerState.currentPage,
                indicator = { tabPositions: List<TabPosition> ->
                    val currentTabPosition = tabPositions[pagerState.currentPage]
                    val offset = pagerState.currentPageOffsetFraction.absoluteValue
                    if (offset > 0) {
                        // A positive fraction means the swipe heads to the next page and a
                        // negative one to the previous page. The coerceIn keeps the index valid on
                        // the first and last pages.
                        val nextTabIndex =
                            if (pagerState.currentPageOffsetFraction > 0) {
                                (pagerState.currentPage + 1).coerceIn(0, tabPositions.size - 1)
                            } else {
                                (pagerState.currentPage - 1).coerceIn(0, tabPositions.size - 1)
                            }
                        val nextTabPosition = tabPositions[nextTabIndex]
                        val currentTabWidth = currentTabPosition.width
                        val nextTabWidth = nextTabPosition.width
                        // The width blends between both tabs. For a current width of 100dp, a next
                        // width of 140dp and an offset of 0.25, it is 100*0.75 + 140*0.25 = 110dp.
                        val indicatorWidth =
                            (currentTabWidth * (1 - offset) + nextTabWidth * offset)
                        // For a current left of 0dp, a next left of 100dp and an offset of 0.25,
                        // the indicator starts 25dp to the right.
                        val delta =
                            (nextTabPosition.left - currentTabPosition.left) * offset
                        TabRowDefaults.Indicator(
                            Modifier
                                .fillMaxWidth()
                                .wrapContentSize(Alignment.BottomStart)
                                .offset(x = currentTabPosition.left + delta)
                                .width(indicatorWidth)
                        )
                    } else {
                        // With no page offset, the indicator sits exactly on the selected tab.
                        TabRowDefaults.Indicator(
                            Modifier.tabIndicatorOffset(currentTabPosition)
                        )
                    }
                },
                tabs = {
                    tabs.forEachIndexed { index, item ->
                        Tab(
                            selected = pagerState.currentPage == index,
                            selectedContentColor = Color(DSTheme.colors.textSelectedTab),
                            text = {
                                Text(text = item.title)
                            },
                            onClick = {
                                scope.launch {
                                    // This jumps to the page without an animated scroll.
                                    pagerState.scrollToPage(index)
                                }
                            },
                        )
                    }
                }
            )

            // The pager is pushed down by the tab height so it starts below the row. Being inside
            // the moving box, it slides with the row.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .offset { IntOffset(0, tabHeightPx.roundToInt()) },
                contentAlignment = Alignment.TopStart,
            ) {
                // Setting beyondBoundsPageCount to the tab count keeps every page composed, so
                // off-screen tabs keep their state.
                HorizontalPager(
                    pageCount = tabs.size,
                    state = pagerState,
                    beyondBoundsPageCount = tabs.size,
                    pageNestedScrollConnection = nestedScrollConnection,
                ) { page ->
                    tabs[page].content()
                }
            }
        }
    }
}
