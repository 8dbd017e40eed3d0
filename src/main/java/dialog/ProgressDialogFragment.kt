/*
 * A dialog fragment that shows a horizontal bar from 0 to 100, fed by the progress LiveData of
 * VideoLibraryViewModel, and closes itself when operationFinished turns true. It gets the model
 * from the activity's ViewModelProvider, so it shares the instance with anything else in the
 * activity that gets the model the same way. The title comes from the arguments that newInstance
 * sets, and the cancel button runs the listener given to setOnCancelListener.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import library.VideoLibraryViewModel
import library.VideoLibraryViewModelFactory

/**
 * Shows the progress of the video library's running operation, and closes when it is finished.
 */
class ProgressDialogFragment : DialogFragment() {
    /**
     * This field is not saved, so a fragment the system recreates has this empty default, and
     * cancel then only closes the dialog.
     */
    private var onCancel: () -> Unit = {}

    fun setOnCancelListener(listener: () -> Unit): ProgressDialogFragment {
        onCancel = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bar = ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal)
        bar.max = 100
        val model = ViewModelProvider(requireActivity(), VideoLibraryViewModelFactory(requireActivity().application))
            .get(VideoLibraryViewModel::class.java)
        model.progress.observe(this) { bar.progress = it }
        // dismissAllowingStateLoss lets the close go through even when the finish arrives after
        // the activity has saved its state.
        model.operationFinished.observe(this) { if (it) dismissAllowingStateLoss() }
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString("title"))
            .setView(bar)
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .create()
    }

    companion object {
        const val TAG = "ProgressDialogFragment"

        fun newInstance(title: String): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            // The title goes through arguments so that it survives recreation; requireArguments in
            // onCreateDialog throws if the fragment was built without newInstance.
            fragment.arguments = Bundle().apply { putString("title", title) }
            return fragment
        }
    }
}
