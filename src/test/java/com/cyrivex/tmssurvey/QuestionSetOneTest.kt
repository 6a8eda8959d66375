/*
 * Drives QuestionnaireActivityV2 under Robolectric for question set 1. Each test opens the screen
 * for a newly inserted respondent and picks the chooser's first entry. It then taps radio buttons,
 * check boxes and text fields on pager pages and reads the app-wide surveyList to see which
 * (sub-question, option) pairs were recorded. Helpers get the current page's view through the
 * pager adapter and find buttons by 1-based row inside llContainer. Other tests cover Next,
 * Previous, Skip, Up and Back. A last test checks that Done saves the answers through AnswerDao
 * and that MainActivity then lists the survey.
 */
package com.cyrivex.tmssurvey

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.activities.QuestionnaireActivityV2
import com.cyrivex.tmssurvey.database.AnswerDao
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.models.RespondentDto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuestionSetOneTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so every read sees surveyList as it is after the latest tap.
     */
    private val surveyList get() = (app as TmsSurveyApp).surveyList
    /**
     * Lazy, so the respondent row is inserted the first time a test builds the questionnaire
     * intent. The row id is converted to Int, and answers() compares each recorded answer's
     * respondentId against it.
     */
    private val respondentId by lazy { RespondentDao(app).insertIntoRespondent(RespondentDto().apply { name = "Ram" }).toInt() }

    private fun openQuestionnaire(): QuestionnaireActivityV2 =
        open(Intent(app, QuestionnaireActivityV2::class.java).putExtra("KEY_RESPONDENT_ID", respondentId))

    /**
     * Fails at once if the latest dialog is not showing, so a step that should have opened a
     * dialog cannot quietly read an old, dismissed one.
     */
    private fun dialog() = latestDialog().also { assertTrue(it.isShowing) }

    /**
     * The cast to AlertDialog gives access to its buttons. which is one of the DialogInterface
     * BUTTON_ constants.
     */
    private fun DialogInterface.click(which: Int) { (this as AlertDialog).getButton(which).performClick(); idle() }

    private fun openSetOne(): QuestionnaireActivityV2 {
        val activity = openQuestionnaire()
        // Child 0 of the chooser list is "Question set 1", the order the first test asserts.
        dialog().listView.let { it.performItemClick(it.getChildAt(0), 0, 0) }
        idle()
        return activity
    }

    private val QuestionnaireActivityV2.pager get() = findViewById<ViewPager>(R.id.vpQuestionnaire)

    /**
     * Pages are 1-based here: goTo(3) sets currentItem 2.
     */
    private fun QuestionnaireActivityV2.goTo(page: Int) { pager.currentItem = page - 1; idle() }

    /** The view of the page on screen, as the pager's adapter hands it out. */
    private fun QuestionnaireActivityV2.page(): View =
        ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as Fragment).requireView()

    /** The buttons of a page's row (1-based), in the order they are drawn. */
    private inline fun <reified T : View> QuestionnaireActivityV2.row(row: Int) =
        page().findViewById<LinearLayout>(R.id.llContainer).getChildAt(row - 1).all<T>()

    private fun View.tap() { performClick(); idle() }

    /** The answers being taken, as (sub-question, option); each must be this respondent's. */
    private fun answers() =
        surveyList.onEach { assertEquals(respondentId, it.respondentId) }.map { it.questionId to it.answerOptionId }

    @Test
    fun theChooserListsTheTwoSetsAndCancelClosesTheScreen() {
        val activity = openQuestionnaire()
        val list = dialog().listView
        // single() fails unless each chooser row holds exactly one TextView.
        val titles = (0 until list.childCount).map { list.getChildAt(it).all<TextView>().single().text.toString() }
        assertEquals(listOf("Question set 1", "Question set 2"), titles)

        // The negative button closes the whole questionnaire, not only the chooser.
        dialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setOneShowsItsTitleAndTwentySevenPages() {
        val activity = openSetOne()
        assertEquals("Question set 1", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(27, activity.pager.adapter!!.count)
        assertEquals(0, activity.pager.currentItem)
    }

    @Test
    fun nextNeedsAnAnswerAndPreviousGoesBack() {
        val activity = openSetOne()
        // With nothing answered, Next shows a dialog and the pager stays on index 0. The positive
        // button only dismisses that dialog.
        activity.page().findViewById<View>(R.id.btnNext).tap()
        assertTrue(dialog().message().contains("one answer to continue otherwise skip this question"))
        assertEquals(0, activity.pager.currentItem)
        dialog().click(DialogInterface.BUTTON_POSITIVE)

        // One radio choice on row 1 is enough for Next to move to index 1.
        activity.row<RadioButton>(1)[0].tap()
        activity.page().findViewById<View>(R.id.btnNext).tap()
        assertEquals(1, activity.pager.currentItem)

        activity.page().findViewById<View>(R.id.btnPrevious).tap()
        assertEquals(0, activity.pager.currentItem)
    }

    @Test
    fun aYesNoPageRecordsTheChoiceAndChoosingAgainReplacesIt() {
        val activity = openSetOne()
        // Destructuring takes the first two radios of row 1 as yes and no.
        val (yes, no) = activity.row<RadioButton>(1)
        yes.tap()
        // Sub-question 1011 with option 10111 for yes and 10112 for no. The second tap replaces
        // the first pair instead of adding one, so the list holds exactly one pair each time.
        assertEquals(listOf(1011 to 10111), answers())
        no.tap()
        assertEquals(listOf(1011 to 10112), answers())
        assertFalse(yes.isChecked)
        // The answer also carries questionnaire 1 and principal question 1, the first page's
        // question.
        assertEquals(listOf(1 to 1), surveyList.map { it.questionnaireId to it.principalQuestionId })
    }

    @Test
    fun aFiveChoicePageRecordsTheChoiceAndChoosingAgainReplacesIt() {
        val activity = openSetOne()
        // Page 3 (index 2) has five radios on row 1, with options 10311 to 10315, so index 2
        // records 10313 and index 4 records 10315.
        activity.goTo(3)
        val choices = activity.row<RadioButton>(1)
        assertEquals(5, choices.size)
        choices[2].tap()
        assertEquals(listOf(1031 to 10313), answers())
        choices[4].tap()
        assertEquals(listOf(1031 to 10315), answers())
    }

    @Test
    fun aCheckBoxPageRecordsATickAndUntickingRemovesIt() {
        val activity = openSetOne()
        activity.goTo(4)
        // Destructuring a single element takes the first check box of row 1.
        val (tick) = activity.row<CheckBox>(1)
        tick.tap()
        activity.row<CheckBox>(2)[0].tap()
        // Ticks on different rows are kept in tap order as separate answers. Unticking removes
        // only that box's pair and leaves the other row's answer.
        assertEquals(listOf(1041 to 10411, 1042 to 10421), answers())
        tick.tap()
        assertEquals(listOf(1042 to 10421), answers())
    }

    @Test
    fun theTimeGridRecordsEachTickedHourAndUntickingRemovesIt() {
        val activity = openSetOne()
        activity.goTo(6)
        val page = activity.page()
        // Each tapped box belongs to a different sub-question: cbM5 to 122/265, cbA12 to 123/272
        // and cbE11 to 124/283.
        page.findViewById<View>(R.id.cbM5).tap()
        page.findViewById<View>(R.id.cbA12).tap()
        page.findViewById<View>(R.id.cbE11).tap()
        assertEquals(listOf(122 to 265, 123 to 272, 124 to 283), answers())
        page.findViewById<View>(R.id.cbA12).tap()
        assertEquals(listOf(122 to 265, 124 to 283), answers())
    }

    @Test
    fun theDayWeekGridOfQuestion23RecordsTheChosenDayOrWeekAndTheText() {
        val activity = openSetOne()
        activity.goTo(23)
        // Page 23 (index 22) refuses an empty Next like the first page. Previous then moves to
        // index 21.
        activity.page().findViewById<View>(R.id.btnNext).tap()
        assertTrue(dialog().message().contains("one answer to continue otherwise skip this question"))
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        activity.page().findViewById<View>(R.id.btnPrevious).tap()
        assertEquals(21, activity.pager.currentItem)

        activity.goTo(23)
        // Row 1 of page 23 has eight radios. Index 2 records 12314 and index 5 records 12317, and
        // the second choice unchecks and replaces the first.
        val buttons = activity.row<RadioButton>(1)
        assertEquals(8, buttons.size)
        buttons[2].tap()
        assertEquals(listOf(1231 to 12314), answers())
        buttons[5].tap()
        assertEquals(listOf(1231 to 12317), answers())
        assertFalse(buttons[2].isChecked)

        // Typing alone, with no tap, records sub-question 1233 with option 0 and keeps the text in
        // respondentAnswer, after the radio answer.
        activity.row<EditText>(3)[0].setText("ten days")
        assertEquals(listOf(1231 to 12317, 1233 to 0), answers())
        assertEquals("ten days", surveyList[1].respondentAnswer)
        // With an answer present, Next now moves from index 22 to 23.
        activity.page().findViewById<View>(R.id.btnNext).tap()
        assertEquals(23, activity.pager.currentItem)
    }

    @Test
    fun skipAsksThenDropsOnlyThisPagesAnswersAndMovesOn() {
        val activity = openSetOne()
        // The answer on page 1 and two answers on page 2 (rows 1 and 2) are recorded before
        // skipping from page 2.
        activity.row<RadioButton>(1)[0].tap()
        activity.goTo(2)
        activity.row<RadioButton>(1)[0].tap()
        activity.row<RadioButton>(2)[1].tap()

        shadowOf(activity).clickMenuItem(R.id.action_skip)
        idle()
        assertEquals("Do you want to skip this question?", dialog().message())
        dialog().click(DialogInterface.BUTTON_POSITIVE)

        // Skipping removes both of page 2's answers, keeps page 1's answer and moves on to index
        // 2.
        assertEquals(listOf(1011 to 10111), answers())
        assertEquals(2, activity.pager.currentItem)
    }

    @Test
    fun doneOnTheLastPageSavesEveryAnswerAndTheSurveyListShowsIt() {
        val activity = openSetOne()
        // Radio index 1 on the first page is "no", option 10112.
        activity.row<RadioButton>(1)[1].tap()
        activity.goTo(27)
        activity.page().findViewById<EditText>(R.id.etAnswer).setText("All fine")
        // Done on page 27 (index 26) saves the current answers, including the typed text recorded
        // as 1271/12711.
        activity.page().findViewById<View>(R.id.btnDone).tap()

        assertEquals("Your survey is recorded successfully!!", dialog().message())
        // Reads the rows AnswerDao stored for this respondent, in the order asserted below.
        val saved = AnswerDao(app).getAllAnswerInfoByRespondent(respondentId)
        assertEquals(listOf(1011 to 10112, 1271 to 12711), saved.map { it.questionId to it.answerOptionId })
        assertEquals("All fine", saved[1].respondentAnswer)
        // The saved rows keep questionnaire 1 and their principal questions 1 and 27.
        assertEquals(listOf(1 to 1, 1 to 27), saved.map { it.questionnaireId to it.principalQuestionId })

        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        // The positive button on the success dialog finishes the questionnaire and starts
        // MainActivity.
        val intent = nextStartedActivity()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        // MainActivity registers for location updates, so the location permission is granted
        // before it opens.
        grantLocation()
        val main = open<MainActivity>(intent)
        val list = main.findViewById<RecyclerView>(R.id.rvSurveys)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Name: Ram", list.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
        // The new survey is not synced yet, so its row's Sync button is enabled.
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.btnSync).isEnabled)
    }

    @Test
    fun upAndBackWalkBackAPageAndOnTheFirstPageAskBeforeLeaving() {
        val activity = openSetOne()
        activity.goTo(3)
        // Up from index 2 and then Back each step back one page, to 1 and then 0.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        assertEquals(1, activity.pager.currentItem)
        activity.onBackPressed()
        idle()
        assertEquals(0, activity.pager.currentItem)

        // On the first page Up asks before leaving. The negative button keeps the screen open.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        dialog().click(DialogInterface.BUTTON_NEGATIVE)
        activity.onBackPressed()
        idle()
        // Back on the first page shows the exit warning. The negative button keeps both the
        // activity and the respondent row.
        assertEquals("Are you sure you want to exit survey? All saved details will be deleted.", dialog().message())
        dialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        assertEquals(1, RespondentDao(app).getAllRespondentInfo().size)

        activity.onBackPressed()
        idle()
        // Confirming the exit finishes the activity and deletes the respondent row.
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        assertTrue(RespondentDao(app).getAllRespondentInfo().isEmpty())
    }

    @Test
    fun upOnTheFirstPageAsksAndExitDeletesTheRespondent() {
        val activity = openSetOne()
        // Up on the first page, confirmed at once, gives the same result as Back: the activity
        // finishes and the respondent is deleted.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        assertTrue(RespondentDao(app).getAllRespondentInfo().isEmpty())
    }
}
