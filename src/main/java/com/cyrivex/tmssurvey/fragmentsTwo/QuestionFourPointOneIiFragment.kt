/*
 * Shows one multi-select survey page of 19 checkboxes and keeps the app-wide answer list,
 * TmsSurveyApp.surveyList, in step with them. Each box adds an AnswerDto for its option when
 * ticked and removes it when unticked. Each box files its answer under one of three sub-question
 * ids, and every answer carries this page's question id as principalQuestionId. The Next button
 * moves on only if that list already holds an answer with this principal id. The Skip menu item
 * deletes this respondent's answers for the page before moving on. Paging is handed to the host
 * activity through OnViewPagerActionListener.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

import android.content.Context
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
 * The fragment reads its question and respondent id in onCreate, and onViewCreated wires the views
 * and listeners from them. No answer is stored in the fragment itself: every add, remove or count
 * goes through the application object.
 */
class QuestionFourPointOneIiFragment : Fragment() {

    /**
     * Set in onAttach only when the host implements the interface. Otherwise it stays null, and
     * the Next, Previous and Skip actions change the answer list or close dialogs without moving
     * the pager.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Read from the arguments bundle in onCreate. Every place that reads it uses a safe call, so a
     * missing argument gives null texts and 0 ids rather than a crash.
     */
    private var question: Question? = null
    /**
     * The respondent whose answers this page edits. It is 0 when the arguments do not carry
     * KEY_RESPONDENT_ID.
     */
    private var respondentId: Int = 0
    private val answerDtoList: ArrayList<AnswerDto> = arrayListOf()

    companion object {
        // Bundle key under which the creator of this fragment must put a Parcelable Question.
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Runs before onCreate, so the listener is known before any view or click handler exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the Skip action never appears.
        setHasOptionsMenu(true)
        // The value must have been stored with putParcelable under KEY_QUESTION. Any other type or
        // key leaves question null.
        question = arguments?.getParcelable(KEY_QUESTION)
        // The key here is a literal string, not a companion constant, so a caller must spell it
        // exactly. If the key is absent, getInt already returns 0; the elvis only covers a null
        // arguments bundle.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_set_two_question_four_point_one_ii,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The category text is shown as the header above the question text.
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // Builds the question line from its number and title. For example, number 4.1 and title
        // Foo give "4.1. Foo". A null question makes both parts print as "null".
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            "%s. %s".format(question?.questionNumber, question?.title)
        // The sub-header is hidden both when it is a real null and when it holds the text "null".
        // Any other value, even an empty string, is shown.
        if (question?.subHeader == null || question?.subHeader == "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        }
        // Next is gated on the shared answer list, not on the checkboxes. Answers stored earlier
        // for this page therefore count even if no box was ticked since the view was built.
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // At least one option of this question must be selected
            var count = 0
            // The cast assumes the activity is attached and its application is a TmsSurveyApp. The
            // safe call on activity does not prevent a failed cast when it is null.
            val app = activity?.application as TmsSurveyApp
            // Matches on principalQuestionId alone. For example, a single ticked box in any of the
            // three groups makes count 1 and lets the pager advance.
            app.surveyList.forEach {
                if (it.principalQuestionId == question?.id) {
                    count++
                }
            }

            // Any answer whose principal id is this page's question is enough to advance.
            if (count > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // The dialog only informs the user; no answer is changed. Dismissing it leaves the
                // user on this page.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { d, _ ->
                        d.dismiss()
                    }
                    .create()
                    .show()
            }
        }

