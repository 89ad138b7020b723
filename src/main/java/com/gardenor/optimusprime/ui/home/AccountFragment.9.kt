package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.gardenor.optimusprime.BuildConfig
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.TheaterEntity
import com.gardenor.optimusprime.utils.BundleManager

class AccountFragment : Fragment() {

    companion object {
        fun instance(deeplink: String): AccountFragment {
            val fragment = AccountFragment()

            BundleManager()
                .attachDeeplink(deeplink = deeplink)
                .into(target = fragment)

            return fragment
        }
    }

    @Composable
    fun RewardsSection() {
        val rewardList = viewModel.getRewardList().observeAsState()
        val availableRewardsCount = viewModel.getAvailableRewardsCount().observeAsState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(DSTheme.colors.colorSecondary))
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.your_rewards),
                    color = Color(DSTheme.colors.text),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Start,
                )

                // The star counter is hidden when the theater entity is CGR.
                if (BuildConfig.THEATER_ENTITY != TheaterEntity.CGR)
                    IconWithNumber(
                        icon = R.drawable.ic_star_on,
                        amount = availableRewardsCount.value,
                    )
            }

            Text(
                text = stringResource(viewModel.getRewardDescriptionText()),
                modifier = Modifier.padding(top = 4.dp),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
            )

            // observeAsState starts as null, so the grid is skipped until the list first emits.
            rewardList.value?.let {
                RewardsGrid(reward = it)
            }
        }
    }

    @Composable
    fun RewardsGrid(
        reward: List<RewardItems>,
        itemDefaultWidth: Dp = 120.dp,
        itemsInRowMin: Int = 3,
    ) {
        // The grid pads this copy, so the list held in the LiveData value is never grown, and
        // padding does not pile up across recompositions.
        val mutableList = reward.toMutableList()

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
        ) {
            RewardsGridContent(itemDefaultWidth, itemsInRowMin, mutableList, this@AccountFragment)
        }
    }

}

@Composable
fun BoxWithConstraintsScope.RewardsGridContent(
    itemDefaultWidth: Dp,
    itemsInRowMin: Int,
    mutableList: MutableList<RewardItems>,
    fragment: Fragment
) {
    // Cells per row is the whole number of itemDefaultWidth that fit, but never fewer than
    // itemsInRowMin: 400dp gives 3 per row, and 300dp gives 2, which is raised to 3.
    val itemsInRow = (maxWidth / itemDefaultWidth).toInt().let {
        maxOf(itemsInRowMin, it)
    }
    // Cells split the full width evenly, so with the minimum applied they can be narrower than
    // itemDefaultWidth: 300dp across 3 cells gives 100dp each.
    val itemWidth = maxWidth / itemsInRow
    // Pad the list with empty items so the last row is complete
    val remainder = if (mutableList.size % itemsInRow == 0) 0
    else itemsInRow - (mutableList.size % itemsInRow)

    for (i in 0 until remainder) {
        mutableList += RewardItems()
    }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // This division is exact because the list was padded to a multiple of itemsInRow.
        repeat(mutableList.size / itemsInRow) { rowIndex ->
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                repeat(itemsInRow) { itemIndex ->
                    mutableList[rowIndex * itemsInRow + itemIndex].updateAlreadyWinned(
                        fragment
                    )
                    RewardItemView(
                        item = mutableList[rowIndex * itemsInRow + itemIndex],
                        modifier = Modifier.width(itemWidth)
                    )
                }
            }
        }
    }
}

@Composable
private fun RewardItemView(item: RewardItems, modifier: Modifier) {

    // Items with an empty name get no painter, so the cell draws nothing but still takes its full
    // width.
    val painter = if (item.name == "") null else rememberAsyncImagePainter(
        ImageRequest.Builder(LocalContext.current)
            .data(data = item.img)
            .build()
    )

    Column(
        modifier = modifier
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .padding(4.dp)
                .fillMaxWidth()
                .alpha(alpha = if (item.canReferenceWinned) 1f else 0.2f)
        ) {
            // The name and subname are shown only when there is a painter, so cells without one
            // stay blank.
            painter?.let {
                Image(
                    painter = it,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .size(90.dp)
                        .clip(shape = RoundedCornerShape(10.dp)),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = item.name,
                    color = Color(DSTheme.colors.text),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 12.sp,
                )
                Spacer(modifier = Modifier.height(1.dp))
                Text(
                    text = item.subname,
                    color = Color(DSTheme.colors.text),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

    }
}
