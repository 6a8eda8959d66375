/*
 * A multi-select survey question is shown inside a pager, and each ticked option is kept as an
 * AnswerDto in the surveyList held by the TmsSurveyApp application object. onCreate reads the
 * Question and respondent id from the arguments. onViewCreated fills the texts and wires the
 * buttons and the nineteen checkboxes. Each checkbox adds or removes its own entry in the shared
 * list. Next moves on only if the list holds an entry for this question, and the Skip menu item
 * clears this respondent's entries for the question before moving on. Paging is handed to the host
 * activity through the OnViewPagerActionListener captured in onAttach.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_question_five_point_one_ii_v2.view.*

class QuestionFivePointOneIiV2 : Fragment() {

    // Set only when the host implements the interface; otherwise it stays null and every ?.
    // navigation call does nothing.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    // Null until onCreate reads it from the arguments; the answer builders below store 0 for any
    // id they cannot read from a null question.
    private var question: Question? = null
    // Stays 0 when the arguments are missing or do not contain the respondent key.
    private var respondentId: Int = 0

    // Runs before onCreate, so the listener is in place before any button in onViewCreated can be
    // pressed.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is ignored, not rejected, so the fragment
        // still shows but Next, Previous and Skip cannot page.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    // Reads the arguments once per fragment instance; onViewCreated and every listener use the
    // fields set here.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment manager would not call onCreateOptionsMenu or
        // onOptionsItemSelected, and the Skip action would never appear.
        setHasOptionsMenu(true)
        // The key is the companion constant, so a caller building the arguments must use
        // QuestionFivePointOneIiV2.KEY_QUESTION for the question to be found.
        question = arguments?.getParcelable(KEY_QUESTION)
        // Bundle.getInt returns 0 for an absent key, and the elvis covers a null arguments bundle,
        // so respondentId is 0 in both cases.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    // Only inflates the layout; all data binding waits for onViewCreated, when the synthetic view
    // accessors can find the child views.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_question_five_point_one_ii_v2, container, false)
    }

    // Binds the question texts first, then installs the listeners. The checkboxes get no initial
    // checked state here, so listeners fire only on later changes.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With a null question the header shows an empty text, because a null CharSequence is set.
        view.tvQuestionHeader.text = question?.questionCategory
        // %s renders null as the word "null", so a missing number and title give "null. null"; a
        // number 5 and title "Q" give "5. Q".
        view.tvQuestionText.text = String.format("%s. %s",
                question?.questionNumber, question?.title)
        // Hides the sub-header both when it is null and when it holds the literal text "null", so
        // either form leaves no visible row.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.tvSubHeader.setVisible(true)
            view.tvSubHeader.text = question?.subHeader
        } else
            view.tvSubHeader.setGone(true)


        // Gate before paging forward: the respondent must have at least one stored answer for this
        // question, or must use Skip instead.
        view.btnNext.setOnClickListener {
            // Reset on every click, so the count always reflects the list as it is at the moment
            // of the click.
            var countOfAnswersRecorded = 0

            // Reads the shared application list that the checkbox listeners below write to, so a
            // tick is seen here without any other hand-off.
            val surveyList = (activity?.application as TmsSurveyApp).surveyList
            // Counts entries by principalQuestionId only; respondentId is not checked here, unlike
            // the Skip path.
            surveyList.forEach {
                // All nineteen checkboxes store the question's own id as principalQuestionId, so
                // any tick counts, whichever of the questionIds 125, 126 or 127 it carries.
                if (it.principalQuestionId == question?.id)
                    countOfAnswersRecorded++
            }

            // For example, ticking two boxes gives a count of 2, and the pager advances; with
            // nothing ticked the count is 0 and only the dialog appears.
            if (countOfAnswersRecorded > 0)
                onViewPagerActionListener?.onNextClicked()
            else
                AlertDialog.Builder(activity!!)
                        .setMessage("Please input one answer to continue otherwise skip this question")
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()

        }

        // Going back does not check or clear any answers; the list entries for this question stay
        // as they are.
        view.btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }

        // Each checkbox adds its answer option to the survey list when checked and removes it when unchecked
        view.cbM5.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 284, respondentId)
            // The lookup runs on every change, before the branch, and its result drives both
            // cases. Its first element is used as a found flag and its second as the list position
            // for removeAt.
            if (isChecked) {
                // Adds only when no entry was found, so checking an already stored option leaves
                // exactly one entry for it.
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        // The labelled this is needed because inside apply a bare respondentId
                        // would name the AnswerDto's own property, not the fragment field.
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        // A null question or null questionnaireId falls back to 0, so the entry is
                        // still added, not skipped.
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        // principalQuestionId ties the entry to this screen; both the Next count
                        // and the Skip removal match on it.
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        // cbM5 to cbM11 all use questionId 125, with option ids 284 to 290 in
                        // order.
                        this.questionId = 125
                        // Must match the option id passed to the lookup above, or unchecking would
                        // not find the entry that checking added.
                        this.answerOptionId = 284
                        // Copied from the question like the other ids, with 0 when it is absent.
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removes only when the lookup reported a match; unchecking a box that has no
                // entry leaves the list as it is.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Same add-or-remove pattern for option 285 under questionId 125.
        view.cbM6.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 285, respondentId)
            // The lookup above uses 285, the same option id this branch stores.
            if (isChecked) {
                // Skips the add when 285 is already recorded, so no duplicates.
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        // Same questionId as cbM5; only the option id differs within this group.
                        this.questionId = 125
                        this.answerOptionId = 285
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal uses the position from this listener's own lookup.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 286, questionId 125.
        view.cbM7.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 286, respondentId)
            // Checked state adds the entry; unchecked removes it.
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 125
                        // Matches the lookup id 286.
                        this.answerOptionId = 286
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Nothing to remove when the lookup found no entry.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 287, questionId 125.
        view.cbM8.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 287, respondentId)
            // The add is guarded by the found flag, as in the listeners above.
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 125
                        // Matches the lookup id 287.
                        this.answerOptionId = 287
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removes the entry at the position the lookup returned.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 288, questionId 125.
        view.cbM9.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 288, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 125
                        // Matches the lookup id 288.
                        this.answerOptionId = 288
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 289, questionId 125.
        view.cbM10.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 289, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 125
                        // Matches the lookup id 289.
                        this.answerOptionId = 289
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 290 is the last option under questionId 125.
        view.cbM11.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 290, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 125
                        // Matches the lookup id 290.
                        this.answerOptionId = 290
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Starts the second group: cbA12 and cbA1 to cbA5 use questionId 126 with option ids 291
        // to 296. The option ids follow this code order, not the order of the view names.
        view.cbA12.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 291, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        // Differs from the first group, yet principalQuestionId below stays the
                        // question's id, so the Next count still sees these entries.
                        this.questionId = 126
                        // Matches the lookup id 291.
                        this.answerOptionId = 291
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 292, questionId 126.
        view.cbA1.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 292, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 126
                        // Matches the lookup id 292.
                        this.answerOptionId = 292
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 293, questionId 126.
        view.cbA2.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 293, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 126
                        // Matches the lookup id 293.
                        this.answerOptionId = 293
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 294, questionId 126.
        view.cbA3.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 294, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 126
                        // Matches the lookup id 294.
                        this.answerOptionId = 294
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 295, questionId 126.
        view.cbA4.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 295, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 126
                        // Matches the lookup id 295.
                        this.answerOptionId = 295
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }

        // Option 296 is the last option under questionId 126.
        view.cbA5.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 296, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 126
                        // Matches the lookup id 296.
                        this.answerOptionId = 296
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }

        // Starts the third group: cbE6 to cbE11 use questionId 127 with option ids 297 to 302.
        view.cbE6.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 297, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        // Third questionId; the respondent, questionnaire and category fields are
                        // filled just as in the other groups.
                        this.questionId = 127
                        // Matches the lookup id 297.
                        this.answerOptionId = 297
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 298, questionId 127.
        view.cbE7.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 298, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 127
                        // Matches the lookup id 298.
                        this.answerOptionId = 298
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 299, questionId 127.
        view.cbE8.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 299, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 127
                        // Matches the lookup id 299.
                        this.answerOptionId = 299
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 300, questionId 127.
        view.cbE9.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 300, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 127
                        // Matches the lookup id 300.
                        this.answerOptionId = 300
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 301, questionId 127.
        view.cbE10.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 301, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 127
                        // Matches the lookup id 301.
                        this.answerOptionId = 301
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }


        // Option 302 is the last option under questionId 127, completing the 19 options from 284
        // to 302.
        view.cbE11.setOnCheckedChangeListener { _, isChecked ->
            val doesDraftAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 302, respondentId)
            if (isChecked) {
                if (!doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFivePointOneIiV2.respondentId
                        this.questionnaireId = this@QuestionFivePointOneIiV2.question?.questionnaireId ?: 0
                        this.principalQuestionId = this@QuestionFivePointOneIiV2.question?.id ?: 0
                        this.questionId = 127
                        // Matches the lookup id 302.
                        this.answerOptionId = 302
                        this.questionCategoryId = this@QuestionFivePointOneIiV2.question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal only when the entry was found.
                if (doesDraftAnswerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList
                            .removeAt(doesDraftAnswerExist.second)
                }
            }
        }

    }

    // Called because setHasOptionsMenu(true) was set in onCreate; the inflated menu must contain
    // the action_skip item handled below.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    // Only action_skip gets special handling. The dialog is shown and the method returns at once,
    // so clearing and paging happen later, in the Yes callback.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            // Needs the fragment to be attached, since the builder is given its context.
            AlertDialog.Builder(context!!)
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        val surveyList = (activity?.application as TmsSurveyApp).surveyList
                        // The explicit iterator lets matching entries be deleted during the same
                        // pass through iterator.remove().
                        val iterator = surveyList.iterator()
                        // Walks the whole list, so every match is removed, not just the first.
                        while (iterator.hasNext()) {
                            // Each entry is read once; a removal does not skip the element that
                            // follows it.
                            val answerDto = iterator.next()
                            // Only this respondent's entries are touched, so answers stored for
                            // other respondents survive a skip.
                            if (answerDto.respondentId == respondentId) {
                                // Within this respondent, only entries of this question are
                                // removed. For example, with entries for questions 10 and 11 and
                                // this question being 10, only the 10 entries go.
                                if (answerDto.principalQuestionId == question?.id)
                                    iterator.remove()
                            }
                        }
                        // Pages forward after the list is cleared, so the next screen never sees
                        // this question's skipped answers.
                        onViewPagerActionListener?.onNextClicked()
                        // Dismissed after paging; Cancel below only closes the dialog and keeps
                        // both the answers and the current page.
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()

        }
        // Returns the superclass result for every item, including action_skip, because the dialog
        // handles the outcome on its own.
        return super.onOptionsItemSelected(item)
    }

    // Holds the argument key shared between callers that build the arguments and onCreate, which
    // reads them.
    companion object {
        /**
         * Only the question key is kept here; the respondent id is read with its own string
         * literal in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

}
