/*
 * Builds a survey question screen from a Questions object passed in the fragment arguments.
 * onCreate reads the question and the base padding, onCreateView inflates the fixed layout, and
 * onViewCreated fills in the header and text. It then adds either the question's own answer
 * options or a nested list of its sub-questions to the sub-question container. getSubQuestionList
 * walks the children depth-first and calls itself for any child that has children, while
 * getAnswerOptionView turns each leaf into a radio group whose ids come from the shared
 * answerViewId counter in that walk order.
 */
package com.cyrivex.tmssurvey.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.models.Questions

class QuestionFragment: Fragment() {

    /**
     * Base spacing in pixels, read once in onCreate; every padding below is a multiple or a half
     * of it.
     */
    private var padding = 0

    /**
     * Multiplier for the left padding of sub-question text; getSubQuestionList sets it back to 1
     * each time it returns.
     */
    private var childCount = 1

    /**
     * Answer views get ids in build order, so the same ids are given when the view is rebuilt and
     * their state is saved and restored.
     */
    private var answerViewId = 0

    private var question: Questions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        question = arguments?.getParcelable(KEY_QUESTION)
        padding = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restarting the counter here makes the first radio button id 1 every time the view is
        // rebuilt.
        answerViewId = 0
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionHeader ?: "No question header"
        view.findViewById<TextView>(R.id.tvQuestionText).text = question?.questionText ?: "No question text"

        // A question with no children is answered directly; otherwise its tree of sub-questions is
        // shown.
        if (question?.children?.isEmpty()!!) {
            requireView().findViewById<LinearLayout>(R.id.llSubQuestionContainer).addView(getAnswerOptionView(question!!))
        } else {
            requireView().findViewById<LinearLayout>(R.id.llSubQuestionContainer).addView(
                getSubQuestionList(question!!))


        }

    }

    private fun getSubQuestionList(questions: Questions) : View {
        val linearParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val llQuestion = LinearLayout(requireContext())
        llQuestion.layoutParams = linearParam
        llQuestion.orientation = LinearLayout.VERTICAL
        for (subQuestion in questions.children) {
            val tvSubQuestionText = TextView(requireContext())
            tvSubQuestionText.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            tvSubQuestionText.setTextColor(Color.parseColor("#212121"))
            tvSubQuestionText.text = subQuestion.questionText
            tvSubQuestionText.setPadding(
                padding * childCount,
                padding / 2,
                padding / 2,
                padding / 2
            )
            llQuestion.addView(tvSubQuestionText)
            // A leaf gets its answer options right under its text, while a child with children of
            // its own gets bold text and a nested list built by recursion.
            if (subQuestion.children.isEmpty()) {
                llQuestion.addView(getAnswerOptionView(subQuestion))
            } else {
                tvSubQuestionText.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(getSubQuestionList(subQuestion))
            }
        }
        childCount = 1
        return llQuestion
    }

    private fun getAnswerOptionView(questions: Questions) : View {
        // Only "SingleSelect" produces options; any other type yields an empty LinearLayout.
        if (questions.type == "SingleSelect") {
            val linearParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val rgContainer = RadioGroup(requireContext())
            rgContainer.layoutParams = linearParam
            rgContainer.orientation = RadioGroup.VERTICAL
            // Options are indented three steps, so if padding is 16 px the insets are 48 on the
            // left and 8 on the other sides.
            rgContainer.setPadding(
                padding * 3,
                padding / 2,
                padding / 2,
                padding / 2
            )
            for (option in questions.answerOptionList) {
                val rbOption = RadioButton(context)
                // Pre-increment gives ids 1, 2, 3 to a first leaf with three options and 4, 5, 6
                // to the next, so ids stay unique across all groups in this fragment.
                rbOption.id = ++answerViewId
                rbOption.layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                rbOption.text = option.option
                rgContainer.addView(rbOption)
            }
            return rgContainer
        } else {
            return LinearLayout(context)
        }
    }

    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