        // Going back never checks or changes answers.
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }

        // Every checkbox below follows the same pattern and differs only in its answer option id
        // and sub-question id. This box stores option 1826 under sub-question 559.
        view.findViewById<CheckBox>(R.id.cbM5).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1826, respondentId)
            if (isChecked) {
                // The existence check stops a repeat tick, such as when the box is checked while
                // its answer is already stored, from adding a second entry for the same option.
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        // The qualified this is required because, inside apply, a bare
                        // respondentId would refer to the AnswerDto's own property and assign it
                        // to itself.
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        // Missing question data falls back to 0 for the questionnaire, principal
                        // question and category ids.
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        // questionId is the sub-question, 559 for the M boxes. principalQuestionId
                        // is the page question that Next and Skip look up.
                        questionId = 559
                        answerOptionId = 1826
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                // Removal is by the index found just above, on the same main-thread callback. The
                // list cannot shift between the lookup and removeAt here.
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1827, sub-question 559. Same add-on-tick, remove-on-untick logic as the box
        // above.
        view.findViewById<CheckBox>(R.id.cbM6).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1827, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 559
                        answerOptionId = 1827
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1828, sub-question 559.
        view.findViewById<CheckBox>(R.id.cbM7).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1828, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 559
                        answerOptionId = 1828
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1829, sub-question 559.
        view.findViewById<CheckBox>(R.id.cbM8).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1829, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 559
                        answerOptionId = 1829
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1830, sub-question 559.
        view.findViewById<CheckBox>(R.id.cbM9).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1830, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 559
                        answerOptionId = 1830
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1831, sub-question 559.
        view.findViewById<CheckBox>(R.id.cbM10).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1831, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 559
                        answerOptionId = 1831
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1832, sub-question 559. This is the last box stored under that sub-question.
        view.findViewById<CheckBox>(R.id.cbM11).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1832, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 559
                        answerOptionId = 1832
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // The A boxes switch to sub-question 560, starting with option 1833. Their principal id is
        // still this page's question, so they count for Next and are cleared by Skip exactly like
        // the M boxes.
        view.findViewById<CheckBox>(R.id.cbA12).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1833, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 560
                        answerOptionId = 1833
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1834, sub-question 560.
        view.findViewById<CheckBox>(R.id.cbA1).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1834, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 560
                        answerOptionId = 1834
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1835, sub-question 560.
        view.findViewById<CheckBox>(R.id.cbA2).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1835, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 560
                        answerOptionId = 1835
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1836, sub-question 560.
        view.findViewById<CheckBox>(R.id.cbA3).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1836, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 560
                        answerOptionId = 1836
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1837, sub-question 560.
        view.findViewById<CheckBox>(R.id.cbA4).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1837, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 560
                        answerOptionId = 1837
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1838, sub-question 560. This is the last box stored under that sub-question.
        view.findViewById<CheckBox>(R.id.cbA5).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1838, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 560
                        answerOptionId = 1838
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // The E boxes switch to sub-question 561, starting with option 1839. They otherwise behave
        // exactly like the boxes above.
        view.findViewById<CheckBox>(R.id.cbE6).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1839, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 561
                        answerOptionId = 1839
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1840, sub-question 561.
        view.findViewById<CheckBox>(R.id.cbE7).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1840, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 561
                        answerOptionId = 1840
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1841, sub-question 561.
        view.findViewById<CheckBox>(R.id.cbE8).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1841, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 561
                        answerOptionId = 1841
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1842, sub-question 561.
        view.findViewById<CheckBox>(R.id.cbE9).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1842, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 561
                        answerOptionId = 1842
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1843, sub-question 561.
        view.findViewById<CheckBox>(R.id.cbE10).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1843, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 561
                        answerOptionId = 1843
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }

        // Option 1844, sub-question 561. This is the final box, making 19 options over three
        // sub-questions.
        view.findViewById<CheckBox>(R.id.cbE11).setOnCheckedChangeListener { _, isChecked ->
            val answerExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!, 1844, respondentId)
            if (isChecked) {
                if (!answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        respondentId = this@QuestionFourPointOneIiFragment.respondentId
                        questionnaireId = question?.questionnaireId ?: 0
                        principalQuestionId = question?.id ?: 0
                        questionId = 561
                        answerOptionId = 1844
                        questionCategoryId = question?.questionCategoryId ?: 0
                    })
                }
            } else {
                if (answerExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(answerExist.second)
                }
            }
        }
    }

    /**
     * Inflates the shared menu that holds the Skip action. It is called only because onCreate
     * enabled the options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    /**
     * Only the Skip item is handled here. For any other item, and also after the dialog is shown,
     * the result comes from the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            // The dialog needs a context. Nothing happens until the user confirms, and Cancel only
            // closes the dialog.
            AlertDialog.Builder(context!!).setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { d, _ ->
                    val app = activity?.application as TmsSurveyApp
                    // Removal goes through the iterator so the list can be edited while it is
                    // walked. Calling remove on the list inside a for-each loop would throw
                    // ConcurrentModificationException.
                    val iterator = app.surveyList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Unlike the Next check, this filter also matches the respondent, so
                        // answers stored under other respondent ids are kept.
                        if (next.respondentId == respondentId) {
                            // Removes entries for all three sub-questions at once, because they
                            // share this principal id. For example, with options 1826 and 1839
                            // ticked, both entries go and the list shrinks by two.
                            if (next.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                    }
                    // The pager advances only after the clean-up, so the next page never sees
                    // answers from this skipped question. The checkboxes here are not unticked by
                    // this code.
                    onViewPagerActionListener?.onNextClicked()
                    d.dismiss()
                }
                .setNegativeButton("Cancel") { d, _ ->
                    d.dismiss()
                }
                .create().show()
        }
        // The dialog is asynchronous, so this return happens right away, before the user chooses
        // Yes or Cancel.
        return super.onOptionsItemSelected(item)
    }
}
