/*
 * Lists category.children as radio rows and holds the chosen child locally until confirm hands it
 * on. A tap on the row or on its radio sets the same selection. Back calls onBack and leaves the
 * choice untouched.
 */
package com.torreria.presentation.category

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torreria.domain.model.CategoryEntity

/**
 * Picks one child of [category]; confirming hands it to [onConfirm].
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ChildCategorySelectionScreen(category: CategoryEntity, onBack: () -> Unit, onConfirm: (CategoryEntity) -> Unit) {
    // Keyed on category.id, so opening a different parent starts with nothing selected instead of
    // keeping a child of the previous one.
    var selected by remember(category.id) { mutableStateOf<CategoryEntity?>(null) }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = backIconContent as @Composable () -> Unit)
            Text(category.name, style = MaterialTheme.typography.titleLarge)
        }
        // weight(1f) gives the list the remaining height, which keeps the confirm button pinned at
        // the bottom.
        LazyColumn(Modifier.weight(1f)) {
            // Rows are keyed by child id, so two children with the same id would make LazyColumn
            // throw.
            items(category.children, key = { it.id }) { child ->
                Row(
                    Modifier.fillMaxWidth().clickable { selected = child }.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The selection is compared by id, so a child object that has the same id but
                    // other field values still shows as chosen.
                    RadioButton(selected = selected?.id == child.id, onClick = { selected = child })
                    Text(child.name)
                }
            }
        }
        // The button is disabled until a child is chosen, and onClick's let does nothing on null.
        Button(
            onClick = { selected?.let(onConfirm) },
            enabled = selected != null,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) { (confirmButtonContent as @Composable () -> Unit)() }
    }
}
