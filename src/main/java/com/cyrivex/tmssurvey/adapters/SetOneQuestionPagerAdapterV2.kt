/*
 * Supplies the pages of a survey pager, one fragment per entry of the question list. The fragment
 * class for a page is chosen from the question's id, not from its position in the list. The pager
 * asks getCount for the number of pages, then calls getItem for a position whenever it needs a
 * fresh fragment there. Each fragment receives the Question and the respondent id packed into its
 * arguments Bundle, so nothing is passed through constructors or shared fields. The list and the
 * respondent id are fixed when the adapter is built and are read on every call.
 */
package com.cyrivex.tmssurvey.adapters

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cyrivex.tmssurvey.fragments.QuestionEightFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionEighteenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionElevenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionFifteenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionFiveFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionFivePointOneIV2
import com.cyrivex.tmssurvey.fragments.QuestionFivePointOneIiV2
import com.cyrivex.tmssurvey.fragments.QuestionFivePointTwoV2
import com.cyrivex.tmssurvey.fragments.QuestionFourFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionFourteenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionNineFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionNineteenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionOneFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionSevenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionSeventeenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionSeventeenPointOneFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionSeventeenPointTwoFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionSixFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionSixteenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionTenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionThirteenFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionThreeFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionTwelveFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionTwentyFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionTwentyOneFragmentV2
import com.cyrivex.tmssurvey.fragments.QuestionTwentyTwoFragment
import com.cyrivex.tmssurvey.fragments.QuestionTwoFragmentV2
import com.cyrivex.tmssurvey.fragments.TestFragment
import com.cyrivex.tmssurvey.models.Question

import java.util.ArrayList

/**
 * Holds the respondent id used for every page and the ordered list whose indexes are the pager
 * positions. As a FragmentStatePagerAdapter it may destroy fragments that scroll away and keep
 * only their saved state, so getItem can run more than once for the same position over the
 * adapter's life.
 */
class SetOneQuestionPagerAdapterV2(
    private val respondentId : Int,
    private val questionList : ArrayList<Question>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    /**
     * Builds a new fragment on each call and keeps no cache, since the base class tracks and
     * restores the fragments itself. Arguments go in a Bundle because the framework keeps a
     * fragment's arguments when it recreates that fragment, while constructor parameters would be
     * lost.
     */
    override fun getItem(position: Int): Fragment {
        // Position must lie in 0 until getCount(); otherwise this list lookup throws
        // IndexOutOfBoundsException.
        val question = questionList[position]
        // Dispatch is on question.id, so reordering the list moves pages without changing which
        // fragment a question gets. For example, a question with id 9 at position 0 still gets
        // QuestionSixFragmentV2. Two entries with the same id each get their own instance of the
        // same class, each holding its own Question.
        return when (question.id) {
            // Every numbered branch stores the same two entries: the Question under
            // "KEY_QUESTION", which requires Question to be Parcelable, and the respondent id
            // under "KEY_RESPONDENT_ID". These are the keys the chosen fragment has to read to
            // find them.
            1 -> QuestionOneFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            2 -> QuestionTwoFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            3 -> QuestionThreeFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            4 -> QuestionFourFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            5 -> QuestionFiveFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            // From here the ids run ahead of the question numbers in the class names. Ids 6, 7 and
            // 8 map to the 5.1 i, 5.1 ii and 5.2 fragments, so id 9 is QuestionSixFragmentV2 and
            // id 13 is QuestionTenFragmentV2.
            6 ->  QuestionFivePointOneIV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            7 ->  QuestionFivePointOneIiV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            8 -> QuestionFivePointTwoV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            9 -> QuestionSixFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            10 -> QuestionSevenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            11 -> QuestionEightFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            12 -> QuestionNineFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            13 -> QuestionTenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            14 -> QuestionElevenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            15 -> QuestionTwelveFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            16 -> QuestionThirteenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    // The qualified reference ties the name to this adapter's respondentId,
                    // whatever members the Bundle or fragment receivers of the enclosing apply
                    // blocks may have. Its value is the same one the other branches pass.
                    putInt("KEY_RESPONDENT_ID", this@SetOneQuestionPagerAdapterV2.respondentId)
                }
            }
            17 -> QuestionFourteenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            18 -> QuestionFifteenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            19 -> QuestionSixteenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            // Ids 20, 21 and 22 are the 17, 17.1 and 17.2 fragments. This pushes id 23 to
            // QuestionEighteenFragmentV2 and the last mapped id, 27, to QuestionTwentyTwoFragment.
            20 ->  QuestionSeventeenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            21 ->  QuestionSeventeenPointOneFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            22 ->  QuestionSeventeenPointTwoFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            23 ->  QuestionEighteenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", this@SetOneQuestionPagerAdapterV2.respondentId)
                }
            }
            24 -> QuestionNineteenFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            25 -> QuestionTwentyFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            26 -> QuestionTwentyOneFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID",respondentId)
                }
            }
            27 -> QuestionTwentyTwoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_QUESTION", question)
                    putInt("KEY_RESPONDENT_ID", this@SetOneQuestionPagerAdapterV2.respondentId)
                }
            }
            else -> TestFragment().apply {
                // Any id outside 1 to 27, including zero and negative ids, falls through to
                // TestFragment. The page still gets a fragment, so the page count stays equal to
                // the list size.
                arguments = Bundle().apply {
                    // This branch keys the Question as "QUESTION", so anything reading
                    // TestFragment's arguments must use that key. questionList[position] is the
                    // same entry already held in question.
                    putParcelable("QUESTION", questionList[position])
                    putInt("KEY_RESPONDENT_ID", respondentId)
                }
            }
        }
    }

    /**
     * The page count equals the list size, so an empty list gives zero pages and getItem is not
     * called. The list is read live, so after changing it, notifyDataSetChanged must be called
     * before the pager sees the new count.
     */
    override fun getCount(): Int {
        return questionList.size
    }
}
