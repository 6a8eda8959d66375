/*
 * Renders one survey question as a table: a bold header row, then one row per child question and,
 * under any child that has its own children, one row per grandchild. onCreate reads a Questions
 * object from the fragment arguments, and onViewCreated builds every row in code and appends it to
 * the llContainer layout of the inflated layout. Each row is a horizontal LinearLayout split
 * 15/55/15/15 across number, text, Yes and No columns, and its black background shows through the
 * cell margins as grid lines. Row colors alternate through getBackgroundColor, which reads how
 * many rows llContainer already holds, so rows must be appended top to bottom and each row's cells
 * must be built before the row is added.
 */
package com.cyrivex.tmssurvey.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.models.Questions

/**
 * Expects an arguments bundle holding a Questions under KEY_QUESTION. Without one, onViewCreated
 * throws when it reaches the children loop.
 */
class QuestionOneFragment : Fragment() {
    companion object {
        /**
         * Bundle key under which callers pass the Questions model; onCreate reads it back with the
         * same key.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Stays null until onCreate reads the arguments, and stays null if no arguments were set.
     */
    private var question: Questions? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getParcelable returns null when the key is absent, so a bundle without the question also
        // leaves the field null.
        arguments?.let {
            question = it.getParcelable(KEY_QUESTION)
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_one, container, false)
    }

