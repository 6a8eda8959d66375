/*
 * Shows one survey question as a fixed set of checkboxes and keeps the app-wide answer list in
 * step with them. Each checkbox maps to a fixed answer option ID under one of three sub-question
 * IDs. Toggling a box either appends an AnswerDto to TmsSurveyApp.surveyList or removes the entry
 * at the index reported by AnswerUtility.doesMultiSelectAnswerExist. The Next button only advances
 * the host when at least one list entry carries this question's ID as its principalQuestionId;
 * otherwise it shows a prompt, and a Skip menu action deletes this respondent's entries for the
 * question and then advances. The question and respondent ID come from fragment arguments in
 * onCreate and the navigation callbacks from the host in onAttach, so both are set before the
 * view's listeners can fire.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * Holds no answers of its own: it reads and writes only the shared surveyList on the TmsSurveyApp
 * application object, and moves between pages through OnViewPagerActionListener.
 */
class QuestionFivePointOneIV2 : Fragment() {

    /**
     * Question shown on this page, read from the arguments bundle. When it is null the header is
     * left empty, the question line reads "null. null", and new answers get 0 for questionnaire,
     * principal question and category IDs.
     */
    private var question: Question? = null
    /**
     * Host callbacks for moving between pages. It stays null when the host activity does not
     * implement the interface, and every call through it uses ?. so navigation then does nothing.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Respondent whose answers this page edits, defaulting to 0. It is stamped on every AnswerDto
     * created here, passed to each existence lookup, and used by Skip to pick which entries to
     * delete.
     */
    private var respondentId = 0

