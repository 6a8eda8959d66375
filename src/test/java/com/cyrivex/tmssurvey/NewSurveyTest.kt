/*
 * Drives the new-survey screen under Robolectric as a user would. Each test starts from the survey
 * list, starts a survey, then types into fields, picks bottom-sheet rows and presses buttons. The
 * extension helpers on Activity wrap view lookups so each step reads as one user action, and click
 * and pick call idle after each tap. Assertions check visible texts and field errors, the
 * ViewPager page, the intents that were started, and the respondent rows read back through
 * RespondentDao, whose stored rows carry state from step to step within a test.
 */
package com.cyrivex.tmssurvey

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.activities.QuestionnaireActivityV2
import com.cyrivex.tmssurvey.database.RespondentDao
import com.google.android.material.textfield.TextInputLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The Robolectric runner supplies the Android framework on the JVM, so activities, the location
 * manager and the package manager can be faked in-process.
 */
@RunWith(RobolectricTestRunner::class)
class NewSurveyTest {
    /**
     * The shared context for RespondentDao, system services and explicit intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the survey list as the app does and taps "Start new survey". */
    private fun startNewSurvey(): Activity {
        grantLocation()
        val main = open<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.btnStartNewSurvey).performClick()
        // The click only records an intent, so the survey activity is built from that recorded
        // intent; the !! fails the test if the button started nothing.
        return open(nextStartedActivity()!!)
    }

    /**
     * Sets the text directly, with no key events.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Gives null when the layout shows no error.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Taps a field that opens a bottom sheet, then the sheet's row that shows the title. */
    private fun Activity.pick(field: Int, list: Int, title: String) {
        click(field)
        // Only child views of the RecyclerView are searched, and first throws
        // NoSuchElementException when no row's tvTitle matches the title.
        val rows = findViewById<RecyclerView>(list)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle).text == title }
        row.performClick()
        idle()
    }

    /**
     * A household number is enough to leave the first page, as the first test shows.
     */
    private fun Activity.toRespondentPage() {
        type(R.id.etHouseholdNumber, "HH-12")
        click(R.id.btnNextPage)
    }

    @Test
    fun householdPageShowsTodayAndTheLastKnownLocationAndNeedsAHouseholdNumber() {
        // The network provider is off here, so the page reads the GPS fix.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 27.7172; longitude = 85.324 }
        // The fix is set before startNewSurvey so the page can show it when it fills its fields.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        val survey = startNewSurvey()
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), survey.text(R.id.etDate))
        // The shown coordinates are rounded to two decimals: 27.7172 shows as 27.72 and 85.324 as
        // 85.32. The stored row keeps the full values.
        assertEquals("27.72", survey.text(R.id.etLatitude))
        assertEquals("85.32", survey.text(R.id.etLongitude))

        // With no household number, next sets an error on the layout, stays on page 0 and stores
        // no row.
        survey.click(R.id.btnNextPage)
        assertEquals("Enter house hold number.", survey.error(R.id.tilHouseholdNo))
        assertEquals(0, survey.findViewById<ViewPager>(R.id.vpRespondentDetail).currentItem)
        assertTrue(RespondentDao(app).getAllRespondentInfo().isEmpty())

        survey.toRespondentPage()
        assertEquals(1, survey.findViewById<ViewPager>(R.id.vpRespondentDetail).currentItem)
        // single asserts that moving to page 1 wrote exactly one row.
        val row = RespondentDao(app).getAllRespondentInfo().single()
        assertEquals(listOf("HH-12", "27.7172", "85.324"), listOf(row.householdNumber, row.latitude, row.longitude))

        // After two back presses a confirmation dialog is expected. Confirming finishes the
        // activity, and the stored row is gone afterwards.
        survey.onBackPressed()
        survey.onBackPressed()
        idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(survey.isFinishing)
        assertTrue(RespondentDao(app).getAllRespondentInfo().isEmpty())
    }

    @Test
    fun addressIsPickedProvinceFirstThenDistrictThenMunicipality() {
        val survey = startNewSurvey()
        survey.toRespondentPage()

        // Opening district before province only shows a snackbar.
        survey.click(R.id.etDistrict)
        assertEquals("Please select Province first", snackbarText(survey))

        survey.pick(R.id.etProvince, R.id.rvProvince, "Province 3")
        survey.pick(R.id.etDistrict, R.id.rvDistrict, "Kathmandu")
        survey.pick(R.id.etMunicipality, R.id.rvMunicipality, "Budhanilkanth Municipalities")
        assertEquals(listOf("Province 3", "Kathmandu", "Budhanilkanth Municipalities"),
            listOf(survey.text(R.id.etProvince), survey.text(R.id.etDistrict), survey.text(R.id.etMunicipality)))

        // Picking another province clears the district. Picking a new district clears the
        // municipality.
        survey.pick(R.id.etProvince, R.id.rvProvince, "Province 1")
        assertEquals("Province 1", survey.text(R.id.etProvince))
        assertEquals("", survey.text(R.id.etDistrict))
        survey.pick(R.id.etDistrict, R.id.rvDistrict, "Dhankuta")
        assertEquals("", survey.text(R.id.etMunicipality))
    }

    @Test
    fun aCompleteRespondentPageIsStoredOnceAndOpensTheQuestionnaireWithItsRow() {
        val survey = startNewSurvey()
        survey.toRespondentPage()
        survey.pick(R.id.etProvince, R.id.rvProvince, "Province 3")
        survey.pick(R.id.etDistrict, R.id.rvDistrict, "Kathmandu")
        survey.pick(R.id.etMunicipality, R.id.rvMunicipality, "Budhanilkanth Municipalities")
        survey.type(R.id.etRespondentName, "Maya Tamang")
        survey.type(R.id.etEthnic, "Tamang")
        survey.type(R.id.etContactNo, "9800000000")
        survey.type(R.id.etAge, "34")
        survey.click(R.id.rbFemale)
        survey.pick(R.id.etEducation, R.id.rvEducation, "Primary")
        survey.pick(R.id.etReligion, R.id.rvReligion, "Buddhist")
        survey.pick(R.id.etOccupation, R.id.rvOccupation, "Hotel/Restaurant")

        // Every field but the ward number is filled, so submitting sets the ward error and starts
        // no activity.
        survey.click(R.id.btnGoToQuestionnaire)
        assertEquals("Please enter ward no.", survey.error(R.id.tilWardNo))
        assertNull(nextStartedActivity())

        // The photo: the camera writes into the FileProvider file it was given, and the page shows it.
        shadowOf(app.packageManager).apply {
            val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
            // Registering an activity for ACTION_IMAGE_CAPTURE with the default category makes the
            // capture intent resolvable.
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        survey.click(R.id.ivProfile)
        // Tapping the photo starts a chooser for a result. The capture intent sits in its
        // EXTRA_INTENT, and EXTRA_OUTPUT holds the file URI the camera must write.
        val chooser = shadowOf(survey).nextStartedActivityForResult.intent
        val capture = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.cyrivex.tmssurvey.provider", output.authority)
        // The file is taken as the URI's last segment under filesDir.
        val photo = File(app.filesDir, output.lastPathSegment!!)
        // Writes a 4x4 PNG where the camera would.
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries null data, so the page must read the file it handed out.
        shadowOf(survey).receiveResult(chooser, Activity.RESULT_OK, null)
        idle()
        // A width of 4 shows the page decoded that file.
        assertEquals(4, (survey.findViewById<ImageView>(R.id.ivProfile).drawable as BitmapDrawable).bitmap.width)

        survey.type(R.id.etWardNo, "5")
        survey.click(R.id.btnGoToQuestionnaire)
        val questionnaire = nextStartedActivity()!!
        assertEquals(QuestionnaireActivityV2::class.java.name, questionnaire.component!!.className)
        // Falls back to -1 when the extra is missing.
        val id = questionnaire.getIntExtra("KEY_RESPONDENT_ID", -1)
        // Every stored column is compared in order, including the image file name, which must
        // equal the photo file's name.
        val row = RespondentDao(app).getAllRespondentInfo().single { it.respondentTblId == id }
        assertEquals(
            listOf("HH-12", "Province 3", "Kathmandu", "Budhanilkanth Municipalities", "5", "Maya Tamang", "Tamang",
                "9800000000", "34", "Female", "Primary", "Buddhist", "Hotel/Restaurant", photo.name),
            listOf(row.householdNumber, row.provience, row.district, row.municipality, row.wardNumber, row.name,
                row.ethinicCaste, row.contactNumber, row.age, row.gender, row.education, row.religion, row.occupation,
                row.imageFileName)
        )

        // Back from the questionnaire, pressing again still leaves one row for this respondent: the one it sends on.
        survey.click(R.id.btnGoToQuestionnaire)
        // After a second submit, the rows named Maya Tamang hold only the id this intent carries.
        val again = nextStartedActivity()!!.getIntExtra("KEY_RESPONDENT_ID", -1)
        assertEquals(listOf(again), RespondentDao(app).getAllRespondentInfo().filter { it.name == "Maya Tamang" }.map { it.respondentTblId })
    }
}
