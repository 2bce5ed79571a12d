/*
 * Base class for full-screen dialog fragments. Before the view is created, it removes the dialog's
 * title bar, applies the DialogTheme window animation and clears the window background. On every
 * resume it stretches the window to fill the parent in both directions. Subclasses supply their
 * own layout through onCreateView, because this override only adjusts the dialog window and then
 * hands off to the superclass.
 */
package com.seltetor.now.android.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.seltetor.now.android.ui.R

abstract class BaseDialogFragment : DialogFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The title feature has to be requested before the fragment's view is placed into the
        // dialog, so this runs here and not later.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogTheme
        dialog?.apply {
            // A transparent window background means only the subclass layout's own background is
            // drawn.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Edited attributes only take effect once they are assigned back to the window, which is
        // why the reassignment below is needed; the window exists by the time onResume runs.
        dialog?.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog?.window?.attributes = this

        }
    }
}
