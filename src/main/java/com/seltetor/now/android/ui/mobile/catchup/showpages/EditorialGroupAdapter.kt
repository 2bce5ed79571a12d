/*
 * Shows one row per editorial group: its name above a nested list backed by an
 * EditorialItemAdapter. A click in a nested list reaches the callback given at construction, with
 * the item and the name of its group. Groups with no items are bound as blank rows.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.bindings.MoreLikeThisItemBinding

class EditorialGroupAdapter(
    private val editorialGroup: List<EditorialGroup>,
    private var moreLikeThisEditorialItemClick: (item: EditorialItem, editorialName: String) -> Unit
) : RecyclerView.Adapter<EditorialGroupAdapter.EditorialGroupViewHolder>() {

    /**
     * Passes nested clicks to the constructor callback unchanged.
     */
    private fun editorialGroupItemClick(item: EditorialItem, editorialName: String) {
        moreLikeThisEditorialItemClick(item, editorialName)
    }

    /**
     * A null items list leaves the nested list without an adapter.
     */
    private fun EditorialGroupViewHolder.bindItems(editorialGroup: EditorialGroup) {
        binding.editorialItemList.adapter =
            editorialGroup.items?.let {
                EditorialItemAdapter(
                    it,
                    binding.editorialItemList,
                    this@EditorialGroupAdapter::editorialGroupItemClick,
                    editorialGroup.name
                )
            }
    }

    private fun EditorialGroupViewHolder.bindTitle(editorialGroup: EditorialGroup) {
        binding.editorialRankName.text = editorialGroup.name
    }

    override fun getItemCount(): Int {
        return editorialGroup.size
    }

    /**
     * Empty groups clear the title and the nested adapter, since a recycled holder would otherwise
     * still show the previous group's contents.
     */
    fun bindGroup(
        holder: EditorialGroupViewHolder,
        editorialGroup: EditorialGroup
    ) {

        // let's not bind groups with no items
        if (editorialGroup.items.isEmpty()) {
            holder.binding.editorialRankName.text = ""
            holder.binding.editorialItemList.adapter = null
            return
        }

        holder.bindTitle(editorialGroup)
        holder.bindItems(editorialGroup)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorialGroupViewHolder {
        val binding = MoreLikeThisItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return EditorialGroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EditorialGroupViewHolder, position: Int) {
        // The list is fixed at construction, so positions always index the same groups.
        val editorialGroup = this.editorialGroup[position]

        bindGroup(holder, editorialGroup)
    }

    class EditorialGroupViewHolder(val binding: MoreLikeThisItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
