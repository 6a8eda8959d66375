/*
 * Covers question set 2, picked as the chooser's second entry. The tests walk all 17 pages to
 * Done, check how the time-grid check boxes map to sub-question and option ids, check a yes/no row
 * whose text field depends on yes, and check the switch menu that clears answers and swaps the
 * set. Pages are found by the id of the Question in each fragment's KEY_QUESTION argument, not by
 * pager position. Recorded answers are grouped by principalQuestionId.
 */
package com.cyrivex.tmssurvey

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.activities.QuestionnaireActivityV2
import com.cyrivex.tmssurvey.database.AnswerDao
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.models.RespondentDto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class QuestionSetTwoTest {
    private val app = RuntimeEnvironment.getApplication() as TmsSurveyApp
    /**
     * Inserted while the test instance is built. JUnit makes a new instance for every test method,
     * so each test inserts its own respondent.
     */
    private val respondentId = RespondentDao(app).insertIntoRespondent(RespondentDto().apply { name = "Maya" }).toInt()

    /** The questionnaire as the respondent page opens it, with the chooser's second entry picked. */
    private fun openSetTwo(): QuestionnaireActivityV2 {
        val activity = open<QuestionnaireActivityV2>(
            Intent(app, QuestionnaireActivityV2::class.java).putExtra("KEY_RESPONDENT_ID", respondentId))
        val chooser = latestDialog().listView
        // Position 1 in the chooser is "Question set 2".
        chooser.performItemClick(chooser.getChildAt(1), 1, 1)
        idle()
        return activity
    }

    private fun Activity.pager() = findViewById<ViewPager>(R.id.vpQuestionnaire)

    private fun Activity.title() = findViewById<Toolbar>(R.id.toolbar).title.toString()

    /** The page showing the question with this id. */
    private fun QuestionnaireActivityV2.fragment(questionId: Int): Fragment = supportFragmentManager.fragments
        .first { it.arguments?.getParcelable<Question>("KEY_QUESTION")?.id == questionId }

    /**
     * fragment() throws if no live fragment holds that question, so a test moves the pager to a
     * page before reading it.
     */
    private fun QuestionnaireActivityV2.page(questionId: Int): View = fragment(questionId).requireView()

    /**
     * Triples of sub-question, option and typed text for one principal question. The text is null
     * when nothing was typed.
     */
    private fun answers(questionId: Int) = app.surveyList.filter { it.principalQuestionId == questionId }
        .map { Triple(it.questionId, it.answerOptionId, it.respondentAnswer) }

    @Test
    fun secondSetIsAnsweredPageByPageAndDoneSavesTheSurveyForTheList() {
        val activity = openSetTwo()
        assertEquals("Question set 2", activity.title())
        assertEquals(17, activity.pager().adapter!!.count)
        // Questions 28 to 43 sit at pager indexes 0 to 15, so currentItem must equal questionId -
        // 28 when each page is reached. Each page's first CompoundButton is clicked and Next is
        // tapped, leaving exactly one answer for that question.
        for (questionId in 28..43) {
            val page = activity.page(questionId)
            assertEquals(questionId - 28, activity.pager().currentItem)
            page.all<CompoundButton>().first().performClick() // the first radio, check box or time box
            page.findViewById<View>(R.id.btnNext).performClick()
            idle()
            assertEquals("page of question $questionId", 1, answers(questionId).size)
        }
        // Question 44 is the last page, index 16. It is answered with text and then Done.
        val last = activity.page(44)
        assertEquals(16, activity.pager().currentItem)
        last.findViewById<EditText>(R.id.etAnswer).setText("Road needs repair")
        last.findViewById<View>(R.id.btnDone).performClick()
        idle()
        assertEquals("Your survey is recorded successfully!!", latestDialog().message())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)

        val saved = AnswerDao(app).getAllAnswerInfoByRespondent(respondentId)
        // One saved row for each principal question from 28 to 44, in order, all under
        // questionnaire 2.
        assertEquals((28..44).toList(), saved.map { it.principalQuestionId })
        assertEquals(setOf(2), saved.map { it.questionnaireId }.toSet())
        // The last row carries sub-question 1441, option 14411 and the typed text.
        assertEquals(Triple(1441, 14411, "Road needs repair"), saved.last().let { Triple(it.questionId, it.answerOptionId, it.respondentAnswer) })

        grantLocation()
        val main = open<MainActivity>(nextStartedActivity()!!)
        val rows = main.findViewById<RecyclerView>(R.id.rvSurveys)
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("Name: Maya", rows.getChildAt(0).findViewById<TextView>(R.id.tvName).text)
    }

    @Test
    fun timeGridPageRecordsEachTickUnderItsSubQuestionAndOption() {
        val activity = openSetTwo()
        // Index 4 shows question 32 (28 + 4).
        activity.pager().currentItem = 4
        idle()
        // 19 pairs in all: sub-question 556 with options 1807 to 1813 (7), 557 with 1814 to 1819
        // (6) and 558 with 1820 to 1825 (6).
        val grid = (1807..1813).map { 556 to it } + (1814..1819).map { 557 to it } + (1820..1825).map { 558 to it }
        val question = activity.fragment(32).requireArguments().getParcelable<Question>("KEY_QUESTION")!!
        // The flattened order of sub-questions and options in the page's argument must match the
        // grid order exactly.
        assertEquals(grid, question.subQuestionList.flatMap { sub -> sub.answerOptionList.map { sub.id to it.id } })

        val page = activity.page(32)
        // Ticking every check box in view order records all 19 pairs in that same order.
        page.all<CheckBox>().forEach { it.performClick() }
        assertEquals(grid, answers(32).map { it.first to it.second })

        page.findViewById<CheckBox>(R.id.cbA12).performClick()
        page.findViewById<CheckBox>(R.id.cbM5).performClick()
        // cbA12 maps to 557/1814 and cbM5 maps to 556/1807. Unticking them removes those two pairs
        // and keeps the other 17 in order.
        assertEquals(grid - (556 to 1807) - (557 to 1814), answers(32).map { it.first to it.second })
    }

    @Test
    fun yesNoPageRecordsYesWithItsTextAndNoClearsTheText() {
        val activity = openSetTwo()
        // Index 14 shows question 42.
        activity.pager().currentItem = 14
        idle()
        // The row is the first ViewGroup holding exactly two radios, and it also holds the text
        // field.
        val row = activity.page(42).all<ViewGroup>().first { it.all<RadioButton>().size == 2 }
        val (yes, no) = row.all<RadioButton>()
        val specify = row.all<EditText>().single()
        // The text field stays disabled until yes is chosen.
        assertFalse(specify.isEnabled)

        yes.performClick()
        assertTrue(specify.isEnabled)
        specify.setText("Diabetes")
        // Yes records 14211 with no text. The typed text is recorded separately under option 14213
        // of the same sub-question.
        assertEquals(listOf(Triple(1421, 14211, null), Triple(1421, 14213, "Diabetes")), answers(42))

        // No replaces both answers with a single 14212. It also empties and disables the text
        // field.
        no.performClick()
        assertFalse(yes.isChecked)
        assertEquals("", specify.text.toString())
        assertFalse(specify.isEnabled)
        assertEquals(listOf(Triple(1421, 14212, null)), answers(42))
    }

    @Test
    fun switchMenuAsksThenClearsTheAnswersAndShowsTheOtherSet() {
        val activity = openSetTwo()
        activity.page(28).all<RadioButton>().first().performClick()
        assertEquals(1, app.surveyList.size)

        // The menu item is passed straight to onOptionsItemSelected as a RoboMenuItem.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_switch))
        assertEquals("All details will be deleted and wil be switched to 'Question set 1'.",
            latestDialog().message())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After confirming, set 1 shows from its first question with 27 pages, and the earlier
        // answer has been cleared.
        assertEquals("Question set 1", activity.title())
        assertEquals(27, activity.pager().adapter!!.count)
        assertEquals("1. Have you used these health services?", activity.page(1).findViewById<TextView>(R.id.tvQuestionText).text)
        assertTrue(app.surveyList.isEmpty())

        // Switching again returns to set 2 at index 0, with question 28 numbered 1.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_switch))
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Question set 2", activity.title())
        assertEquals(17, activity.pager().adapter!!.count)
        assertEquals(0, activity.pager().currentItem)
        assertEquals("1. How often do you use these community services?", activity.page(28).findViewById<TextView>(R.id.tvQuestionText).text)
    }
}