    /**
     * Builds the whole table from question each time the view is created, appending to llContainer
     * in strict top-to-bottom order because each cell's color depends on the running child count.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).setText(question?.questionHeader)
        view.findViewById<TextView>(R.id.tvQuestionText).setText(question?.questionText)
        // These pixel sizes are looked up once and shared by every cell. Two neighbouring cells
        // each put dimen_1dp on their shared edge, so the gap between them is twice dimen_1dp.
        // Outer edges use a single dimen_2dp margin instead.
        val marginEnd2Dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val marginEnd1Dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8Dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // The header goes in first and leaves llContainer with one child, so the first question
        // row sees an odd count and gets the tinted color.
        view.findViewById<LinearLayout>(R.id.llContainer).addView(getHeaderView())
        // Answer views get ids in build order, so the same ids are given when the view is rebuilt
        // and their state is saved and restored.
        var answerViewId = 0
        // Requires question and its children list to be non-null, because the !! throws a
        // NullPointerException otherwise. An empty list builds only the header.
        for (i in 0 until question?.children?.size!!) {
            val subQues = question?.children!![i];
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // With zero widths and a weightSum of 100, each cell's weight acts as a percentage: 15
            // for the number, 55 for the text, and 15 each for Yes and No. The four weights add up
            // to exactly 100.
            llQuestion.weightSum = 100F
            // The black row background is what shows in the margin gaps between cells, and it
            // forms the table's grid lines.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )

            //Adding S.No
            val tvSno = TextView(context)
            val paramsSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
            paramsSno.topMargin = marginEnd1Dp
            paramsSno.marginStart = marginEnd2Dp
            paramsSno.marginEnd = marginEnd1Dp
            // Only the last question row gets the larger bottom margin, which closes the table's
            // bottom border. Other rows use the small margin, which pairs with the next row's
            // small top margin. The same check repeats for every cell below.
            if (i == question?.children!!.size.minus(1)) {
                paramsSno.bottomMargin = marginEnd2Dp
            } else {
                paramsSno.bottomMargin = marginEnd1Dp
            }
            tvSno.layoutParams = paramsSno
            // Serial numbers are one-based, so i = 0 shows 1.
            tvSno.text = String.format("%d", (i + 1))
            tvSno.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
            // This runs before llQuestion is added, so the color reflects this row's position, and
            // every cell in the row gets the same color.
            tvSno.setBackgroundColor(getBackgroundColor(llQuestion))
            tvSno.gravity = Gravity.CENTER
            tvSno.setTextColor(Color.parseColor("#212121"))
            llQuestion.addView(tvSno)

            //Adding Question View
            if (subQues.type == "CustomQuestion") {
                // A CustomQuestion child becomes a free-text box that shows its question text as a
                // hint. Any other type shows the text as read-only.
                val tvQues = EditText(context)
                // The pre-increment makes ids start at 1. If the first child is a CustomQuestion,
                // this box gets id 1.
                tvQues.id = ++answerViewId
                val paramsQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 55F)
                paramsQues.topMargin = marginEnd1Dp
                paramsQues.marginStart = marginEnd1Dp
                paramsQues.marginEnd = marginEnd1Dp
                if (i == question?.children!!.size.minus(1)) {
                    paramsQues.bottomMargin = marginEnd2Dp
                } else {
                    paramsQues.bottomMargin = marginEnd1Dp
                }
                tvQues.layoutParams = paramsQues
                tvQues.hint = String.format("%s", subQues.questionText)
                tvQues.setBackgroundColor(getBackgroundColor(llQuestion))
                tvQues.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                // The box is ten lines tall with text anchored at the top. The row grows to fit
                // it, and the other cells stretch with it through their MATCH_PARENT height.
                tvQues.setLines(10)
                tvQues.gravity = Gravity.TOP
                llQuestion.addView(tvQues)
            } else {
                val tvQues = TextView(context)
                val paramsQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 55F)
                paramsQues.topMargin = marginEnd1Dp
                paramsQues.marginStart = marginEnd1Dp
                paramsQues.marginEnd = marginEnd1Dp
                if (i == question?.children!!.size.minus(1)) {
                    paramsQues.bottomMargin = marginEnd2Dp
                } else {
                    paramsQues.bottomMargin = marginEnd1Dp
                }
                tvQues.layoutParams = paramsQues
                tvQues.text = String.format("%s", subQues.questionText)
                tvQues.setBackgroundColor(getBackgroundColor(llQuestion))
                tvQues.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                llQuestion.addView(tvQues)
            }


            //Adding Yes and No Options
            if (subQues.children.isEmpty()) {
                // Only childless questions get answer controls. SingleSelect gets a Yes/No
                // checkbox pair, and CustomQuestion gets two blank cells because its answer goes
                // in the text box. Any other type adds nothing here, which leaves the last 30 of
                // the 100 weight units empty.
                if (subQues.type == "SingleSelect") {
                    val tvYes = CheckBox(context)
                    val tvNo = CheckBox(context)
                    // Yes is numbered before No. For a SingleSelect that follows a first-row
                    // CustomQuestion, Yes gets 2 and No gets 3.
                    tvYes.id = ++answerViewId
                    tvNo.id = ++answerViewId
                    val paramsYes = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                    paramsYes.topMargin = marginEnd1Dp
                    paramsYes.marginStart = marginEnd1Dp
                    paramsYes.marginEnd = marginEnd1Dp
                    if (i == question?.children!!.size.minus(1)) {
                        paramsYes.bottomMargin = marginEnd2Dp
                    } else {
                        paramsYes.bottomMargin = marginEnd1Dp
                    }
                    tvYes.layoutParams = paramsYes
                    tvYes.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                    tvYes.gravity = Gravity.CENTER
                    tvYes.setBackgroundColor(getBackgroundColor(llQuestion))
                    tvYes.setTextColor(Color.parseColor("#212121"))
                    // Checking Yes clears No. Clearing No fires No's listener with isChecked
                    // false, which does nothing, so the pair never loops. Both boxes can still be
                    // left unchecked.
                    tvYes.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            tvNo.isChecked = false
                        }
                    }
                    llQuestion.addView(tvYes)

                    val paramsNo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                    paramsNo.topMargin = marginEnd1Dp
                    paramsNo.marginStart = marginEnd1Dp
                    paramsNo.marginEnd = marginEnd2Dp
                    if (i == question?.children!!.size.minus(1)) {
                        paramsNo.bottomMargin = marginEnd2Dp
                    } else {
                        paramsNo.bottomMargin = marginEnd1Dp
                    }
                    tvNo.layoutParams = paramsNo
                    tvNo.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                    tvNo.gravity = Gravity.CENTER
                    tvNo.setBackgroundColor(getBackgroundColor(llQuestion))
                    tvNo.setTextColor(Color.parseColor("#212121"))
                    // Mirrors the Yes listener, so the pair behaves like a radio group that also
                    // allows no selection.
                    tvNo.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            tvYes.isChecked = false
                        }
                    }
                    llQuestion.addView(tvNo)
                } else if (subQues.type == "CustomQuestion") {
                    // Plain views with no id fill the Yes and No columns so the row keeps the same
                    // grid and coloring. They hold no state.
                    val tvYes = View(context)
                    val paramsYes = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                    paramsYes.topMargin = marginEnd1Dp
                    paramsYes.marginStart = marginEnd1Dp
                    paramsYes.marginEnd = marginEnd1Dp
                    if (i == question?.children!!.size.minus(1)) {
                        paramsYes.bottomMargin = marginEnd2Dp
                    } else {
                        paramsYes.bottomMargin = marginEnd1Dp
                    }
                    tvYes.layoutParams = paramsYes
                    tvYes.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                    tvYes.setBackgroundColor(getBackgroundColor(llQuestion))
                    llQuestion.addView(tvYes)

                    val tvNo = View(context)
                    val paramsNo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                    paramsNo.topMargin = marginEnd1Dp
                    paramsNo.marginStart = marginEnd1Dp
                    paramsNo.marginEnd = marginEnd2Dp
                    if (i == question?.children!!.size.minus(1)) {
                        paramsNo.bottomMargin = marginEnd2Dp
                    } else {
                        paramsNo.bottomMargin = marginEnd1Dp
                    }
                    tvNo.layoutParams = paramsNo
                    tvNo.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                    tvNo.setBackgroundColor(getBackgroundColor(llQuestion))
                    tvSno.setTextColor(Color.parseColor("#212121"))
                    llQuestion.addView(tvNo)
                }

            } else {
                // A question with children shows no controls of its own. Its Yes and No columns
                // stay blank, and the answers go on the nested rows added below.
                val tvYes = View(context)
                val paramsYes = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                paramsYes.topMargin = marginEnd1Dp
                paramsYes.marginStart = marginEnd1Dp
                paramsYes.marginEnd = marginEnd1Dp
                if (i == question?.children!!.size.minus(1)) {
                    paramsYes.bottomMargin = marginEnd2Dp
                } else {
                    paramsYes.bottomMargin = marginEnd1Dp
                }
                tvYes.layoutParams = paramsYes
                tvYes.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                tvYes.setBackgroundColor(getBackgroundColor(llQuestion))
                llQuestion.addView(tvYes)

                val tvNo = View(context)
                val paramsNo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                paramsNo.topMargin = marginEnd1Dp
                paramsNo.marginStart = marginEnd1Dp
                paramsNo.marginEnd = marginEnd2Dp
                if (i == question?.children!!.size.minus(1)) {
                    paramsNo.bottomMargin = marginEnd2Dp
                } else {
                    paramsNo.bottomMargin = marginEnd1Dp
                }
                tvNo.layoutParams = paramsNo
                tvNo.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                tvNo.setBackgroundColor(getBackgroundColor(llQuestion))
                tvSno.setTextColor(Color.parseColor("#212121"))
                llQuestion.addView(tvNo)
            }

            // Adding the row before its nested rows raises llContainer's child count, so the
            // nested rows take the next colors in the alternation.
            view.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)

            // Adds one nested row per grandchild, each appended right after the previous one so
            // the stripes keep alternating. Example: with the header and row 1 in place, row 1's
            // two nested rows see counts 2 and 3 and come out white then tinted, and the next
            // question row sees 4 and is white.
            if (subQues.children.isNotEmpty()) {
                for (j in 0 until subQues.children.size) {
                    val subSubQues = subQues.children[j];
                    val llSubSub = LinearLayout(context)
                    llSubSub.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    llSubSub.orientation = LinearLayout.HORIZONTAL
                    llSubSub.weightSum = 100F
                    llSubSub.setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.black
                        )
                    )

                    //Adding Empty View
                    val tvSnoEmpty = View(context)
                    // This empty 15-weight cell lines the nested text up under the text column
                    // while keeping the number column's borders.
                    val paramsSnoEmpty = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                    paramsSnoEmpty.topMargin = marginEnd1Dp
                    paramsSnoEmpty.marginStart = marginEnd2Dp
                    paramsSnoEmpty.marginEnd = marginEnd1Dp
                    if (i == question?.children!!.size.minus(1)) {
                        paramsSnoEmpty.bottomMargin = marginEnd2Dp
                    } else {
                        paramsSnoEmpty.bottomMargin = marginEnd1Dp
                    }
                    tvSnoEmpty.layoutParams = paramsSnoEmpty
                    tvSnoEmpty.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                    // The color comes from llContainer's current child count, so nested cells take
                    // the nested row's place in the alternation rather than the parent row's
                    // color.
                    tvSnoEmpty.setBackgroundColor(getBackgroundColor(llQuestion))
                    llSubSub.addView(tvSnoEmpty)

                    //Adding Questions View
                    val tvOptions = TextView(context)
                    val paramsOptions =
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 55F)
                    paramsOptions.topMargin = marginEnd1Dp
                    paramsOptions.marginStart = marginEnd1Dp
                    paramsOptions.marginEnd = marginEnd1Dp
                    if (i == question?.children!!.size.minus(1)) {
                        paramsOptions.bottomMargin = marginEnd2Dp
                    } else {
                        paramsOptions.bottomMargin = marginEnd1Dp
                    }
                    tvOptions.layoutParams = paramsOptions
                    // Html.fromHtml parses the text, so any markup in questionText is rendered
                    // rather than shown literally. The prefix adds a bullet character.
                    tvOptions.text = Html.fromHtml("\u2022 ${subSubQues.questionText}")
                    tvOptions.setBackgroundColor(getBackgroundColor(llQuestion))
                    tvOptions.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                    tvOptions.setTextColor(Color.parseColor("#212121"))
                    llSubSub.addView(tvOptions)

                    //Adding Yes and No Options
                    if (subSubQues.type == "SingleSelect") {
                        // Only SingleSelect grandchildren get checkboxes. Every other type gets
                        // two blank cells.
                        val tvOptionYes = CheckBox(context)
                        val tvOptionNo = CheckBox(context)
                        // These ids continue the same counter, so the checkboxes are numbered in
                        // on-screen order across top-level and nested rows alike.
                        tvOptionYes.id = ++answerViewId
                        tvOptionNo.id = ++answerViewId
                        val paramsOptionYes = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                        paramsOptionYes.topMargin = marginEnd1Dp
                        paramsOptionYes.marginStart = marginEnd1Dp
                        paramsOptionYes.marginEnd = marginEnd1Dp
                        if (i == question?.children!!.size.minus(1)) {
                            paramsOptionYes.bottomMargin = marginEnd2Dp
                        } else {
                            paramsOptionYes.bottomMargin = marginEnd1Dp
                        }
                        tvOptionYes.layoutParams = paramsOptionYes
                        tvOptionYes.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                        tvOptionYes.gravity = Gravity.CENTER
                        tvOptionYes.setBackgroundColor(getBackgroundColor(llQuestion))
                        tvOptionYes.setTextColor(Color.parseColor("#212121"))
                        // Uses the same one-way clearing as the top-level pair, so checking one
                        // box only ever unchecks its partner.
                        tvOptionYes.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                tvOptionNo.isChecked = false
                            }
                        }
                        llSubSub.addView(tvOptionYes)

                        val paramsOptionNo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                        paramsOptionNo.topMargin = marginEnd1Dp
                        paramsOptionNo.marginStart = marginEnd1Dp
                        paramsOptionNo.marginEnd = marginEnd2Dp
                        if (i == question?.children!!.size.minus(1)) {
                            paramsOptionNo.bottomMargin = marginEnd2Dp
                        } else {
                            paramsOptionNo.bottomMargin = marginEnd1Dp
                        }
                        tvOptionNo.layoutParams = paramsOptionNo
                        tvOptionNo.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                        tvOptionNo.gravity = Gravity.CENTER
                        tvOptionNo.setBackgroundColor(getBackgroundColor(llQuestion))
                        tvOptionNo.setTextColor(Color.parseColor("#212121"))
                        tvOptionNo.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                tvOptionYes.isChecked = false
                            }
                        }
                        llSubSub.addView(tvOptionNo)
                    } else {
                        // Blank cells keep non-SingleSelect nested rows aligned with the rest of
                        // the grid, and they carry no id.
                        val tvOptionYes = View(context)
                        val paramsOptionYes = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                        paramsOptionYes.topMargin = marginEnd1Dp
                        paramsOptionYes.marginStart = marginEnd1Dp
                        paramsOptionYes.marginEnd = marginEnd1Dp
                        if (i == question?.children!!.size.minus(1)) {
                            paramsOptionYes.bottomMargin = marginEnd2Dp
                        } else {
                            paramsOptionYes.bottomMargin = marginEnd1Dp
                        }
                        tvOptionYes.layoutParams = paramsOptionYes
                        tvOptionYes.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                        tvOptionYes.setBackgroundColor(getBackgroundColor(llQuestion))
                        llSubSub.addView(tvOptionYes)

                        val tvOptionNo = View(context)
                        val paramsOptionNo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
                        paramsOptionNo.topMargin = marginEnd1Dp
                        paramsOptionNo.marginStart = marginEnd1Dp
                        paramsOptionNo.marginEnd = marginEnd2Dp
                        if (i == question?.children!!.size.minus(1)) {
                            paramsOptionNo.bottomMargin = marginEnd2Dp
                        } else {
                            paramsOptionNo.bottomMargin = marginEnd1Dp
                        }
                        tvOptionNo.layoutParams = paramsOptionNo
                        tvOptionNo.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
                        tvOptionNo.setBackgroundColor(getBackgroundColor(llQuestion))
                        tvSno.setTextColor(Color.parseColor("#212121"))
                        llSubSub.addView(tvOptionNo)
                    }

                    // The row is appended right away, so the next nested row, or the next question
                    // row, sees the higher count.
                    view.findViewById<LinearLayout>(R.id.llContainer).addView(llSubSub)
                }
            }
        }
    }

    /**
     * Builds the fixed title row with the same 15/55/15/15 weights as the body so the columns line
     * up. Its cells are white and bold instead of striped. Their top margin is dimen_2dp because
     * this row forms the table's top border.
     */
    private fun getHeaderView(): View {
        val marginEnd2Dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val marginEnd1Dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8Dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        val llQuestion = LinearLayout(context)
        llQuestion.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        llQuestion.orientation = LinearLayout.HORIZONTAL
        llQuestion.weightSum = 100F
        llQuestion.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                android.R.color.black
            )
        )

        //Adding S.No
        val tvSno = TextView(context)
        val paramsSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
        // The header's bottom margin of dimen_1dp meets the first question row's top margin of
        // dimen_1dp, which gives the same inner gap as between cells.
        paramsSno.topMargin = marginEnd2Dp
        paramsSno.marginStart = marginEnd2Dp
        paramsSno.marginEnd = marginEnd1Dp
        paramsSno.bottomMargin = marginEnd1Dp
        tvSno.layoutParams = paramsSno
        tvSno.text = String.format("S.No.")
        tvSno.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
        tvSno.gravity = Gravity.CENTER
        tvSno.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                android.R.color.white
            )
        )
        tvSno.setTextColor(Color.parseColor("#212121"))
        tvSno.setTypeface(null, Typeface.BOLD)
        llQuestion.addView(tvSno)

        //Adding Question View
        val tvQues = TextView(context)
        val paramsQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 55F)
        paramsQues.topMargin = marginEnd2Dp
        paramsQues.marginStart = marginEnd1Dp
        paramsQues.marginEnd = marginEnd1Dp
        paramsQues.bottomMargin = marginEnd1Dp
        tvQues.layoutParams = paramsQues
        tvQues.text = String.format("Types of Services")
        tvQues.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                android.R.color.white
            )
        )
        tvQues.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
        tvQues.gravity = Gravity.CENTER
        tvQues.setTextColor(Color.parseColor("#212121"))
        tvQues.setTypeface(null, Typeface.BOLD)
        llQuestion.addView(tvQues)

        //Adding Yes and No Header
        val tvYes = TextView(context)
        val paramsYes = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
        paramsYes.topMargin = marginEnd2Dp
        paramsYes.marginStart = marginEnd1Dp
        paramsYes.marginEnd = marginEnd1Dp
        paramsYes.bottomMargin = marginEnd1Dp
        tvYes.layoutParams = paramsYes
        tvYes.text = String.format("Yes")
        tvYes.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
        tvYes.gravity = Gravity.CENTER
        tvYes.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                android.R.color.white
            )
        )
        tvYes.setTextColor(Color.parseColor("#212121"))
        tvYes.setTypeface(null, Typeface.BOLD)
        llQuestion.addView(tvYes)

        val tvNo = TextView(context)
        val paramsNo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15F)
        paramsNo.topMargin = marginEnd2Dp
        paramsNo.marginStart = marginEnd1Dp
        // Only the No cell ends with dimen_2dp, which closes the right border. The S.No cell
        // starts with dimen_2dp for the left border.
        paramsNo.marginEnd = marginEnd2Dp
        paramsNo.bottomMargin = marginEnd1Dp
        tvNo.layoutParams = paramsNo
        tvNo.text = String.format("No")
        tvNo.setPadding(padding8Dp,padding8Dp,padding8Dp,padding8Dp)
        tvNo.gravity = Gravity.CENTER
        tvNo.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                android.R.color.white
            )
        )
        tvNo.setTextColor(Color.parseColor("#212121"))
        tvNo.setTypeface(null, Typeface.BOLD)
        llQuestion.addView(tvNo)

        // The caller adds this row to llContainer, because nothing here attaches it.
        return llQuestion;
    }

    /**
     * Returns the tinted color when llContainer has an odd number of children and white when the
     * count is even. Because the header is child 0, the first question row is built while the
     * count is 1 and is tinted. view!! needs the fragment view to exist, which holds during
     * onViewCreated; it throws before the view is created or after it is destroyed.
     */
    private fun getBackgroundColor(container: LinearLayout?): Int {
        return if (view!!.findViewById<LinearLayout>(R.id.llContainer).childCount.rem(2) != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE;
        }
    }
}
