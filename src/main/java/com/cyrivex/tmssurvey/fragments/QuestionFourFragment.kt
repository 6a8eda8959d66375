/*
 * Renders a survey question and its sub-questions as a bordered, striped table built in code
 * inside llContainer. The Questions object arrives as a parcelable argument in onCreate, and
 * onViewCreated walks its children. Each child becomes a row of serial number, question text or
 * free-text box, and answer cell, and each grandchild becomes an indented option row beneath it.
 * Cells sit on black row backgrounds with small margins, so the black shows through as grid lines.
 * getBackgroundColor counts the rows llContainer already holds, so a row must be added to the
 * container only after all its cells are built.
 */
package com.cyrivex.tmssurvey.fragments

import android.graphics.Color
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
 * Expects its question under KEY_QUESTION in the arguments bundle, because onViewCreated builds
 * every row from it.
 */
class QuestionFourFragment : Fragment() {

    companion object {
        /**
         * Argument key under which the caller places the parcelable Questions read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Set once in onCreate and only read afterwards by onViewCreated.
     */
    private var question: Questions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when no bundle was supplied, and getParcelable returns null for a
        // missing key; either way question stays null.
        question = arguments?.getParcelable(KEY_QUESTION)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the static layout; all question rows are added later in onViewCreated.
        return inflater.inflate(R.layout.fragment_question_four, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fill in the main question header and text
        val tvQuestionHeader = view.findViewById<TextView>(R.id.tvQuestionHeader)
        tvQuestionHeader.text = question?.questionHeader
        val tvQuestionText = view.findViewById<TextView>(R.id.tvQuestionText)
        tvQuestionText.text = question?.questionText
        // Pixel sizes for the 2dp outer border, the 1dp inner border and the 8dp cell padding used
        // throughout the table.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        //Add sub question View
        // Answer views get ids in build order, so the same ids are given when the view is rebuilt
        // and their state is saved and restored.
        var answerViewId = 0
        // The !! makes the loop require a question with a non-null children list; index i also
        // sets the row number and marks the last row.
        for(i in 0 until question?.children?.size!!){
            val subQues = question!!.children[i]
            // The row's weightSum of 100 is split 12/73/15 among number, question and answer
            // cells, and its black background shows through the cell margins as borders.
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )
            val tvSno = TextView(context)
            var lp = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,12.0f)
            lp.topMargin = dimen1dp
            lp.setMarginStart(dimen2dp)
            lp.setMarginEnd(dimen1dp)
            // Only rows of the last child get a 2dp bottom margin, which closes the table with the
            // thicker outer border; every other row uses 1dp.
            if(i == question!!.children.size-1){
                lp.bottomMargin = dimen2dp
            }else{
                lp.bottomMargin = dimen1dp
            }
            tvSno.layoutParams = lp
            // Numbers start at 1, so the third child shows "3".
            tvSno.text = String.format("%d",i+1)
            tvSno.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
            // Called before the row is added to llContainer, so every cell in one row gets the
            // same stripe colour.
            tvSno.setBackgroundColor(getBackgroundColor()
            )
            tvSno.gravity = Gravity.CENTER
            tvSno.setTextColor(Color.parseColor("#212121"))
            llQuestion.addView(tvSno)

            // A CustomQuestion becomes an editable box that shows its text as a hint; other types
            // show the text read-only.
            if(subQues.type == "CustomQuestion"){
                val tvQues = EditText(context)
                tvQues.id = ++answerViewId
                val lpQues = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,73.0f)
                lpQues.topMargin = dimen1dp
                lpQues.setMarginStart(dimen1dp)
                lpQues.setMarginEnd(dimen1dp)
                if(i == question!!.children.size-1){
                    lpQues.bottomMargin = dimen2dp
                }else{
                    lpQues.bottomMargin = dimen1dp
                }
                tvQues.layoutParams = lpQues
                tvQues.hint = String.format("%s",subQues.questionText)
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                // Ten lines tall with text pinned to the top, giving room for a free-text answer.
                tvQues.setLines(10)
                tvQues.gravity = Gravity.TOP
                llQuestion.addView(tvQues)
            }else{
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,73.0f)
                lpQues.topMargin = dimen1dp
                lpQues.setMarginStart(dimen1dp)
                lpQues.setMarginEnd(dimen1dp)
                if(i == question!!.children.size-1){
                    lpQues.bottomMargin = dimen2dp
                }else{
                    lpQues.bottomMargin = dimen1dp
                }
                tvQues.layoutParams = lpQues
                tvQues.text = String.format("%s",subQues.questionText)
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                llQuestion.addView(tvQues)
            }

            // Only childless sub-questions can get a checkbox here; a sub-question with options
            // gets a blank cell and its checkboxes go on the option rows instead.
            if(subQues.children.isEmpty()){
                if(subQues.type == "SingleSelect"){
                    val cbYes = CheckBox(context)
                    // Checkboxes share the counter with EditTexts, so an EditText in row one and a
                    // checkbox in row two get ids 1 and 2.
                    cbYes.id = ++answerViewId
                    val lpYes = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,15.0f)
                    lpYes.topMargin = dimen1dp
                    lpYes.setMarginStart(dimen1dp)
                    lpYes.setMarginEnd(dimen2dp)
                    if(i == question!!.children.size-1){
                        lpYes.bottomMargin = dimen2dp
                    }else{
                        lpYes.bottomMargin = dimen1dp
                    }
                    cbYes.layoutParams = lpYes
                    cbYes.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                    cbYes.gravity = Gravity.CENTER
                    cbYes.setBackgroundColor(getBackgroundColor())
                    cbYes.setTextColor(Color.parseColor("#212121"))
                    cbYes.setOnCheckedChangeListener { buttonView , isChecked ->

                    }
                    llQuestion.addView(cbYes)
                }else if(subQues.type == "CustomQuestion"){
                    // Blank cell fills the 15 weight so the stripe colour runs across the whole
                    // free-text row.
                    val tvYes = View(context)
                    val lpYes = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,15.0f)
                    lpYes.topMargin = dimen1dp
                    lpYes.setMarginStart(dimen1dp)
                    lpYes.setMarginEnd(dimen2dp)
                    if(i == question!!.children.size-1){
                        lpYes.bottomMargin = dimen2dp
                    }else{
                        lpYes.bottomMargin = dimen1dp
                    }
                    tvYes.layoutParams = lpYes
                    tvYes.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                    tvYes.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(tvYes)
                }
            }else{
                val tvYes = View(context)
                val lpYes = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,15.0f)
                lpYes.topMargin = dimen1dp
                lpYes.setMarginStart(dimen1dp)
                lpYes.setMarginEnd(dimen2dp)
                if(i == question!!.children.size-1){
                    lpYes.bottomMargin = dimen2dp
                }else{
                    lpYes.bottomMargin = dimen1dp
                }
                tvYes.layoutParams = lpYes
                tvYes.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                tvYes.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvYes)
            }

            // Adding the row here raises llContainer's child count, which flips the stripe colour
            // for the next row.
            view.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)

            //Add sub questions options
            if(!subQues.children.isEmpty()){
                // Each option of this sub-question gets its own row directly below the parent row.
                for(j in 0 until  subQues.children.size){
                    val subSubQues = subQues.children[j]
                    val llSubSub = LinearLayout(context)
                    llSubSub.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                    llSubSub.orientation = LinearLayout.HORIZONTAL
                    llSubSub.weightSum = 100f
                    llSubSub.setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.black
                        )
                    )

                   // Empty number cell indents the option under its parent's text.
                   val viewSnoEmpty = View(context)
                    val lpSnoEmpty = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,12.0f)
                    lpSnoEmpty.topMargin = dimen1dp
                    lpSnoEmpty.setMarginStart(dimen2dp)
                    lpSnoEmpty.setMarginEnd(dimen1dp)
                    // Uses the parent index i, so every option row under the last child gets the
                    // 2dp bottom margin, not only the final one.
                    if(i == question!!.children.size-1){
                        lpSnoEmpty.bottomMargin = dimen2dp
                    }else{
                        lpSnoEmpty.bottomMargin = dimen1dp
                    }
                    viewSnoEmpty.layoutParams = lpSnoEmpty
                    viewSnoEmpty.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                    viewSnoEmpty.setBackgroundColor(getBackgroundColor()
                    )
                    llSubSub.addView(viewSnoEmpty)

                    val tvOptions = TextView(context)
                    val lpOptions = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,73.0f)
                    lpOptions.topMargin = dimen1dp
                    lpOptions.setMarginStart(dimen1dp)
                    lpOptions.setMarginEnd(dimen1dp)
                    if(i == question!!.children.size-1){
                        lpOptions.bottomMargin = dimen2dp
                    }else{
                        lpOptions.bottomMargin = dimen1dp
                    }
                    tvOptions.layoutParams = lpOptions
                    // Adds a bullet prefix; the string goes through Html.fromHtml, so markup in
                    // the option text is rendered rather than shown literally.
                    val coloredText = "\u2022 "+subSubQues.questionText
                    tvOptions.text = Html.fromHtml(coloredText)
                    tvOptions.setBackgroundColor(getBackgroundColor())
                    tvOptions.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                    tvOptions.setTextColor(Color.parseColor("#212121"))
                    llSubSub.addView(tvOptions)

                    // Only SingleSelect options get a checkbox; any other type gets a blank answer
                    // cell.
                    if(subSubQues.type == "SingleSelect"){
                        val cbOptionYes = CheckBox(context)
                        cbOptionYes.id = ++answerViewId
                        val lpOptionYes = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,15.0f)
                        lpOptionYes.topMargin = dimen1dp
                        lpOptionYes.setMarginStart(dimen1dp)
                        lpOptionYes.setMarginEnd(dimen2dp)
                        if(i == question!!.children.size-1){
                            lpOptionYes.bottomMargin = dimen2dp
                        }else{
                            lpOptionYes.bottomMargin = dimen1dp
                        }
                        cbOptionYes.layoutParams = lpOptionYes
                        cbOptionYes.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                        cbOptionYes.gravity = Gravity.CENTER
                        cbOptionYes.setBackgroundColor(getBackgroundColor())
                        cbOptionYes.setTextColor(Color.parseColor("#212121"))
                        cbOptionYes.setOnCheckedChangeListener { buttonView , isChecked ->

                        }
                        llSubSub.addView(cbOptionYes)
                    }else{
                        val viewEmptyOptionYes = View(context)
                        val lpEmptyOptionYes = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,15.0f)
                        lpEmptyOptionYes.topMargin = dimen1dp
                        lpEmptyOptionYes.setMarginStart(dimen1dp)
                        lpEmptyOptionYes.setMarginEnd(dimen2dp)
                        if(i == question!!.children.size-1){
                            lpEmptyOptionYes.bottomMargin = dimen2dp
                        }else{
                            lpEmptyOptionYes.bottomMargin = dimen1dp
                        }
                        viewEmptyOptionYes.layoutParams = lpEmptyOptionYes
                        viewEmptyOptionYes.setPadding(dimen8dp,dimen8dp,dimen8dp,dimen8dp)
                        viewEmptyOptionYes.setBackgroundColor(getBackgroundColor())
                        llSubSub.addView(viewEmptyOptionYes)
                    }

                    // Each option row is its own container child, so option rows also alternate
                    // stripe colours.
                    view.findViewById<LinearLayout>(R.id.llContainer).addView(llSubSub)
                }
            }
        }
    }

    /**
     * Stripes by position: with an even number of rows already in llContainer (0, 2, ...) the next
     * row is white, and with an odd number (1, 3, ...) it is light blue. For example, the first
     * child row is white and its first option row is blue.
     */
    private fun getBackgroundColor(): Int {
        // The !! requires the fragment's view to exist, so this must only run during or after
        // onViewCreated.
        return if (view?.findViewById<LinearLayout>(R.id.llContainer)!!.childCount % 2 != 0) {
            Color.parseColor("#c4e3ed")
        }else{
            Color.WHITE
        }
    }
}
