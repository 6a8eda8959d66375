/*
 * Builds a survey rating grid at runtime from a Questions object passed in the fragment arguments:
 * a bold header row, then one row for each child question, and one row for each of that child's
 * own children. onCreate reads the question, onCreateView inflates a layout holding llContainer,
 * and onViewCreated fills that container in order. It adds the header from the headerView getter
 * first, then adds each row only after all its cells are built. Every row splits a weightSum of
 * 100 into a 12-weight number cell, a 48-weight question cell and five 8-weight answer cells, and
 * the row's black background shows through 1dp and 2dp cell margins as grid lines.
 * getBackgroundColor reads how many rows are already in llContainer, so cell colours depend on the
 * order in which rows are added.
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.models.Questions

/**
 * Needs a Parcelable Questions under KEY_QUESTION in its arguments bundle. If that value is
 * missing, question stays null, and onViewCreated stops with a NullPointerException when its loop
 * forces the child count with !!.
 */
class QuestionThreeFragment : Fragment() {

    /**
     * Set once in onCreate and only read afterwards. Most reads use ?. so a null question shows
     * blank header text, but the row loop needs a non-null question with a non-null children list.
     */
    private var question: Questions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the fragment was created without arguments, this block is skipped and question
        // keeps its null default.
        arguments?.let {
            // Bundle.getParcelable returns null when the key has no mapping, so a bundle without
            // KEY_QUESTION also leaves question null.
            question = it.getParcelable(KEY_QUESTION)
        }
    }

    /**
     * Inflates without attaching to container (false), because the fragment manager attaches the
     * returned view itself. The layout must contain tvQuestionHeader, tvQuestionText and
     * llContainer, since onViewCreated and getBackgroundColor look them up by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_quetion_three, container, false)

    /**
     * Fills the inflated layout. It sets the two header texts, appends the column header row, then
     * walks question.children in order. For each child it builds one horizontal row of cells and
     * appends it, then appends one row for each of that child's own children. Cell colours come
     * from getBackgroundColor, which counts rows already appended, so the order of addView calls
     * here decides the striping.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvQuestionHeader: TextView = view.findViewById(R.id.tvQuestionHeader)
        // A null question or header gives null text, which a TextView shows as empty.
        tvQuestionHeader.text = question?.questionHeader
        val tvQuestionText: TextView = view.findViewById(R.id.tvQuestionText)
        tvQuestionText.text = question?.questionText
        // These pixel sizes play three roles in every cell: 2dp for the outer edge of the grid,
        // 1dp for the lines between cells, and 8dp for inner padding.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // The header row is added to the container first, above the question rows
        view.findViewById<LinearLayout>(R.id.llContainer).addView(headerView)
        // Answer views get ids in build order, so the same ids are given when the view is rebuilt
        // and their state is saved and restored.
        var answerViewId = 0
        // Throws a NullPointerException if question or its children list is null. An empty list
        // runs no iterations, so only the header row is shown. Example: three children run i = 0,
        // 1, 2, and only i = 2 counts as the last row in the bottomMargin checks below.
        for (i in 0 until question?.children?.size!!) {
            // subQues decides the shape of this row through its type and through whether it has
            // children of its own.
            val subQues = question?.children!![i]

            // The row background is black, and every cell has margins, so the black shows through
            // as 1dp lines between cells and a 2dp frame at the outer edges.
            val llQuestion = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
                // The cell weights add up to this sum: 12 + 48 + 5 × 8 = 100. If a weight below is
                // changed, the others or this sum must change with it to keep the columns lined up
                // with the header.
                weightSum = 100.0f
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            }

            // Zero width with a weight lets LinearLayout size the cell as 12 percent of the row.
            // MATCH_PARENT height stretches it to the tallest cell in the row, such as a ten-line
            // EditText.
            val tvSno = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12f
                ).apply {
                    topMargin = dimen1dp
                    // Only the first cell of a row gets a 2dp start margin, which forms the left
                    // edge of the frame.
                    marginStart = dimen2dp
                    marginEnd = dimen1dp
                    // Only the last top-level row (i == children.size - 1) gets a 2dp bottom
                    // margin, which closes the frame. The same check is repeated in every cell
                    // below.
                    bottomMargin =
                        if (i == question?.children?.size!! - 1) dimen2dp
                        else dimen1dp
                }
                // Numbers start at 1: i = 0 shows "1".
                val sNo = String.format("%d", i + 1)
                text = sNo
                setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                // Called before llQuestion is added to the container, so every cell of this row
                // sees the same child count and gets the same colour. Example: with only the
                // header added, the count is 1, so the first question row gets the #c4e3ed colour.
                setBackgroundColor(getBackgroundColor())
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#212121"))
            }
            llQuestion.addView(tvSno)

            // A CustomQuestion shows its question text as a hint inside an editable cell, so the
            // user types the answer in place of the question text.
            if (subQues.type.equals("CustomQuestion")) {
                val tvQues = EditText(context).apply {
                    // Pre-increment makes the first id 1, never 0. Example: if the first child is
                    // a CustomQuestion it gets id 1, and a SingleSelect after it gets ids 2 to 6.
                    id = ++answerViewId
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        48f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    // The question text becomes a hint, not text, so it disappears once the user
                    // starts typing.
                    val sQues = String.format("%s", subQues.questionText)
                    hint = sQues
                    setBackgroundColor(getBackgroundColor())
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setTextColor(Color.parseColor("#212121"))
                    // Fixes the editor at ten lines tall. Top gravity starts typed text at the
                    // top-left, and the other cells in the row stretch to this height through
                    // MATCH_PARENT.
                    setLines(10)
                    gravity = Gravity.TOP
                }
                llQuestion.addView(tvQues)
            } else {
                // Every type except CustomQuestion gets a plain, non-editable text cell for its
                // question.
                val tvQues = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        48f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    val sQues = String.format("%s", subQues.questionText)
                    text = sQues
                    setBackgroundColor(getBackgroundColor())
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setTextColor(Color.parseColor("#212121"))
                }
                llQuestion.addView(tvQues)
            }

            // A question without children carries its own answer cells in this row. A question
            // with children gets five blank cells here, and its answers go on the rows built for
            // its children below.
            if (subQues.children.isEmpty()) {
                // SingleSelect gets five radio buttons, one under each of the header columns 1 to
                // 5.
                if (subQues.type.equals("SingleSelect")) {
                    val cbOne = RadioButton(context)
                    val cbTwo = RadioButton(context)
                    val cbThree = RadioButton(context)
                    val cbFour = RadioButton(context)
                    val cbFive = RadioButton(context)
                    // All five ids are given before any button is configured, so the ids stay
                    // consecutive. Example: if answerViewId is 1, the buttons get ids 2, 3, 4, 5
                    // and 6.
                    listOf(cbOne, cbTwo, cbThree, cbFour, cbFive).forEach { it.id = ++answerViewId }

                    // Each answer cell takes 8 of the 100 weight, and the five together fill the
                    // 40 left after the number and question cells.
                    cbOne.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    cbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    cbOne.gravity = Gravity.CENTER
                    cbOne.setBackgroundColor(getBackgroundColor())
                    cbOne.setTextColor(Color.parseColor("#212121"))
                    // The buttons are not inside a RadioGroup, so each listener clears the other
                    // four to allow one choice per row. Clearing a button fires its own listener
                    // with isChecked false, which does nothing, so the calls do not loop.
                    cbOne.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            cbTwo.isChecked = false
                            cbThree.isChecked = false
                            cbFour.isChecked = false
                            cbFive.isChecked = false
                        }
                    }
                    // Buttons are added in order one to five, which lines them up with header
                    // labels 1 to 5.
                    llQuestion.addView(cbOne)

                    cbTwo.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    cbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    cbTwo.gravity = Gravity.CENTER
                    cbTwo.setBackgroundColor(getBackgroundColor())
                    cbTwo.setTextColor(Color.parseColor("#212121"))
                    // Same rule as cbOne: checking this button clears the other four.
                    cbTwo.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            cbOne.isChecked = false
                            cbThree.isChecked = false
                            cbFour.isChecked = false
                            cbFive.isChecked = false
                        }
                    }
                    llQuestion.addView(cbTwo)

                    cbThree.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    cbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    cbThree.gravity = Gravity.CENTER
                    cbThree.setBackgroundColor(getBackgroundColor())
                    cbThree.setTextColor(Color.parseColor("#212121"))
                    // Same rule: checking cbThree clears the other four.
                    cbThree.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            cbOne.isChecked = false
                            cbTwo.isChecked = false
                            cbFour.isChecked = false
                            cbFive.isChecked = false
                        }
                    }
                    llQuestion.addView(cbThree)

                    cbFour.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    cbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    cbFour.gravity = Gravity.CENTER
                    cbFour.setBackgroundColor(getBackgroundColor())
                    cbFour.setTextColor(Color.parseColor("#212121"))
                    // Same rule: checking cbFour clears the other four.
                    cbFour.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            cbOne.isChecked = false
                            cbTwo.isChecked = false
                            cbThree.isChecked = false
                            cbFive.isChecked = false
                        }
                    }
                    llQuestion.addView(cbFour)

                    cbFive.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        // The last cell gets a 2dp end margin, which draws the right edge of the
                        // frame.
                        marginEnd = dimen2dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    cbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    cbFive.gravity = Gravity.CENTER
                    cbFive.setBackgroundColor(getBackgroundColor())
                    cbFive.setTextColor(Color.parseColor("#212121"))
                    // Same rule: checking cbFive clears the other four.
                    cbFive.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            cbOne.isChecked = false
                            cbTwo.isChecked = false
                            cbThree.isChecked = false
                            cbFour.isChecked = false
                        }
                    }
                    llQuestion.addView(cbFive)
                } else if (subQues.type.equals("CustomQuestion")) {
                    // A plain View gives an empty coloured cell. It needs no id, because it holds
                    // no state.
                    val viewOne = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                    // The blank cells use the same weights and margins as the radio buttons, so
                    // they line up with the columns of rows that have answers.
                    llQuestion.addView(viewOne)

                    val viewTwo = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                    llQuestion.addView(viewTwo)

                    val viewThree = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                    llQuestion.addView(viewThree)

                    val viewFour = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                    llQuestion.addView(viewFour)

                    val viewFive = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            // The fifth blank cell also closes the right edge of the frame with
                            // 2dp.
                            marginEnd = dimen2dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                    llQuestion.addView(viewFive)
                }
            } else {
                // This row has children, so its answer columns are filled with blanks. The choices
                // appear on the child rows that follow.
                val viewOne = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                // The cells are added in the same order as in the radio branch, so the columns
                // stay aligned.
                llQuestion.addView(viewOne)

                val viewTwo = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(viewTwo)

                val viewThree = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(viewThree)

                val viewFour = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(viewFour)

                val viewFive = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        // The right frame edge on the parent row.
                        marginEnd = dimen2dp
                        bottomMargin =
                            if (i == question?.children?.size!! - 1) dimen2dp
                            else dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(viewFive)
            }

            // Appending the row raises the container's child count by one, so the next row built
            // gets the other colour. Example: the count goes from 1 to 2, and the following row is
            // white.
            view.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)


            // Runs once for each child of subQues. Each child gets its own row directly below its
            // parent, before the next top-level question.
            if (subQues.children.isNotEmpty()) {
                for (j in 0 until subQues.children.size) {
                    val subSubQues = subQues.children[j]
                    // Built like llQuestion: horizontal, weight sum 100, black background showing
                    // through as grid lines.
                    val llSubSub = LinearLayout(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        orientation = LinearLayout.HORIZONTAL
                        weightSum = 100.0f
                        setBackgroundColor(
                            ContextCompat.getColor(
                                context!!,
                                android.R.color.black
                            )
                        )
                    }

                    // An empty number cell keeps the 12-weight column, so these rows have no
                    // serial number and line up under their parent row.
                    val viewSnoEmpty = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            12f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen2dp
                            marginEnd = dimen1dp
                            // The check uses the outer index i, not j. So every row under the last
                            // top-level question, and that question's own row, gets the 2dp bottom
                            // margin.
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                    llSubSub.addView(viewSnoEmpty)

                    // Shows this child's text in the 48-weight question column.
                    val tvOptions = TextView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            48f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        // Html.fromHtml reads questionText as HTML, so tags in it are rendered as
                        // formatting and entities are decoded. The text is prefixed with a bullet
                        // character.
                        text = Html.fromHtml("\u2022 " + subSubQues.questionText)
                        // This row is not yet in the container, so the colour follows the count of
                        // rows added so far, which includes its parent row. Example: header plus
                        // one question row gives a count of 2, so the first child row is white.
                        setBackgroundColor(getBackgroundColor())
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setTextColor(Color.parseColor("#212121"))
                    }
                    llSubSub.addView(tvOptions)


                    // SingleSelect children get five mutually exclusive radio buttons. Any other
                    // type gets five blank cells.
                    if (subSubQues.type.equals("SingleSelect")) {
                        val cbOne = RadioButton(context)
                        val cbTwo = RadioButton(context)
                        val cbThree = RadioButton(context)
                        val cbFour = RadioButton(context)
                        val cbFive = RadioButton(context)
                        // The counter is shared with the top-level rows, so ids keep rising
                        // through the whole grid. Example: after a top-level SingleSelect with ids
                        // 1 to 5, this row's buttons get ids 6 to 10.
                        listOf(cbOne, cbTwo, cbThree, cbFour, cbFive).forEach { it.id = ++answerViewId }

                        cbOne.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        cbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        cbOne.gravity = Gravity.CENTER
                        cbOne.setBackgroundColor(getBackgroundColor())
                        cbOne.setTextColor(Color.parseColor("#212121"))
                        // Same exclusion as in the top-level rows: checking one button clears the
                        // other four in this row only.
                        cbOne.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                cbTwo.isChecked = false
                                cbThree.isChecked = false
                                cbFour.isChecked = false
                                cbFive.isChecked = false
                            }
                        }
                        llSubSub.addView(cbOne)

                        cbTwo.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        cbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        cbTwo.gravity = Gravity.CENTER
                        cbTwo.setBackgroundColor(getBackgroundColor())
                        cbTwo.setTextColor(Color.parseColor("#212121"))
                        // Checking cbTwo clears the other four buttons in this row.
                        cbTwo.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                cbOne.isChecked = false
                                cbThree.isChecked = false
                                cbFour.isChecked = false
                                cbFive.isChecked = false
                            }
                        }
                        llSubSub.addView(cbTwo)

                        cbThree.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        cbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        cbThree.gravity = Gravity.CENTER
                        cbThree.setBackgroundColor(getBackgroundColor())
                        cbThree.setTextColor(Color.parseColor("#212121"))
                        // Checking cbThree clears the other four buttons in this row.
                        cbThree.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                cbOne.isChecked = false
                                cbTwo.isChecked = false
                                cbFour.isChecked = false
                                cbFive.isChecked = false
                            }
                        }
                        llSubSub.addView(cbThree)

                        cbFour.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        cbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        cbFour.gravity = Gravity.CENTER
                        cbFour.setBackgroundColor(getBackgroundColor())
                        cbFour.setTextColor(Color.parseColor("#212121"))
                        // Checking cbFour clears the other four buttons in this row.
                        cbFour.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                cbOne.isChecked = false
                                cbTwo.isChecked = false
                                cbThree.isChecked = false
                                cbFive.isChecked = false
                            }
                        }
                        llSubSub.addView(cbFour)

                        cbFive.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            8f
                        ).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            // The last radio cell draws the right edge of the frame.
                            marginEnd = dimen2dp
                            bottomMargin =
                                if (i == question?.children?.size!! - 1) dimen2dp
                                else dimen1dp
                        }
                        cbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        cbFive.gravity = Gravity.CENTER
                        cbFive.setBackgroundColor(getBackgroundColor())
                        cbFive.setTextColor(Color.parseColor("#212121"))
                        // Checking cbFive clears the other four buttons in this row.
                        cbFive.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                cbOne.isChecked = false
                                cbTwo.isChecked = false
                                cbThree.isChecked = false
                                cbFour.isChecked = false
                            }
                        }
                        llSubSub.addView(cbFive)
                    } else {
                        // Children that are not SingleSelect take no input in this grid. The blank
                        // cells only keep the column lines.
                        val viewOne = View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                8f
                            ).apply {
                                topMargin = dimen1dp
                                marginStart = dimen1dp
                                marginEnd = dimen1dp
                                bottomMargin =
                                    if (i == question?.children?.size!! - 1) dimen2dp
                                    else dimen1dp
                            }
                            setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                            setBackgroundColor(getBackgroundColor())
                        }
                        llSubSub.addView(viewOne)

                        val viewTwo = View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                8f
                            ).apply {
                                topMargin = dimen1dp
                                marginStart = dimen1dp
                                marginEnd = dimen1dp
                                bottomMargin =
                                    if (i == question?.children?.size!! - 1) dimen2dp
                                    else dimen1dp
                            }
                            setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                            setBackgroundColor(getBackgroundColor())
                        }
                        llSubSub.addView(viewTwo)

                        val viewThree = View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                8f
                            ).apply {
                                topMargin = dimen1dp
                                marginStart = dimen1dp
                                marginEnd = dimen1dp
                                bottomMargin =
                                    if (i == question?.children?.size!! - 1) dimen2dp
                                    else dimen1dp
                            }
                            setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                            setBackgroundColor(getBackgroundColor())
                        }
                        llSubSub.addView(viewThree)

                        val viewFour = View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                8f
                            ).apply {
                                topMargin = dimen1dp
                                marginStart = dimen1dp
                                marginEnd = dimen1dp
                                bottomMargin =
                                    if (i == question?.children?.size!! - 1) dimen2dp
                                    else dimen1dp
                            }
                            setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                            setBackgroundColor(getBackgroundColor())
                        }
                        llSubSub.addView(viewFour)

                        val viewFive = View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                8f
                            ).apply {
                                topMargin = dimen1dp
                                marginStart = dimen1dp
                                // The right frame edge for a row with no inputs.
                                marginEnd = dimen2dp
                                bottomMargin =
                                    if (i == question?.children?.size!! - 1) dimen2dp
                                    else dimen1dp
                            }
                            setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                            setBackgroundColor(getBackgroundColor())
                        }
                        llSubSub.addView(viewFive)
                    }

                    // Each child row is appended straight after it is built, so rows follow the
                    // order of the children and each one changes the count used to colour the
                    // next.
                    view.findViewById<LinearLayout>(R.id.llContainer).addView(llSubSub)
                }
            }
        }
    }

    /**
     * Builds a new header row each time it is read. onViewCreated reads it once, before any
     * question rows, so it becomes the first child of llContainer. Reading it needs the fragment
     * attached, because it uses resources and context.
     */
    private val headerView: View
        get() {
            val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
            val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
            val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

            // Uses the same 100-weight row with a black background as the question rows, so its
            // labels sit above the matching columns.
            return LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
                weightSum = 100.0f
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

                // The header cells are always white and bold, and they do not take part in the row
                // striping.
                val tvSno = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        12f
                    ).apply {
                        // A 2dp top margin draws the top edge of the frame. The bottom margin
                        // stays 1dp, because a question row follows.
                        topMargin = dimen2dp
                        marginStart = dimen2dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    // String.format with no arguments returns the text unchanged.
                    val sNo = String.format("S.No.")
                    text = sNo
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.white
                        )
                    )
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                addView(tvSno)

                // This label heads the 48-weight question column.
                val tvQues = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        48f
                    ).apply {
                        topMargin = dimen2dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    val sQues = String.format("Types of Services")
                    text = sQues
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.white
                        )
                    )
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                addView(tvQues)

                // Labels 1 to 5 head the five 8-weight answer columns, in the same order as the
                // radio buttons below them.
                val tvOne = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen2dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    val sOne = String.format("1")
                    text = sOne
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.white
                        )
                    )
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                addView(tvOne)

                val tvTwo = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen2dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    val sTwo = String.format("2")
                    text = sTwo
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.white
                        )
                    )
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                addView(tvTwo)

                val tvThree = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen2dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    val sThree = String.format("3")
                    text = sThree
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.white
                        )
                    )
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                addView(tvThree)

                val tvFour = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen2dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    val sFour = String.format("4")
                    text = sFour
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.white
                        )
                    )
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                addView(tvFour)

                val tvFive = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).apply {
                        topMargin = dimen2dp
                        marginStart = dimen1dp
                        // The last header cell closes the top-right corner with 2dp.
                        marginEnd = dimen2dp
                        bottomMargin = dimen1dp
                    }
                    val sFive = String.format("5")
                    text = sFive
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.white
                        )
                    )
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                addView(tvFive)
            }
        }

    // Alternates row colours by the number of rows already in the container
    private fun getBackgroundColor(): Int {
        // view is non-null only while the fragment's view exists. Here it is only called during
        // onViewCreated, after onCreateView has returned the layout.
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        // The count includes the header row and every row already appended, whichever level it
        // belongs to.
        val count = llContainer.childCount
        // An odd count gives the #c4e3ed colour and an even count gives white. Example: header
        // only (count 1) gives #c4e3ed, and header plus one row (count 2) gives white.
        return if (count % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }

    companion object {
        /**
         * The arguments key that onCreate reads the Questions value from. Code that creates this
         * fragment must put the question under this same key.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
