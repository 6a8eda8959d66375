/*
 * Collects a survey respondent's household and personal details on a two-page ViewPager, then
 * opens QuestionnaireActivityV2 with the respondent's row id. Each page reports its fields through
 * a callback: onEntered for the household page and onNextPageClicked for the personal page. The
 * first callback that runs inserts the row and stores its id in respondentId. Later callbacks
 * update that same row instead of inserting a new one. The Up button, and Back on the first page,
 * both ask before leaving and delete the row for respondentId when the user confirms.
 */
package com.cyrivex.tmssurvey.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.adapters.RespondentDetailPagerAdapter
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.fragments.HouseHoldDetailFragment
import com.cyrivex.tmssurvey.fragments.RespondentDetailFragment
import com.cyrivex.tmssurvey.models.RespondentDto

import kotlinx.android.synthetic.main.activity_respondent_detail.*

class RespondentDetailActivity : AppCompatActivity(),
    View.OnClickListener,
    HouseHoldDetailFragment.OnHouseDetailEntered,
    RespondentDetailFragment.OnRespondentDetailListener {
    // -1 until the respondent row has been inserted
    var respondentId: Int = -1
    private var respondentDto: RespondentDto = RespondentDto()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_respondent_detail)
        setupActionbar()
        setupViews()
    }

    private fun setupViews() {
        // The pages are fragments held by this activity's supportFragmentManager, and they call
        // back into the listener interfaces this class implements.
        vpRespondentDetail.adapter =
            RespondentDetailPagerAdapter(
                supportFragmentManager
            )
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnNext -> {
                // Index 1 is treated as the last page. On any other page, Next advances one page.
                // On page 1 it opens the questionnaire with the current respondentId, which is
                // still -1 if neither page has saved yet.
                if (vpRespondentDetail.currentItem != 1) {
                    vpRespondentDetail.setCurrentItem(
                        vpRespondentDetail.currentItem + 1,
                        true
                    )
                } else {
                    val inputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the keyboard for the focused view's window. A null token is passed
                    // through when nothing has focus.
                    inputMethodManager.hideSoftInputFromWindow(
                        currentFocus?.windowToken, 0
                    )

                    startActivity(
                        Intent(
                            this,
                            QuestionnaireActivityV2::class.java
                        ).apply {
                            putExtra(
                                "KEY_RESPONDENT_ID",
                                respondentId
                            )
                        }
                    )
                }

            }

            R.id.btnPrevious -> {
                // On page 0, Previous does nothing.
                if (vpRespondentDetail.currentItem != 0) {
                    vpRespondentDetail.setCurrentItem(
                        vpRespondentDetail.currentItem - 1,
                        true
                    )
                }
            }
        }
    }

    private fun setupActionbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up asks for confirmation first. Exit deletes the row for respondentId and finishes
            // the activity, while No only closes the dialog.
            android.R.id.home ->
                AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit survey? All saved details will be deleted.")
                    .setPositiveButton("Exit") { dialog: DialogInterface, _: Int ->
                        RespondentDao(this).delete(respondentId)
                        dialog.dismiss()
                        finish()
                    }
                    .setNegativeButton("No") { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }.create().show()
        }

        // The super result is returned even after the dialog is shown, so the Up click still
        // reaches the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back only offers to exit from the first page. On a later page it steps back one page
        // instead.
        if (vpRespondentDetail.currentItem == 0) {
            AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit survey? All saved details will be deleted.")
                .setPositiveButton("Exit") { dialog: DialogInterface, _: Int ->
                    RespondentDao(this).delete(respondentId)
                    dialog.dismiss()
                    finish()
                }
                .setNegativeButton("No") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }.create().show()
        } else {
            vpRespondentDetail.setCurrentItem(
                vpRespondentDetail.currentItem - 1,
                true
            )
        }
    }

    override fun onEntered(
        houseHoldNumber: String,
        date: String,
        latitude: String,
        longitude: String,
        elevation: String
    ) {
        // This object carries only the household fields. The personal fields are filled in by
        // onNextPageClicked.
        val respondentDto =
            RespondentDto().apply {
                householdNumber = houseHoldNumber
                entryDate = date
                this.latitude = latitude
                this.longitude = longitude
                this.elevation = elevation
            }

        val respondentDao =
            RespondentDao(
                this
            )
        // -1 means no row exists yet, so the row is inserted and the returned Long id is narrowed
        // to Int. Otherwise the existing row is passed to updateHouseHoldInfo.
        if (respondentId == -1) {
            respondentId = respondentDao.insertIntoRespondent(respondentDto).toInt()
        } else {
            respondentDao.updateHouseHoldInfo(
                respondentDto,
                respondentId
            )
        }

        // The view moves to the next page only after saving. From page 0 this shows the
        // personal-details page.
        vpRespondentDetail.setCurrentItem(
            vpRespondentDetail.currentItem + 1,
            true
        )
    }


    override fun onNextPageClicked(
        province: String,
        district: String,
        municipality: String,
        wardNo: String,
        respondentName: String,
        caste: String,
        contactNo: String,
        age: String,
        sex: String,
        education: String,
        religion: String,
        occupation: String,
        imageFileName: String?
    ) {
        // The DTO setters keep the model's own spellings, such as provience and ethinicCaste.
        // imageFileName may be null.
        val respondentDto = RespondentDto().apply {
            provience = province
            this.district = district
            this.municipality = municipality
            wardNumber = wardNo
            name = respondentName
            ethinicCaste = caste
            contactNumber = contactNo
            this.age = age
            gender = sex
            this.education = education
            this.religion = religion
            this.occupation = occupation
            this.imageFileName = imageFileName
        }

        val respondentDao =
            RespondentDao(this)
        // This is the same insert-or-update rule as onEntered, with the test inverted. A valid id
        // updates the row through updateRespondentInfo, and -1 inserts it and keeps the new id.
        if (respondentId != -1) {
            respondentDao.updateRespondentInfo(respondentDto, respondentId)
        } else {
            respondentId = respondentDao.insertIntoRespondent(respondentDto).toInt()
        }

        // Saving this page leads straight to the questionnaire. This activity is not finished, so
        // Back from the questionnaire returns here.
        startActivity(
            Intent(
                this,
                QuestionnaireActivityV2::class.java
            ).apply {
                putExtra(
                    "KEY_RESPONDENT_ID",
                    respondentId
                )
            }
        )
    }

    override fun onPreviousClicked() {
        vpRespondentDetail.setCurrentItem(
            vpRespondentDetail.currentItem - 1,
            true
        )
    }
}
