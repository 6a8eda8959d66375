/*
 * Turns the second question set into pager pages by looking up the Question at the requested
 * position and choosing a fragment class by that question's id, not by its position. Every chosen
 * fragment gets the same two arguments in its Bundle: the Question as a Parcelable and the
 * respondent id. The page count is the list size, so the order of questionList sets the page order
 * and each id sets which screen appears.
 */
package com.cyrivex.tmssurvey.adapters

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cyrivex.tmssurvey.fragments.TestFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionEightFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionElevenFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionFiveFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionFourFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionFourPointOneIFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionFourPointOneIiFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionFourPointTwoFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionFourteenFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionNineFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionOneFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionSevenFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionSixFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionTenFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionThirteenFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionThreeFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionTwelveFragment
import com.cyrivex.tmssurvey.fragmentsTwo.QuestionTwoFragment
import com.cyrivex.tmssurvey.models.Question

import java.util.ArrayList

/**
 * Keeps the respondent id and the question list for its whole life and hands both to every page it
 * creates; the list is held by reference and read by index on each call.
 */
class SetTwoQuestionPagerAdapterV2(
    private val respondentId: Int,
    private val questionList: ArrayList<Question>,
    fm: FragmentManager
) :
    FragmentStatePagerAdapter(fm) {

    /**
     * FragmentStatePagerAdapter calls this whenever a page needs a new fragment, which can happen
     * again after an off-screen page was destroyed. The arguments Bundle is what gives a recreated
     * fragment its question back. For example, if questionList[0] has id 30, page 0 shows a
     * QuestionThreeFragment.
     */
    override fun getItem(position: Int): Fragment {
        // position stays within 0 until getCount(), because the pager only asks for pages inside
        // the count it was given.
        val question = questionList[position]
        // Question ids 28..44 belong to the second question set
        return when (question.id) {
            // Each branch builds a fresh fragment and sets its arguments before returning it, so
            // the data is in place before the fragment is attached. Two questions sharing an id
            // each get their own instance of the same fragment class.
            28 -> QuestionOneFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            29 -> QuestionTwoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    // Qualified with the adapter's label so that inside the nested apply blocks
                    // this names the adapter's own respondentId field explicitly.
                    putInt("KEY_RESPONDENT_ID", this@SetTwoQuestionPagerAdapterV2.respondentId)
                }
            }
            30 -> QuestionThreeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            31 -> QuestionFourFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            32 -> QuestionFourPointOneIFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            33 -> QuestionFourPointOneIiFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            34 -> QuestionFourPointTwoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            35 -> QuestionFiveFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", this@SetTwoQuestionPagerAdapterV2.respondentId)
                }
            }
            36 -> QuestionSixFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            37 -> QuestionSevenFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            38 -> QuestionEightFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            39 -> QuestionNineFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            40 -> QuestionTenFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            41 -> QuestionElevenFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            42 -> QuestionTwelveFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            43 -> QuestionThirteenFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
            44 -> QuestionFourteenFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
             else -> {
                     // Any id outside 28..44 falls back to TestFragment, so a list that includes
                     // other ids still yields one page per entry.
                     TestFragment().apply {
                    arguments = Bundle().apply {
                        // Unlike the branches above, the question is stored under the key
                        // "QUESTION" rather than "KEY_QUESTION", while the respondent id keeps the
                        // same key.
                        putParcelable("QUESTION", questionList[position])
                        putInt("KEY_RESPONDENT_ID", respondentId)
                    }
                }
            }
        }
    }

    /**
     * An empty list gives zero pages, so getItem is never called.
     */
    override fun getCount(): Int {
        return questionList.size
    }

}
