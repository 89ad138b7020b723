package com.gardenor.optimusprime.ui.event

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.ui.common.views.IconButton

/**
 * One filter chip: the attribute's logo, or its name when it has none. A tap flips the selection
 * and reports the new state.
 */
@Composable
fun AttributeAdapter(attrib: Attribute, onSelected: (Boolean) -> Unit) {
    var selected by remember(attrib) { mutableStateOf(attrib.isSelected) }
    val hasLogo = !attrib.logo.isNullOrEmpty()
    IconButton(
        modifier = Modifier
            .defaultMinSize(minWidth = 64.dp)
            .padding(horizontal = 4.dp),
        iconUrl = if (hasLogo) attrib.logo else null,
        text = if (hasLogo) "" else attrib.name ?: "",
        selected = selected,
        onClick = {
            selected = !selected
            onSelected(selected)
        }
    )
}
