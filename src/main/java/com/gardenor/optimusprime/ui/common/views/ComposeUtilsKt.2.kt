package com.gardenor.optimusprime.ui.common.views

import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LiveData
import androidx.compose.runtime.livedata.observeAsState
import com.gardenor.optimusprime.ds.DSTheme

// Labels are taken from the values when useValue is true, else from the keys; that type must be String.
@Suppress("unused")
@Composable
inline fun <reified K : Any, reified V : Any> RadioButtonRows(
    valueMap: Map<K, V>,
    selectedKey: LiveData<K>,
    noinline onClick: (K) -> Unit,
    useValue: Boolean = true
){
    val context1 = "RadioButtonRows"
    // Both checks must stay ahead of the cast in the Text below. Without them a non-String label
    // type would throw ClassCastException while composing, rather than logging and drawing
    // nothing.
    if (!useValue && K::class != String::class) {
        Log.e(context1, "K or V needs to be Strings to be used as Label")
        return
    }

    if (useValue && V::class != String::class) {
        Log.e(context1, "K or V needs to be Strings to be used as Label")
        return
    }

    // Starts from the LiveData's current value. It is null while nothing has been set, so no row
    // shows as selected.
    val selectedState by selectedKey.observeAsState()
    // selectableGroup lets accessibility services treat the rows as one radio group.
    Column(
        modifier = Modifier.selectableGroup()
    ) {
        // Rows follow the map's iteration order. An empty map draws an empty Column.
        valueMap.forEach {


            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .selectable(
                        selected = (it.key == selectedState),
                        onClick = {
                            onClick(it.key)
                        },
                        role = Role.RadioButton
                    ),
                verticalAlignment = Alignment.CenterVertically,

                ) {

                // The type checks above ensure the chosen label is a String here.
                val context = if (useValue) it.value else it.key
                Text(
                    text = context as String,
                    modifier = Modifier.weight(1F),
                    color = Color(DSTheme.colors.text),
                    fontSize = 16.sp
                )

                RadioButtonIcon(isChecked = (it.key == selectedState))

            }
        }
    }
}

@Suppress("unused")
@Composable
fun RadioButtonIcon(isChecked: Boolean, color: Color = Color(DSTheme.colors.text)) {
    Icon(
        imageVector = if (isChecked) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
        "",
        tint = color
    )
}
