package com.gardenor.optimusprime.ds

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Text styles of the design system's headings
class Typography(
    val heading1: TextStyle = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold),
    val heading2: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
)
