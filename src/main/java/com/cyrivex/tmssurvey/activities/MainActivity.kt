/*
 * Lists locally saved survey respondents that have at least one stored answer, and lets the user
 * send any one of them to a server. updateList reads respondents and answers through the DAOs,
 * fills the RecyclerView, and wires a sync click that builds a JSON payload of the respondent's
 * fields plus all of its answers. That payload goes to AnswerPostController, which reports back
 * through onAnswerPostController; those callbacks show or dismiss the progress dialog, mark the
 * respondent as synced and refresh the list. syncedAnswer carries the clicked respondent from the
 * click handler to the completion callback. Location updates are requested in onResume and removed
 * in onPause.
 */
package com.cyrivex.tmssurvey.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.adapters.SurveyAdapter
import com.cyrivex.tmssurvey.controllers.AnswerPostController
import com.cyrivex.tmssurvey.database.AnswerDao
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.models.RespondentDto
import com.cyrivex.tmssurvey.protocols.OnAnswerPostListener
import com.cyrivex.tmssurvey.protocols.OnRespondentDetailClickListener
import com.cyrivex.tmssurvey.storage.PrefManager
import com.cyrivex.tmssurvey.utils.isInternetConnected
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import com.cyrivex.tmssurvey.widgets.CustomProgressDialog
import com.cyrivex.tmssurvey.widgets.LinearItemDecorator

import java.io.File

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONArray
import org.json.JSONObject

class MainActivity : AppCompatActivity(), View.OnClickListener, LocationListener {
    private var locationManager: LocationManager? = null
    /**
     * Holds the progress dialog shown by showDialog; onComplete and onError both dismiss it
     * through a null-safe call.
     */
    var customProgressDialog: CustomProgressDialog? = null
    /**
     * Set to the respondent of the latest sync click; a second click before the first request
     * completes overwrites it, so onComplete marks whichever respondent was clicked last.
     */
    var syncedAnswer: RespondentDto? = null

    override fun onLocationChanged(location: Location) {

    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        setupViews()


    }

    /*
     * This will set all the views (with all the data inside it) in the screen.
     */
    private fun setupViews() {
        btnStartNewSurvey.setOnClickListener(this)
        rvSurveys.layoutManager = LinearLayoutManager(this)
        rvSurveys.addItemDecoration(LinearItemDecorator(resources.getDimensionPixelSize(R.dimen.dimen_8dp)))
        // Holds the full answer list, not a DAO; it is fetched only to be logged.
        var answerDao = AnswerDao(this).getAllAnswerInfo()
        log(javaClass, "answer list: $answerDao")
    }

