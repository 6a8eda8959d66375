/*
 * Shows one survey question that is passed in through the fragment arguments. onCreate reads the
 * Question parcelable stored under KEY_QUESTION, and onViewCreated copies its category, numbered
 * title and optional sub-header into the inflated fragment_test layout.
 */
package com.cyrivex.tmssurvey.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_test.view.*

class TestFragment : Fragment() {

    private var question: Question? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when there are no arguments or no parcel under this key. The safe calls below
        // then format the title as "null. null", because %s prints a null argument as that text.
        question = arguments?.getParcelable(KEY_QUESTION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(view) {
            tvQuestionHeader.text = question?.questionCategory
            tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)
            // The literal text "null" is treated the same as a real null, so the sub-header view
            // is hidden in both cases.
            if (question?.subHeader != null && question?.subHeader != "null") {
                tvSubHeader.setVisible(true)
                tvSubHeader.text = question?.subHeader
            } else {
                tvSubHeader.setGone(true)
            }
        }
    }

    companion object {
        const val KEY_QUESTION = "QUESTION"
    }
}