    companion object {
        /**
         * Argument key under which callers store the Parcelable Question; the respondent ID uses a
         * bare string key in onCreate instead of a constant here.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Uses a type check instead of a cast, so a host without the interface leaves the listener
     * null rather than throwing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call is what makes the framework call onCreateOptionsMenu and onOptionsItemSelected
        // below; without it the Skip action would not appear.
        setHasOptionsMenu(true)
        // getParcelable returns null when the key is absent, and the ?. also covers a fragment
        // created with no arguments bundle at all.
        question = arguments?.getParcelable(KEY_QUESTION)
        // getInt already returns 0 for an absent key; the elvis only covers a null arguments
        // bundle.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_question_five_point_one_i_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).apply { text = question?.questionCategory }
        view.findViewById<TextView>(R.id.tvQuestionText).apply {
            // Example: questionNumber 5 and title "Which apply?" give "5. Which apply?"; with a
            // null question both placeholders print as "null".
            text = String.format("%s. %s", question?.questionNumber, question?.title)
        }
        // Hides the sub-header both for a real null and for the literal text "null", which this
        // check treats the same as no value.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).apply {
                setVisible(true)
                text = question?.subHeader
            }
        } else {
            // Otherwise the sub-header is hidden through the project's setGone extension.
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }
        // Next is gated on the shared list holding at least one answer for this question.
        view.findViewById<MaterialButton>(R.id.btnNext).apply {
            setOnClickListener {
                // Only whether count exceeds zero matters; the loop tallies every match instead of
                // stopping at the first.
                var count = 0;
                // Scans the whole app-wide list, so any entry whose principalQuestionId equals
                // this question's ID counts, whatever its respondentId. Example: three matching
                // entries give count 3 and Next proceeds; none gives 0 and the dialog appears.
                for(answer in (activity?.application as TmsSurveyApp).surveyList) {
                    val principalQuestionId = answer.principalQuestionId;
                    // The null check means no entry can match when question is missing, so Next
                    // then always shows the dialog.
                    if(question != null && principalQuestionId == question?.id) count++
                }
                // onNextClicked is reached only with count above zero; the else branch keeps the
                // user on this page.
                if(count > 0) onViewPagerActionListener?.onNextClicked() else {
                    // activity!! requires the fragment to still be attached when the click
                    // arrives. The dialog only dismisses itself and changes no answers.
                    AlertDialog.Builder(activity!!)
                        .setMessage("Please input one answer to continue otherwise skip this question")
                        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                        .create().show()
                }
            }
        }
        view.findViewById<MaterialButton>(R.id.btnPrevious).apply {
            // Going back needs no answer, so the click goes straight to the host's
            // onPreviousClick.
            setOnClickListener { onViewPagerActionListener?.onPreviousClick() }
        }
        // Every checkbox below follows this pattern with its own option ID: cbM5 to cbM11 use 265
        // to 271 under question ID 122, cbA12 and cbA1 to cbA5 use 272 to 277 under 123, and cbE6
        // to cbE11 use 278 to 283 under 124. In each block the ID passed to the lookup and the
        // answerOptionId set on the AnswerDto must be the same number.
        view.findViewById<CheckBox>(R.id.cbM5).apply {
            // The lookup runs on every toggle, before the branch, so it reflects the list as it is
            // at that moment. The code treats first as whether this respondent already has option
            // 265 and second as that entry's position in surveyList.
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 265, respondentId)
                    // Checked: an answer is added only if none exists, so a repeated check event
                    // adds no duplicate.
                    if (isChecked) {
                        if (!doesExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    // The label is needed because inside AnswerDto().apply a bare
                                    // respondentId refers to the DTO's own property, and the
                                    // assignment would copy that property onto itself.
                                    this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                    // Missing question values fall back to 0, so an answer
                                    // recorded with no question loaded carries 0 for
                                    // questionnaire, principal question and category.
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    // principalQuestionId ties the answer to this page's question.
                                    // The Next check and the Skip action both match on it, while
                                    // questionId below names the sub-question the option belongs
                                    // to.
                                    this.principalQuestionId = question?.id ?: 0
                                    // Sub-question ID shared by options 265 to 271; it is separate
                                    // from the page's own question ID stored in
                                    // principalQuestionId.
                                    this.questionId = 122
                                    // Must equal the ID passed to doesMultiSelectAnswerExist
                                    // above, or a later uncheck lookup would not find this entry.
                                    this.answerOptionId = 265
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    } else {
                        // Unchecked: the entry is removed by the index the lookup returned, if
                        // there is one. Example: in list [A, B, C] where B holds option 265 for
                        // this respondent, the index is 1 and the list becomes [A, C]. Unchecking
                        // when no entry exists leaves the list as it is.
                        if (doesExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                        }
                    }
            }
        }
        // Option 266 under sub-question 122, with the same add-or-remove flow as cbM5.
        view.findViewById<CheckBox>(R.id.cbM6).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 266, respondentId)
                    if (isChecked) {
                        if (!doesExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = 122
                                    this.answerOptionId = 266
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    } else {
                        if (doesExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                        }
                    }
            }
        }
        // Option 267 under sub-question 122.
        view.findViewById<CheckBox>(R.id.cbM7).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 267, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 122
                                this.answerOptionId = 267
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // Option 268 under sub-question 122.
        view.findViewById<CheckBox>(R.id.cbM8).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 268, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 122
                                this.answerOptionId = 268
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // Option 269 under sub-question 122.
        view.findViewById<CheckBox>(R.id.cbM9).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 269, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 122
                                this.answerOptionId = 269
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // Option 270 under sub-question 122.
        view.findViewById<CheckBox>(R.id.cbM10).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 270, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 122
                                this.answerOptionId = 270
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // Option 271, the last option under sub-question 122.
        view.findViewById<CheckBox>(R.id.cbM11).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 271, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 122
                                this.answerOptionId = 271
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // First box of the second group: from option 272 on, answers are saved under sub-question
        // ID 123, even though this box's ID ends in 12.
        view.findViewById<CheckBox>(R.id.cbA12).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 272, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                // 123 is shared by options 272 to 277.
                                this.questionId = 123
                                this.answerOptionId = 272
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // cbA1 maps to 273 because the A group's option IDs count up from cbA12, so box numbers
        // and option IDs do not line up.
        view.findViewById<CheckBox>(R.id.cbA1).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 273, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 123
                                this.answerOptionId = 273
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // cbA2 maps to option 274 under sub-question 123.
        view.findViewById<CheckBox>(R.id.cbA2).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 274, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 123
                                this.answerOptionId = 274
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        view.findViewById<CheckBox>(R.id.cbA3).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 275, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 123
                                this.answerOptionId = 275
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // cbA4 maps to option 276 under sub-question 123.
        view.findViewById<CheckBox>(R.id.cbA4).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 276, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 123
                                this.answerOptionId = 276
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // cbA5 maps to option 277, the last option under sub-question 123.
        view.findViewById<CheckBox>(R.id.cbA5).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 277, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 123
                                this.answerOptionId = 277
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // Third group starts here: cbE6 to cbE11 map to options 278 to 283 under sub-question 124.
        view.findViewById<CheckBox>(R.id.cbE6).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 278, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                // 124 is shared by options 278 to 283.
                                this.questionId = 124
                                this.answerOptionId = 278
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        view.findViewById<CheckBox>(R.id.cbE7).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 279, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 124
                                this.answerOptionId = 279
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // cbE8 maps to option 280 under sub-question 124.
        view.findViewById<CheckBox>(R.id.cbE8).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 280, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 124
                                this.answerOptionId = 280
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        view.findViewById<CheckBox>(R.id.cbE9).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 281, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 124
                                this.answerOptionId = 281
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        view.findViewById<CheckBox>(R.id.cbE10).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 282, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 124
                                this.answerOptionId = 282
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
        // Last box, option 283. A new option would need its own block following this same pattern.
        view.findViewById<CheckBox>(R.id.cbE11).apply {
            setOnCheckedChangeListener { _, isChecked ->
                val doesExist: kotlin.Pair<kotlin.Boolean, kotlin.Int> =
                    AnswerUtility.doesMultiSelectAnswerExist(activity!!, 283, respondentId)
                if (isChecked) {
                    if (!doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFivePointOneIV2.respondentId;
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = 124
                                this.answerOptionId = 283
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                } else {
                    if (doesExist.first) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                    }
                }
            }
        }
    }

    /**
     * Adds the menu that holds the Skip action; it is called only because onCreate enabled the
     * options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    /**
     * Only action_skip is handled here. The answers are not cleared in this method; that happens
     * later in the dialog's Yes handler, if the user confirms.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.action_skip) {
            // context!! requires the fragment to be attached while the menu item is handled.
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val answerList = (activity?.application as TmsSurveyApp).surveyList
                    // An explicit iterator lets entries be removed during the walk; removing
                    // through the list inside a for loop would throw
                    // ConcurrentModificationException.
                    val iterator = answerList.iterator()
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Only this respondent's entries can be removed, while the Next check
                        // matches on the question alone.
                        if(answer.respondentId == respondentId) {
                            val principalQuestionId = answer.principalQuestionId;
                            // Removes every entry tied to this question, across all three
                            // sub-questions and all options. Example: options 265, 273 and 280
                            // saved for this respondent are all deleted. With a null question
                            // nothing is removed.
                            if(question != null && principalQuestionId == question?.id) iterator.remove()
                        }
                    }
                    // Advances after the list has been cleared. The checkboxes keep their checked
                    // state on screen, because nothing here touches them or fires their listeners.
                    onViewPagerActionListener?.onNextClicked();
                    dialog.dismiss()

                }
                .setNegativeButton("Cancel") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                .create()
                .show()
        }
        // Returning the superclass result lets other menu items fall through to the default
        // handling.
        return super.onOptionsItemSelected(item)
    }

}
