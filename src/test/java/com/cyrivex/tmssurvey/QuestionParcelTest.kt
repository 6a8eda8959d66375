/*
 * Puts a Question with two sub-questions into a Bundle, writes the Bundle to a Parcel, reads it
 * back and checks that every field and nested list survives in order. The first sub-question has
 * three answer options. The second has none, so the test also covers an empty option list. Reading
 * starts from position zero with the Question class loader so that the parcelable can be rebuilt.
 * The asserts compare ids, texts, the answerable flag, answer types and option ids field by field.
 */
package com.cyrivex.tmssurvey

import android.os.Bundle
import android.os.Parcel

import com.cyrivex.tmssurvey.models.AnswerOptionsV2
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.models.SubQuestion

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionParcelTest {

    @Test
    fun questionKeepsItsSubQuestionsAndOptionsThroughTheArgumentsBundle() {
        val question = Question().apply {
            // subHeader is the four-letter text "null", not a null reference, so the joined-text
            // assert expects exactly that string back.
            id = 19; questionnaireId = 1; questionCategoryId = 4; title = "Visits"; subHeader = "null"
            questionNumber = "19"; questionCategory = "Health"
            subQuestionList.add(SubQuestion().apply {
                id = 77; level = 1; title = "Health post"; answerable = true; answerType = "Radio"
                // Each option's title is "o" followed by its id, so option 4 has the title "o4",
                // and the assert on the middle option depends on this.
                answerOptionList.addAll(listOf(3, 4, 5).map { optionId -> AnswerOptionsV2().apply { id = optionId; title = "o$optionId" } })
            })
            subQuestionList.add(SubQuestion().apply { id = 78; answerType = "TextBox" })
        }
        // The pager adapters hand each page its question as a Parcelable argument.
        val parcel = Parcel.obtain()
        parcel.writeBundle(Bundle().apply { putParcelable("KEY_QUESTION", question) })
        // The write left the position at the end, so it must be rewound before readBundle, or
        // there is nothing left to read.
        parcel.setDataPosition(0)
        val bundle = parcel.readBundle(Question::class.java.classLoader)!!
        val copy = bundle.getParcelable<Question>("KEY_QUESTION")!!
        parcel.recycle()

        assertEquals(listOf(19, 1, 4), listOf(copy.id, copy.questionnaireId, copy.questionCategoryId))
        assertEquals("19. Visits / Health / null", "${copy.questionNumber}. ${copy.title} / ${copy.questionCategory} / ${copy.subHeader}")
        assertEquals(listOf(77, 78), copy.subQuestionList.map { it.id })
        assertEquals(true, copy.subQuestionList[0].answerable)
        assertEquals(listOf("Radio", "TextBox"), copy.subQuestionList.map { it.answerType })
        assertEquals(listOf(3, 4, 5), copy.subQuestionList[0].answerOptionList.map { it.id })
        assertEquals("o4", copy.subQuestionList[0].answerOptionList[1].title)
        assertEquals(0, copy.subQuestionList[1].answerOptionList.size)
    }
}