    override fun onResume() {
        super.onResume()
        updateList()
        // Fetched again on every resume; onPause reads this same field to unregister.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Uses the network provider when it is enabled and otherwise falls back to GPS, asking for
        // updates at most every 5000 ms or 5 meters of movement.
        if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager!!.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                5000,
                5f, this
            )
        } else {
            locationManager!!.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                5000, 5f, this
            )
        }
    }

    override fun onPause() {
        // Removing updates here pairs with the request in onResume, so updates stop whenever the
        // activity leaves the foreground.
        locationManager?.removeUpdates(this)
        super.onPause()
    }

    /*
     * This will set the list in UI which contains all the surveys.
     */
    internal fun updateList() {
        // Runs one answer query per respondent; respondents with no stored answers are dropped, so
        // respondents with 4, 0 and 2 answers yield a list of two.
        val list: ArrayList<RespondentDto> = RespondentDao(this).getAllRespondentInfo()
        log(javaClass, "respondent list: ${list.size}")
        val newRespdentList: ArrayList<RespondentDto> = ArrayList()
        list.forEach {
            var answerList =
                AnswerDao(this).getAllAnswerInfoByRespondent(it.respondentTblId).size
            log(javaClass, "answer list size: $answerList")
            if (answerList > 0)
                newRespdentList.add(it)
        }
        log(javaClass, "respondent list after: ${newRespdentList.size}")
        if (newRespdentList.isNotEmpty()) {
            tvNoSurveyMessage.setGone(true)
            rvSurveys.setVisible(true)
            // Builds a new adapter on every call, which replaces the previous adapter and its
            // click listener.
            rvSurveys.adapter = SurveyAdapter(newRespdentList).apply {
                onRespondentDetailClickListener = object : OnRespondentDetailClickListener {
                    override fun onItemClicked(position: Int) {


                    }

                    override fun onSycnClicked(position: Int) {
                        log(this@MainActivity.javaClass, "Synced")
                        // Reads the row from whatever adapter is current, so the position must
                        // refer to the latest list.
                        var adapter = rvSurveys.adapter as SurveyAdapter
                        val dto: RespondentDto = adapter.getItem(position)
                        val response = JSONObject()
                        var respondent = JSONObject()
                        respondent.put("household_number", dto.householdNumber)
                        respondent.put("latitude", dto.latitude)
                        respondent.put("longitude", dto.longitude)
                        respondent.put("elevation", dto.elevation)
                        respondent.put("entry_date", dto.entryDate)
                        respondent.put("district", dto.district)
                        respondent.put("province", dto.provience)
                        respondent.put("municipality", dto.municipality)
                        respondent.put("ward_number", dto.wardNumber)
                        respondent.put("name", dto.name)
                        respondent.put("gender", dto.gender)
                        respondent.put("ethinic_caste", dto.ethinicCaste)
                        respondent.put("contact_number", dto.contactNumber)
                        respondent.put("age", dto.age)
                        respondent.put("education", dto.education)
                        respondent.put("religion", dto.religion)
                        respondent.put("occupation", dto.occupation)
                        // photo_id is included only when a file name exists; the same file name is
                        // also passed to the controller separately.
                        if (dto.imageFileName != null)
                            respondent.put("photo_id", dto.imageFileName)

                        val answerList = AnswerDao(this@MainActivity).getAllAnswerInfoByRespondent(dto.respondentTblId)
                        // Takes questionnaire_id from the first answer, which needs at least one
                        // answer; the filter in updateList guarantees this only for rows as they
                        // were when the list was built.
                        respondent.put("questionnaire_id", answerList[0].questionnaireId)

                        response.put("respondent", respondent)

                        val jsonArray = JSONArray()

                        // Each stored answer becomes one object in the "answers" array, in the
                        // order the DAO returns them.
                        answerList.forEach {
                            val jsonObject = JSONObject()

                            jsonObject.put("questionnaire_id", it.questionnaireId)
                            jsonObject.put("principal_question_id", it.principalQuestionId)
                            jsonObject.put("question_id", it.questionId)
                            jsonObject.put("answer_option_id", it.answerOptionId)
                            jsonObject.put("question_category_id", it.questionCategoryId)
                            jsonObject.put("respondent_answer", it.respondentAnswer)

                            jsonArray.put(jsonObject)
                        }

                        response.put("answers", jsonArray)

                        log(this@MainActivity.javaClass, "json response: $response")

                        // Set before the connection check, so it changes even when no request is
                        // sent.
                        syncedAnswer = dto

                        if (isInternetConnected(this@MainActivity)) {
                            // A missing token is sent as an empty string instead of stopping the
                            // request.
                            var accessToken = PrefManager(this@MainActivity).getAccessToken() ?: ""
                            AnswerPostController(
                                this@MainActivity,
                                accessToken,
                                dto.imageFileName,
                                onAnswerPostController
                            ).execute(response.toString())
                        } else {
                            // Without a connection nothing is sent and the status stays unchanged;
                            // the dialog cannot be cancelled and closes only through OK.
                            var dialog = AlertDialog.Builder(this@MainActivity)
                                .setMessage("No internet connection")
                                .setCancelable(false)
                                .setPositiveButton("OK", DialogInterface.OnClickListener { dialogInterface, i ->
                                    dialogInterface.dismiss()
                                }).create()
                            dialog.show()
                        }

                    }
                }
            }
        } else {
            tvNoSurveyMessage.setVisible(true)
            rvSurveys.setGone(true)
        }
    }

    /**
     * Receives progress callbacks from AnswerPostController for the payload sent in onSycnClicked.
     */
    private val onAnswerPostController: OnAnswerPostListener = object : OnAnswerPostListener {
        override fun onStarted() {
            showDialog()
        }

        // Saves the "synced" status before refreshing; the UI work runs inside runOnUiThread, so
        // it reaches the main thread whichever thread calls this callback.
        override fun onComplete(message: String) {
            customProgressDialog?.dismiss()
            log(this@MainActivity.javaClass, "sync message: $message")
            if (syncedAnswer != null) {
                syncedAnswer!!.status = "synced"
                val respondentDao = RespondentDao(this@MainActivity)
                respondentDao.updateStatus(syncedAnswer!!)
            }

            runOnUiThread {
                Snackbar.make(clRoot, "Synced Successfully.", Snackbar.LENGTH_SHORT).show()
                updateList()
            }
        }

        // Leaves the respondent's status unchanged, so the row stays in the list and can be synced
        // again.
        override fun onError(message: String) {
            customProgressDialog?.dismiss()
            runOnUiThread {
                Snackbar.make(clRoot, "Synced failed.", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    internal fun showDialog() {
        // Reuses a dialog already attached under this tag, which avoids adding a second one; a new
        // instance is made only when none is found.
        customProgressDialog =
            supportFragmentManager.findFragmentByTag("CustomProgressDialog") as CustomProgressDialog?
        if (customProgressDialog == null) {
            customProgressDialog = CustomProgressDialog()
        }

        // The dialog reads its text from its arguments under KEY_MESSAGE.
        customProgressDialog!!.arguments = Bundle().apply {
            putString(
                "KEY_MESSAGE",
                "Syncing"
            )
        }

        // Shown under the same tag that the lookup above searches for.
        customProgressDialog!!.show(supportFragmentManager, "CustomProgressDialog")
    }

    override fun onClick(view: View?) {
        // Only the start-survey button is handled; clicks from any other view are ignored.
        when (view?.id) {
            R.id.btnStartNewSurvey -> {
                startActivity(Intent(this, RespondentDetailActivity::class.java))
            }
        }
    }

    /**
     * Returns the app's private internal files directory for the given context.
     */
    private fun getBaseDirectory(context: Context): File {
        return context.filesDir
    }
}
