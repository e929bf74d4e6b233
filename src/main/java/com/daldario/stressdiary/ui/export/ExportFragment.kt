/*
 * Starts the system document pickers for saving and loading a JSON export. The two launchers are
 * fields because Activity Result launchers must be registered before the fragment is started.
 * Their callbacks pass a Uri on only when it is not null, so a cancelled picker does nothing.
 */
package com.daldario.stressdiary.ui.export

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R

/**
 * Export and import screen. Each button asks the system for a document and hands its Uri to the
 * activity's ExportViewModel, whose messages MainActivity shows.
 */
class ExportFragment : Fragment() {
    private val exportViewModel: ExportViewModel by activityViewModels()

    private val saveDocument =
        registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri: Uri? ->
            uri?.let { exportViewModel.saveToFile(it) }
        }

    private val loadDocument =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            uri?.let { exportViewModel.loadFromFile(it) }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_export, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.export_save).setOnClickListener {
            // The suggested file name carries the current time through MainActivity.dateToStamp,
            // and the user can change it in the picker.
            saveDocument.launch("stressdiary_${MainActivity.dateToStamp(System.currentTimeMillis())}.json")
        }

        requireView().findViewById<MaterialButton>(R.id.export_load).setOnClickListener {
            // Only documents of the application/json type can be picked for import.
            loadDocument.launch(arrayOf("application/json"))
        }
    }
}
