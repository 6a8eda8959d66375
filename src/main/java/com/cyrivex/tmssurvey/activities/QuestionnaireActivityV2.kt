/*
 * Loads question sets from a bundled JSON asset into a tree of QuestionSets, Question, SubQuestion
 * and AnswerOptionsV2 objects, then pages through the chosen set's questions in a ViewPager.
 * onCreate clears the app-wide survey list and reads the respondent id, readQuestion fills
 * questionSetList, and showSetOption asks the user to pick a set. Position 0 of the sets sorted by
 * position goes to SetOneQuestionPagerAdapterV2 and position 1 to SetTwoQuestionPagerAdapterV2,
 * with selectedQuestion recording which one is showing. The switch menu item swaps to the other
 * set and clears the shared survey list again. Previous, home and back step the pager back one
 * page; on the first page, confirming exit deletes the respondent row through RespondentDao.
 */
package com.cyrivex.tmssurvey.activities

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.adapters.SetOneQuestionPagerAdapterV2
import com.cyrivex.tmssurvey.adapters.SetTwoQuestionPagerAdapterV2
import com.cyrivex.tmssurvey.adapters.TitleAdapter
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.models.AnswerOptionsV2
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.models.QuestionSets
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.widgets.CustomProgressDialog
import kotlinx.android.synthetic.main.activity_questionnaire.*
import org.json.JSONArray
import java.nio.charset.Charset

class QuestionnaireActivityV2 : AppCompatActivity(), OnViewPagerActionListener {
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * Falls back to 0 when the launching intent has no KEY_RESPONDENT_ID extra.
     */
    private var respondentId = 0
    /**
     * 0 when the lower-position set is shown, 1 when the other one is; the switch action reads
     * this to pick the target set.
     */
    private var selectedQuestion = 0

    /**
     * Filled once by readQuestion in JSON array order; callers sort by position before indexing.
     */
    private val questionSetList = arrayListOf<QuestionSets>()
    /**
     * Appended to by both pager setups; onNextClicked reads its size to decide whether the pager
     * may advance.
     */
    private val questionList = arrayListOf<Question>()

