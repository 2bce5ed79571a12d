/*
 * Shows the More Like This list from editorial groups passed in its arguments, and hands item
 * clicks to the hosting ShowPagesActivity.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.bindings.MoreLikeThisFragmentBinding

class MoreLikeThisFragment : Fragment() {
    private lateinit var binding: MoreLikeThisFragmentBinding

    private var moreLikeThis: List<EditorialGroup>? = null

    companion object {
        private const val ARG_MORE_LIKE_THIS = "arg_more_like_this"

        /**
         * The groups go into the arguments bundle as parcelables, so they are restored when the
         * system recreates the fragment.
         */
        fun newInstance(editorialGroup: ArrayList<EditorialGroup>) = MoreLikeThisFragment().apply {
            val args = Bundle()
            args.putParcelableArrayList(
                ARG_MORE_LIKE_THIS,
                editorialGroup
            )

            arguments = args
        }
    }

    // region Fragment lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument leaves the list null, which is then shown as empty.
            moreLikeThis = it.getParcelableArrayList(ARG_MORE_LIKE_THIS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit and first set here, so it must not be read before the view is
        // created.
        binding = MoreLikeThisFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.adapter =
            EditorialGroupAdapter(
                moreLikeThis.orEmpty(),
                this::onItemClick
            )

    }

    /**
     * Assumes the host is ShowPagesActivity; under any other host the cast throws.
     */
    private fun onItemClick(
        item: EditorialItem,
        editorialName: String
    ) {
        (requireActivity() as ShowPagesActivity).moreLikeThisEditorialItemClick(
            item,
            editorialName
        )
    }

    // endregion Fragment lifecycle

}
