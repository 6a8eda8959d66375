/*
 * Collects a household number for a survey, fills in today's date and the device's last known
 * coordinates, and passes all of it on once the household number is present. The host is captured
 * in onAttach if it implements OnHouseDetailEntered. onViewCreated reads a cached location, fills
 * the form and wires the next button. The button validates the form, writes the values into the
 * app-wide respondentInfo record, then notifies the host. The latitude and longitude fields carry
 * the fix from view setup to the click handler. The location and Google API callbacks only dismiss
 * the progress dialog or log.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.RespondentDto
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.widgets.CustomProgressDialog

import java.util.Calendar

class HouseHoldDetailFragment : Fragment(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Stays 0.0 when no last known fix exists, so both the saved record and the host callback then
     * receive "0.0".
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Null when the attached context does not implement the interface; the callback is then
     * skipped and only the app-wide record is updated.
     */
    private var onHouseDetailEntered: OnHouseDetailEntered? = null
    private var customProgressDialog: CustomProgressDialog? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHouseDetailEntered) {
            onHouseDetailEntered = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_household_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the network provider's cached fix when that provider is enabled, otherwise GPS's
        // cached fix. Either may be null, and no fresh fix is requested here.
        val location = if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } else {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }
        val calander = Calendar.getInstance()
        val year = calander.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3, then "03" after
        // padding.
        val month = calander.get(Calendar.MONTH) + 1
        val day = calander.get(Calendar.DATE)
        val fMonth = if (month < 10) "0$month" else month.toString()
        val fDay = if (day < 10) "0$day" else day.toString()
        // Produces year-month-day with two-digit month and day, for example month 3 and day 7 give
        // "-03-07".
        requireView().findViewById<TextInputEditText>(R.id.etDate).setText(
            "%d-%s-%s".format(
                year, fMonth, fDay
            )
        )
        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
            // Shows two decimals, so 12.34567 displays as "12.35", while the latitude field keeps
            // full precision for saving.
            requireView().findViewById<TextInputEditText>(R.id.etLatitude).setText(
                "%.02f".format(
                    location.latitude
                )
            )
            requireView().findViewById<TextInputEditText>(R.id.etLongitude).setText(
                "%.02f".format(
                    location.longitude
                )
            )
        }
        view.findViewById<MaterialButton>(R.id.btnNextPage).setOnClickListener {
            if (allFieldValid()) {
                val houseHoldNo = requireView().findViewById<TextInputEditText>(
                    R.id.etHouseholdNumber
                ).text.toString()
                val date = requireView().findViewById<TextInputEditText>(R.id.etDate).text.toString()

                // Assumes the application class is TmsSurveyApp; respondentInfo on it is shared
                // across screens.
                val trackApp = (activity?.application as TmsSurveyApp)
                // Creates the record on the first pass. Later passes overwrite only these five
                // fields, so other data already in the record is kept.
                if (trackApp.respondentInfo == null){
                    trackApp.respondentInfo = RespondentDto().apply {
                        this.householdNumber = houseHoldNo
                        this.entryDate = date
                        this.latitude = this@HouseHoldDetailFragment.latitude.toString()
                        this.longitude = this@HouseHoldDetailFragment.longitude.toString()
                        // Elevation is never measured; it is always saved as "0.0".
                        this.elevation = 0.0.toString()
                    }
                } else {
                    trackApp.respondentInfo?.householdNumber = houseHoldNo
                    trackApp.respondentInfo?.entryDate = date
                    trackApp.respondentInfo?.latitude = this@HouseHoldDetailFragment.latitude.toString()
                    trackApp.respondentInfo?.longitude = this@HouseHoldDetailFragment.longitude.toString()
                    trackApp.respondentInfo?.elevation = 0.0.toString()
                }
                // Sends the same values just stored, in the interface's parameter order.
                onHouseDetailEntered?.onEntered(houseHoldNo,
                    date,
                    latitude.toString(),
                    longitude.toString(),
                    0.0.toString()
                )
            }
        }
    }

    /**
     * Checks only that the household number is non-empty. On failure it shows the error on the
     * layout and focuses the field; on success it clears both.
     */
    private fun allFieldValid(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.etHouseholdNumber).text.toString().isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.tilHouseholdNo).apply {
                isErrorEnabled = true
                error = "Enter house hold number."
            }
            requireView().findViewById<TextInputEditText>(R.id.etHouseholdNumber).requestFocus()
            return false
        }

        requireView().findViewById<TextInputLayout>(R.id.tilHouseholdNo).apply {
            isErrorEnabled = false
            error = null
        }
        requireView().findViewById<TextInputEditText>(R.id.etHouseholdNumber).clearFocus()

        return true
    }
    /**
     * Shows the progress dialog, reusing an existing one if present.
     **/
    private fun showProgressDialog() {
        // Looks up a dialog already added under this tag so it is reused, and only builds a new
        // one when none is found.
        customProgressDialog = childFragmentManager.findFragmentByTag("CustomProgressDialog")
                as CustomProgressDialog?
        if (customProgressDialog == null) customProgressDialog = CustomProgressDialog()
        // The dialog reads its text from the KEY_MESSAGE argument.
        customProgressDialog?.arguments = Bundle().apply {
            putString("KEY_MESSAGE", "Finding latitude and longitude...")
        }
        customProgressDialog?.show(childFragmentManager, "CustomProgressDialog")
    }

    /**
     * Implemented by the host; every value arrives as a string, with elevation always "0.0".
     */
    interface OnHouseDetailEntered {
        fun onEntered(
            houseHoldNumber: String,
            date: String,
            latitude: String,
            longitude: String,
            elevation: String
        )
    }

    /**
     * Only dismisses the dialog; the coordinates in this update do not change the form or the
     * stored fields.
     */
    override fun onLocationChanged(location: Location) {
        customProgressDialog?.dismiss()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * The Google API connection callbacks only log; connecting does not trigger any location work.
     */
    override fun onConnected(p0: Bundle?) {
        log(this::class.java, "google api connected")
    }

    override fun onConnectionSuspended(p0: Int) {
        log(this::class.java, "google api suspended")
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        log(this::class.java, "google connection failed")
    }


}