    /**
     * readQuestion must finish before showSetOption, because the set-choice dialog builds its
     * titles from questionSetList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire)

        (application as TmsSurveyApp).surveyList.clear()

        respondentId = intent?.getIntExtra("KEY_RESPONDENT_ID", 0) ?: 0

        readQuestion()
        showSetOption()
    }

    private fun setupActionbar(title: String) {
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Both this and setupPager2 call addAll on the field without clearing it first, so switching
     * sets makes the field hold the questions of every set shown so far.
     */
    private fun setupPager(questionList: ArrayList<Question>) {
        this.questionList.addAll(questionList)
        vpQuestionnaire.adapter =
            SetOneQuestionPagerAdapterV2(respondentId, questionList, supportFragmentManager)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_quesiton, menu)
        return true
    }

    /**
     * Same as setupPager, except the set goes to SetTwoQuestionPagerAdapterV2, which receives the
     * same respondent id and fragment manager.
     */
    private fun setupPager2(questionList: ArrayList<Question>) {
        this.questionList.addAll(questionList)
        vpQuestionnaire.adapter =
            SetTwoQuestionPagerAdapterV2(respondentId, questionList, supportFragmentManager)
    }

    /**
     * Every branch falls through to the superclass result, so an unmatched item id is handled as
     * AppCompatActivity would handle it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_switch -> {
                val message = if (selectedQuestion == 0) {
                    "All details will be deleted and wil be switched to 'Question set 2'."
                } else {
                    "All details will be deleted and wil be switched to 'Question set 1'."
                }
                AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("OK") { dialog, _ ->
                        val questionSets = questionSetList.sortedBy { it.position }
                        if (selectedQuestion == 0) {
                            selectedQuestion = 1
                            // Setting the page limit to the question count keeps every page of the
                            // set alive, so moving between pages does not recreate their
                            // fragments.
                            vpQuestionnaire.offscreenPageLimit =
                                questionSets[1].questionList.size
                            (questionSets[1].title ?: "").let {
                                setupActionbar(it)
                            }
                            setupPager2(questionSets[1].questionList)
                        } else {
                            selectedQuestion = 0
                            vpQuestionnaire.offscreenPageLimit =
                                questionSets[0].questionList.size
                            (questionSets[0].title ?: "").let {
                                setupActionbar(it)
                            }
                            setupPager(questionSets[0].questionList)
                        }
                        (application as TmsSurveyApp).surveyList.clear()
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }
            android.R.id.home -> {
                // Home behaves like the back key: it moves back one page, and only on page 0 does
                // it offer to exit.
                if (vpQuestionnaire.currentItem != 0) {
                    vpQuestionnaire.setCurrentItem(vpQuestionnaire.currentItem - 1, true)
                } else {
                    AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to exit survey? All saved details will be deleted.")
                        .setPositiveButton("Exit") { dialog, _ ->
                            RespondentDao(this).delete(respondentId)
                            dialog.dismiss()
                            // Leaving here deletes the respondent row, like the back key path.
                            finish()
                        }
                        .setNegativeButton("No") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Reuses a CustomProgressDialog already attached under its class-name tag, so repeated calls
     * update one fragment instead of stacking new ones; the message reaches it through the
     * KEY_MESSAGE argument.
     */
    private fun showProgressDialog(message: String) {
        customProgressDialog =
            supportFragmentManager.findFragmentByTag(CustomProgressDialog::class.java.simpleName) as CustomProgressDialog?
        if (customProgressDialog == null) {
            customProgressDialog = CustomProgressDialog()
        }
        customProgressDialog?.arguments = Bundle().apply {
            putString("KEY_MESSAGE", message)
        }
        customProgressDialog?.show(supportFragmentManager, CustomProgressDialog::class.java.simpleName)
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; Cancel finishes the activity, so the
     * screen never runs without a chosen set.
     */
    private fun showSetOption() {
        val questionSets = questionSetList.sortedBy { it.position }
        // A set with a null title shows as an empty string in the list.
        val titleList = Array(questionSets.size) { i -> questionSets[i].title ?: "" }
        AlertDialog.Builder(this)
            .setTitle("Choose question set")
            .setCancelable(false)
            .setAdapter(TitleAdapter(titleList)) { dialog, position ->
                vpQuestionnaire.offscreenPageLimit = questionSets[position].questionList.size
                // Only list positions 0 and 1 build a pager; if the asset held a third set,
                // tapping it would only change offscreenPageLimit.
                when (position) {
                    0 -> {
                        selectedQuestion = 0
                        dialog.dismiss()
                        setupActionbar(questionSets[position].title ?: "")
                        setupPager(questionSets[position].questionList)
                    }
                    1 -> {
                        selectedQuestion = 1
                        dialog.dismiss()
                        setupActionbar(questionSets[position].title ?: "")
                        setupPager2(questionSets[position].questionList)
                    }
                }
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .create()
            .show()
    }

    /**
     * Reads the whole asset in one read call into a buffer sized by available(), decodes it as
     * UTF-8 and parses a top-level JSON array whose entries become QuestionSets.
     */
    private fun readQuestion() {
        val inputStream = assets.open("question3.json")
        val size: Int = inputStream.available()

        val buffer = ByteArray(size)

        inputStream.read(buffer)
        inputStream.close()

        val json = String(buffer, Charset.forName("UTF-8"))
        // A missing or wrongly typed key makes the org.json getters throw JSONException, which is
        // not caught here and reaches onCreate.
        val jsonArrayResponse = JSONArray(json)
        val length = jsonArrayResponse.length()
        for (i in 0 until length) {
            val jsonObjectResponse = jsonArrayResponse.getJSONObject(i)

            val setId = jsonObjectResponse.getInt("id")
            val setTitle = jsonObjectResponse.getString("title")
            val position = jsonObjectResponse.getInt("position")
            val jsonArrayQuestionCategory = jsonObjectResponse.getJSONArray("question_categories")

            // The set id is passed down so that every Question records which questionnaire it
            // belongs to.
            val questionList = getQuestionList(setId, jsonArrayQuestionCategory)

            val questionSets = QuestionSets()

            questionSets.id = setId
            questionSets.title = setTitle
            questionSets.position = position

            questionSets.questionList.clear()
            questionSets.questionList.addAll(questionList)

            questionSetList.add(questionSets)
        }
    }

    /**
     * Flattens categories into one list: each principal question carries its category's id and
     * title, so two categories with three and two questions give five Questions in JSON order.
     */
    private fun getQuestionList(
        questionnaireId: Int, jsonArray: JSONArray
    ): ArrayList<Question> {
        val questionList = arrayListOf<Question>()
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObjectQuestionCategory = jsonArray.getJSONObject(i)
            val questionCategoryId = jsonObjectQuestionCategory.getInt("id")
            log(javaClass, "quesiton category id: $questionCategoryId")
            val questionHeader = jsonObjectQuestionCategory.getString("title")
            val jsonArrayQuestions = jsonObjectQuestionCategory.getJSONArray("principal_questions")

            val length1 = jsonArrayQuestions.length()
            // This inner loop's i shadows the outer category index; only the inner one is used
            // inside it.
            for (i in 0 until length1) {
                val jsonObjectQuestions = jsonArrayQuestions.getJSONObject(i)
                val questionId = jsonObjectQuestions.getInt("id")
                val questionTitle = jsonObjectQuestions.getString("title")
                val subHeader = jsonObjectQuestions.getString("sub_header")
                val questionNumber = jsonObjectQuestions.getString("question_number")
                val answerType = jsonObjectQuestions.getString("answer_type")
                val position = jsonObjectQuestions.getInt("position")
                val specialQuestion = jsonObjectQuestions.getString("special_question")
                val jsonArrayQuestion = jsonObjectQuestions.getJSONArray("questions")
                val subQuestionList = getSubQuestionList(jsonArrayQuestion)

                val question = Question()
                question.id = questionId
                question.questionnaireId = questionnaireId
                question.questionCategoryId = questionCategoryId
                question.title = questionTitle
                question.subHeader = subHeader
                question.questionNumber = questionNumber
                question.answerType = answerType
                question.position = position
                question.specialQuestion = specialQuestion
                question.questionCategory = questionHeader
                question.subQuestionList.clear()
                // Sub questions are sorted by position, so entries at positions 3, 1 and 2 are
                // stored as 1, 2, 3, whatever their order in the JSON.
                question.subQuestionList.addAll(subQuestionList.sortedBy { it.position })

                questionList.add(question)
            }
        }
        return questionList
    }

    /**
     * Builds one SubQuestion per entry, keeping the level and parent id needed to nest sub
     * questions, with each entry's answer options attached.
     */
    private fun getSubQuestionList(jsonArray: JSONArray): ArrayList<SubQuestion> {
        val subQuestionList = arrayListOf<SubQuestion>()
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObjectSubQuestion = jsonArray.getJSONObject(i)
            val subQuestionId = jsonObjectSubQuestion.getInt("id")
            val position = jsonObjectSubQuestion.getInt("position")
            val level = jsonObjectSubQuestion.getInt("level")
            val title = jsonObjectSubQuestion.getString("title")
            val answerable = jsonObjectSubQuestion.getBoolean("answerable")
            val answerType = jsonObjectSubQuestion.getString("answer_type")
            // a JSON null parent_id means a top-level sub question
            val parentId = if (jsonObjectSubQuestion.get("parent_id").toString() != "null") {
                // getInt would throw on a JSON null, so it is only reached after the null check; 0
                // therefore stands for "no parent" and must not be used as a real parent id.
                jsonObjectSubQuestion.getInt("parent_id")
            } else {
                0
            }

            val jsonArrayAnswerOptions = jsonObjectSubQuestion.getJSONArray("answer_options")
            val answerOptionList = getAnswerOptionList(jsonArrayAnswerOptions)

            val subQuestion = SubQuestion()
            subQuestion.id = subQuestionId
            subQuestion.position = position
            subQuestion.level = level
            subQuestion.title = title
            subQuestion.answerable = answerable
            subQuestion.answerType = answerType
            subQuestion.parentId = parentId

            subQuestion.answerOptionList.clear()
            // Options are sorted by level, so levels 2, 0 and 1 are stored as 0, 1, 2.
            subQuestion.answerOptionList.addAll(answerOptionList.sortedBy { it.level })

            subQuestionList.add(subQuestion)
        }
        return subQuestionList
    }

    /**
     * Copies id, title, value and level for each option; value is read as a string even when the
     * JSON holds a number.
     */
    private fun getAnswerOptionList(jsonArray: JSONArray): ArrayList<AnswerOptionsV2> {
        val answerOptionsList = arrayListOf<AnswerOptionsV2>()
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObjectAnswerOption = jsonArray.getJSONObject(i)
            val answerOptionId = jsonObjectAnswerOption.getInt("id")
            val answerOptionTitle = jsonObjectAnswerOption.getString("title")
            val value = jsonObjectAnswerOption.getString("value")
            val level = jsonObjectAnswerOption.getInt("level")

            val answerOptions = AnswerOptionsV2()
            answerOptions.id = answerOptionId
            answerOptions.title = answerOptionTitle
            answerOptions.value = value
            answerOptions.level = level

            answerOptionsList.add(answerOptions)
        }

        return answerOptionsList
    }

    /**
     * Advances only while the current index differs from questionList.size - 1; with 10 questions,
     * page 9 stays put.
     */
    override fun onNextClicked() {
        if (vpQuestionnaire.currentItem != questionList.size - 1) {
            hideKeyboard()
            vpQuestionnaire.setCurrentItem(vpQuestionnaire.currentItem + 1, true)
        }
    }

    /**
     * With no focused view the token is null; hideSoftInputFromWindow is still called with it.
     */
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

    /**
     * Called through OnViewPagerActionListener; on the first page it does nothing, unlike back and
     * home, which offer to exit there.
     */
    override fun onPreviousClick() {
        if (vpQuestionnaire.currentItem != 0) {
            hideKeyboard()
            vpQuestionnaire.setCurrentItem(vpQuestionnaire.currentItem - 1, true)
        }
    }

    override fun onBackPressed() {
        if (vpQuestionnaire.currentItem != 0) {
            vpQuestionnaire.setCurrentItem(vpQuestionnaire.currentItem - 1, true)
        } else {
            AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit survey? All saved details will be deleted.")
                .setPositiveButton("Exit") { dialog, _ ->
                    RespondentDao(this).delete(respondentId)
                    dialog.dismiss()
                    finish()
                }
                .setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }
}
