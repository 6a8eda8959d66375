/*
 * Collects a survey respondent's location, personal details and an optional photo on one form,
 * then saves them and opens the questionnaire. In onCreate, the location tree is parsed from a
 * bundled JSON asset into provinceDtoList. A province tap rebuilds the district sheet, and a
 * district tap rebuilds the municipality sheet. Education, religion and occupation come from fixed
 * lists shown in bottom sheets, and each field starts out holding its list's first entry. Tapping
 * the photo sends a camera capture to app storage, and the file name survives recreation through
 * the saved state. "Go to questionnaire" validates the form, writes it into the application-wide
 * respondentInfo, replaces the row the previous press inserted and starts the questionnaire with
 * the new id; onCreate must parse before onViewCreated attaches the adapters and assigns the sheet
 * behaviors that the click handlers use.
 */
package com.cyrivex.tmssurvey.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.activities.QuestionnaireActivityV2
import com.cyrivex.tmssurvey.adapters.DistrictAdapter
import com.cyrivex.tmssurvey.adapters.MunicipalityAdapter
import com.cyrivex.tmssurvey.adapters.ProvinceAdapter
import com.cyrivex.tmssurvey.adapters.StringAdapter
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.models.DistrictDto
import com.cyrivex.tmssurvey.models.MunicipalityDto
import com.cyrivex.tmssurvey.models.ProvinceDto
import com.cyrivex.tmssurvey.models.RespondentDto
import com.cyrivex.tmssurvey.protocols.OnItemClickListener
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.utils.setCollapsed
import com.cyrivex.tmssurvey.utils.setExpanded

import java.io.File
import java.nio.charset.Charset
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements View.OnClickListener itself, so a single onClick handles the fields, buttons and
 * photo registered in onViewCreated by switching on the view id. The sheet cards get their own
 * empty listeners instead.
 */
class RespondentDetailFragment : Fragment(), View.OnClickListener {
    /**
     * Host callback, set in onAttach only when the host context implements
     * OnRespondentDetailListener. It stays null otherwise, and because onClick calls it with a
     * safe call, the Previous button then does nothing.
     */
    private var onRespondentDetailListener: OnRespondentDetailListener? = null
    private val provinceList: ArrayList<String> = ArrayList()
    private val provinceDistrictMap: HashMap<String, ArrayList<String>> = HashMap()
    /**
     * Behaviors for the religion and occupation sheets. Like the four declared after
     * readAddressJson, they are lateinit and assigned in onViewCreated, so using one before the
     * view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var religionBottomSheet: BottomSheetBehavior<View>
    private lateinit var occupationBottomSheet: BottomSheetBehavior<View>
    /**
     * Request code passed with the camera chooser and compared in onActivityResult; results that
     * carry any other code go to the superclass instead.
     */
    private val rcCamera = 1234
    /**
     * Set when the camera is opened and read back in onActivityResult. The file name is kept in
     * the saved instance state, so a recreated instance rebuilds it.
     */
    private var imageFile: File? = null
    /**
     * Content URI for imageFile that the camera app writes into. It is rebuilt on every tap of the
     * photo and, unlike imageFileName, is not written to the saved state.
     */
    private var imageUri: Uri? = null
    /**
     * File name, not full path, of the latest capture, relative to getBaseDirectory.
     * onSaveInstanceState stores it, onCreate rebuilds imageFile from it, and onClick copies it
     * into the respondent record. It is null before any capture and after a cancelled one.
     */
    private var imageFileName: String? = null
    /**
     * The row the last press of "Go to questionnaire" inserted, and the id the questionnaire is
     * started with; 0 before the first press.
     */
    private var respondentId = 0
    /**
     * Province tree filled by readAddressJson. ProvinceAdapter is built over this same list, and
     * the province click reads titles from it by adapter position, so its order must stay as
     * parsed once the adapter is attached.
     */
    private var provinceDtoList: ArrayList<ProvinceDto> = ArrayList()

    /**
     * Runs before onCreate, so the listener is in place before the view exists; a host that does
     * not implement the interface is attached without complaint and simply gets no callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnRespondentDetailListener) {
            onRespondentDetailListener = context
        }
    }

    /**
     * Restores the capture's file name first, then parses the location asset. If the stored name
     * is null, because no photo was taken or the last capture was cancelled, the let block is
     * skipped and imageFile stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("imageFileName")?.let {
            imageFileName = it
            // Rebuilt with the same base directory getImageFile used, so the path points at the
            // file the camera wrote before recreation.
            imageFile = File(getBaseDirectory(requireContext()), it)
        }
        // Must finish before onViewCreated, which hands provinceDtoList to ProvinceAdapter.
        // Parsing is synchronous on the thread running onCreate, so the whole asset is parsed
        // before the view is created.
        readAddressJson()
    }

    /**
     * Only the capture's file name is written. imageUri is not kept, because the next capture
     * builds a fresh one.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imageFileName", imageFileName)
    }

    /**
     * Parses the bundled districts.json into ProvinceDto objects appended to provinceDtoList. The
     * asset is a JSON array of provinces, each holding a districts array, and each district holds
     * a municipalities array. Order is kept at every level. The asset is read in one call into a
     * buffer sized by available(). The org.json getters throw JSONException when a key is missing
     * or has the wrong type, so one malformed entry aborts onCreate rather than being skipped.
     */
    private fun readAddressJson() {
        val inputStream = context?.assets?.open("districts.json")
        val size = inputStream?.available() ?: 0
        val buffer = ByteArray(size)
        inputStream?.read(buffer)
        inputStream?.close()
        // Decoded as UTF-8 so that titles with non-ASCII characters keep their text.
        val jsonString = String(buffer, Charset.forName("UTF-8"))
        val jsonArrayResponse = JSONArray(jsonString)
        // Example: an entry with id 1, title "A" and one district (id 10, title "B") holding one
        // municipality (id 100, title "C") yields one ProvinceDto "A". Its districtList holds "B",
        // and that district's municipalityList holds "C".
        for (i in 0 until jsonArrayResponse.length()) {
            val provinceObject = jsonArrayResponse.getJSONObject(i)
            val provinceId = provinceObject.getInt("id")
            val provinceTitle = provinceObject.getString("title")
            val districtArray = provinceObject.getJSONArray("districts")
            val districtList = ArrayList<DistrictDto>()
            for (j in 0 until districtArray.length()) {
                val districtObject = districtArray.getJSONObject(j)
                val districtId = districtObject.getInt("id")
                val districtTitle = districtObject.getString("title")
                // The inner loop runs once per municipality. A district with an empty
                // municipalities array still gets a DistrictDto, just with an empty
                // municipalityList.
                val municipalityArray = districtObject.getJSONArray("municipalities")
                val municipalityList = ArrayList<MunicipalityDto>()
                for (k in 0 until municipalityArray.length()) {
                    val municipalityObject = municipalityArray.getJSONObject(k)
                    val municipalityId = municipalityObject.getInt("id")
                    val municipalityTitle = municipalityObject.getString("title")
                    val municipalityDto = MunicipalityDto()
                    municipalityDto.id = municipalityId
                    municipalityDto.title = municipalityTitle
                    municipalityList.add(municipalityDto)
                }
                val districtDto = DistrictDto()
                districtDto.id = districtId
                districtDto.title = districtTitle
                // Cleared before the copy so the DTO holds exactly the parsed municipalities,
                // whatever the list held when the DTO was built.
                districtDto.municipalityList.clear()
                districtDto.municipalityList.addAll(municipalityList)
                districtList.add(districtDto)
            }
            val provinceDto = ProvinceDto()
            provinceDto.id = provinceId
            provinceDto.title = provinceTitle
            // Same clear-then-copy step one level up, so each province's districtList matches the
            // asset's districts in order.
            provinceDto.districtList.clear()
            provinceDto.districtList.addAll(districtList)
            provinceDtoList.add(provinceDto)
        }
    }

    /**
     * Sheets for the location pickers and education. onViewCreated zeroes their peek height and
     * assigns them before any click can reach them.
     */
    private lateinit var provinceBottomSheet: BottomSheetBehavior<View>
    private lateinit var districtBottomSheet: BottomSheetBehavior<View>
    private lateinit var municipalityBottomSheet: BottomSheetBehavior<View>
    private lateinit var educationBottomSheet: BottomSheetBehavior<View>

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to container
     * itself. All wiring waits for onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_respondent_detail, container, false)
    }

    /**
     * Wires the form in a fixed order: sheet behaviors, then list layout managers, then adapters
     * with default texts, then click listeners. The list setters run here because they call
     * requireView(), which returns the root only once onCreateView has returned. Here view and
     * requireView() are the same root, so both lookups find the same widgets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        provinceBottomSheet =
            BottomSheetBehavior.from(view.findViewById<MaterialCardView>(R.id.mcvProvinceSheet))
        // A peek height of 0 hides a collapsed sheet completely, so each sheet shows only when
        // onClick expands it.
        provinceBottomSheet.peekHeight = 0
        districtBottomSheet =
            BottomSheetBehavior.from(view.findViewById<MaterialCardView>(R.id.mcvDistrict))
        districtBottomSheet.peekHeight = 0
        municipalityBottomSheet =
            BottomSheetBehavior.from(view.findViewById<MaterialCardView>(R.id.mcvMunicipality))
        municipalityBottomSheet.peekHeight = 0
        educationBottomSheet =
            BottomSheetBehavior.from(view.findViewById<MaterialCardView>(R.id.mcvEducation))
        educationBottomSheet.peekHeight = 0
        religionBottomSheet =
            BottomSheetBehavior.from(view.findViewById<MaterialCardView>(R.id.mcvReligion))
        religionBottomSheet.peekHeight = 0
        occupationBottomSheet =
            BottomSheetBehavior.from(view.findViewById<MaterialCardView>(R.id.mcvOccupation))
        occupationBottomSheet.peekHeight = 0
        // The three location lists get vertical layout managers here. The education, religion and
        // occupation setters below set their own.
        view.findViewById<RecyclerView>(R.id.rvProvince).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvDistrict).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvMunicipality).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        // Builds ProvinceAdapter over the list readAddressJson already filled. The district and
        // municipality adapters are attached later: the first on a province tap, the second on a
        // district tap.
        setProvinceList(view)
        // These three also fill their fields with the first list entry, so education, religion and
        // occupation are non-empty from the start and pass their checks in allFieldValid while
        // that text stays.
        setEducationList(view)
        setReligionList(view)
        setOccupationList(view)
        // Each of these goes to this fragment's onClick, where the six text fields open their
        // sheets, the two buttons save or go back, and the image view starts a capture.
        view.findViewById<TextInputEditText>(R.id.etProvince).setOnClickListener(this)
        view.findViewById<TextInputEditText>(R.id.etDistrict).setOnClickListener(this)
        view.findViewById<TextInputEditText>(R.id.etMunicipality).setOnClickListener(this)
        view.findViewById<TextInputEditText>(R.id.etEducation).setOnClickListener(this)
        view.findViewById<TextInputEditText>(R.id.etReligion).setOnClickListener(this)
        view.findViewById<TextInputEditText>(R.id.etOccupation).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.btnGoToQuestionnaire).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.btnPreviousPage).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivProfile).setOnClickListener(this)
        // An empty listener makes each sheet card clickable, so a tap landing on an open sheet's
        // card is consumed by it and does not reach the form beneath.
        view.findViewById<MaterialCardView>(R.id.mcvProvinceSheet).setOnClickListener {
            // do nothing
        }
        view.findViewById<MaterialCardView>(R.id.mcvDistrict).setOnClickListener {
            // do nothing
        }
        view.findViewById<MaterialCardView>(R.id.mcvMunicipality).setOnClickListener {
            // do nothing
        }
        view.findViewById<MaterialCardView>(R.id.mcvEducation).setOnClickListener {
            // do nothing
        }
        view.findViewById<MaterialCardView>(R.id.mcvReligion).setOnClickListener {
            // do nothing
        }
        view.findViewById<MaterialCardView>(R.id.mcvOccupation).setOnClickListener {
            // do nothing
        }
    }

    /**
     * Builds the fixed occupation choices, puts the first one in the field, and attaches a
     * StringAdapter whose click closes the sheet and copies the tapped entry into the field. The
     * click position indexes occupationList, the same list the adapter shows, so row and value
     * stay aligned. Example: tapping the row at position 4 writes "Communication/Media/Press".
     */
    private fun setOccupationList(view: View) {
        val occupationList: ArrayList<String> = ArrayList()
        occupationList.add("Agriculture/Fisher/Livestock")
        occupationList.add("Tourism Sector")
        occupationList.add("Hotel/Restaurant")
        occupationList.add("Aviation Sector")
        occupationList.add("Communication/Media/Press")
        occupationList.add("Students/Researchers")
        occupationList.add("Government/Public Job*")
        occupationList.add("Health Sector (Doctor/Nurses/Health Assistant/Pharmacy)")
        occupationList.add("Labour/Daily Wages")
        occupationList.add("Private (Industry and Commerce)")
        occupationList.add("Social Worker")
        occupationList.add("Unemployed")
        occupationList.add("Pensioner")
        occupationList.add("Others (Specify)....")
        // The default must match occupationList[0] exactly; then a first tap on that row finds no
        // change and leaves the field as it is.
        requireView().findViewById<TextInputEditText>(R.id.etOccupation)
            .setText("Agriculture/Fisher/Livestock")
        view.findViewById<RecyclerView>(R.id.rvOccupation).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        view.findViewById<RecyclerView>(R.id.rvOccupation).adapter =
            StringAdapter(occupationList).apply {
                onItemClickListener = object : OnItemClickListener {
                    override fun onItemClicked(position: Int) {
                        // Collapsing comes before the comparison, so the sheet closes even when
                        // the tapped entry is already in the field.
                        setCollapsed(occupationBottomSheet, true)

                        // update the field only when the selection changed
                        val selectedOccupation = occupationList[position]
                        if (selectedOccupation != view.findViewById<TextInputEditText>(R.id.etOccupation).text.toString()) {
                            requireView().findViewById<TextInputEditText>(R.id.etOccupation)
                                .setText(selectedOccupation)
                        }
                    }
                }
            }
    }

    /**
     * Same pattern as the occupation setter over six religion entries, with "Hindu" (index 0) as
     * the default. Example: the row at position 3 writes "Muslim".
     */
    private fun setReligionList(view: View) {
        val religionList: ArrayList<String> = ArrayList()
        religionList.add("Hindu")
        religionList.add("Buddhist")
        religionList.add("Christian")
        religionList.add("Muslim")
        religionList.add("Kirat")
        religionList.add("Others (Specify)....")
        requireView().findViewById<TextInputEditText>(R.id.etReligion)
            .setText("Hindu")
        view.findViewById<RecyclerView>(R.id.rvReligion).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        view.findViewById<RecyclerView>(R.id.rvReligion).adapter =
            StringAdapter(religionList).apply {
                onItemClickListener = object : OnItemClickListener {
                    override fun onItemClicked(position: Int) {
                        setCollapsed(religionBottomSheet, true)

                        // update the field only when the selection changed
                        val selectedReligion = religionList[position]
                        if (selectedReligion != view.findViewById<TextInputEditText>(R.id.etReligion).text.toString()) {
                            requireView().findViewById<TextInputEditText>(R.id.etReligion)
                                .setText(selectedReligion)
                        }
                    }
                }
            }
    }

    /**
     * Same pattern over eight education entries, with "Illiterate" (index 0) as the default.
     * Example: the row at position 5 writes "Graduate".
     */
    private fun setEducationList(view: View) {
        val educationList: ArrayList<String> = ArrayList()
        educationList.add("Illiterate")
        educationList.add("Can read and write")
        educationList.add("Primary")
        educationList.add("Below SLC/SEE")
        educationList.add("Up to +2")
        educationList.add("Graduate")
        educationList.add("Post Graduate")
        educationList.add("Others (Specify)....")
        requireView().findViewById<TextInputEditText>(R.id.etEducation)
            .setText("Illiterate")
        view.findViewById<RecyclerView>(R.id.rvEducation).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        view.findViewById<RecyclerView>(R.id.rvEducation).adapter = StringAdapter(educationList).apply {
            onItemClickListener = object : OnItemClickListener {
                override fun onItemClicked(position: Int) {
                    setCollapsed(educationBottomSheet, true)

                    // update the field only when the selection changed
                    val selectedEducation = educationList[position]
                    if (selectedEducation != view.findViewById<TextInputEditText>(R.id.etEducation).text.toString()) {
                        requireView().findViewById<TextInputEditText>(R.id.etEducation)
                            .setText(selectedEducation)
                    }
                }
            }
        }
    }

    /**
     * Attaches ProvinceAdapter over provinceDtoList. A tap on a province other than the one shown
     * writes its title, empties the district field and rebuilds the district sheet from that
     * province's districtList. A tap on the province already shown only closes the sheet, so the
     * chosen district and municipality stay as they are.
     */
    private fun setProvinceList(view: View) {
        view.findViewById<RecyclerView>(R.id.rvProvince).adapter = ProvinceAdapter(provinceDtoList).apply {
            onItemClickListener = object : OnItemClickListener {
                override fun onItemClicked(position: Int) {
                    setCollapsed(provinceBottomSheet, true)
                    // Holds the tapped province's title. The comparison is by text against the
                    // field, so two provinces sharing a title would count as no change.
                    val selectedPosition = provinceDtoList[position].title
                    if (selectedPosition != view.findViewById<TextInputEditText>(R.id.etProvince).text.toString()) {
                        view.findViewById<TextInputEditText>(R.id.etProvince).setText(selectedPosition)
                        // Emptying the district here makes onClick refuse the municipality sheet
                        // until a district of the new province is tapped, since that guard reads
                        // the district field.
                        view.findViewById<TextInputEditText>(R.id.etDistrict).setText("")
                        // The districts come from the adapter's item at the tapped position, and
                        // setDistrictList2 swaps in a new district adapter built over them.
                        setDistrictList2(
                            view,
                            (requireView().findViewById<RecyclerView>(R.id.rvProvince)?.adapter as ProvinceAdapter).getItem(
                                position
                            ).districtList
                        )
                    }
                }
            }
        }
    }

    /**
     * Replaces the district sheet's adapter with one over districtList, wired like the province
     * level one step down. A tap on a different district writes its title, empties the
     * municipality field and rebuilds the municipality sheet from that district's
     * municipalityList. An empty districtList returns without touching the sheet, so any adapter
     * attached earlier stays in place.
     */
    private fun setDistrictList2(view: View, districtList: ArrayList<DistrictDto>) {
        if (districtList.isNotEmpty()) {
            view.findViewById<RecyclerView>(R.id.rvDistrict).adapter =
                DistrictAdapter(districtList).apply {
                    onItemClickListener = object : OnItemClickListener {
                        override fun onItemClicked(position: Int) {
                            setCollapsed(districtBottomSheet, true)
                            // Read from the captured districtList, the list the adapter was built
                            // with, so the position maps to the tapped row.
                            val districtName = districtList[position].title
                            if (districtName != view.findViewById<TextInputEditText>(R.id.etDistrict).text.toString()) {
                                view.findViewById<TextInputEditText>(R.id.etDistrict)
                                    .setText(districtName)
                                // With the municipality emptied, allFieldValid reports "Please
                                // select Municipality" until a municipality of the new district is
                                // tapped.
                                view.findViewById<TextInputEditText>(R.id.etMunicipality).setText("")
                                setMunicipalityList2(
                                    view,
                                    (requireView().findViewById<RecyclerView>(R.id.rvDistrict)?.adapter as DistrictAdapter).getItem(
                                        position
                                    ).municipalityList
                                )
                            }
                        }
                    }
                }
        }
    }

    /**
     * Last level of the location pickers: replaces the municipality adapter, and on a tap closes
     * the sheet and writes the municipality title when it differs from the field. Nothing below it
     * is cleared. Like the district level, an empty list returns early and leaves any earlier
     * adapter attached.
     */
    private fun setMunicipalityList2(view: View, municipalityList: ArrayList<MunicipalityDto>) {
        if (municipalityList.isNotEmpty()) {
            view.findViewById<RecyclerView>(R.id.rvMunicipality).adapter =
                MunicipalityAdapter(municipalityList).apply {
                    onItemClickListener = object : OnItemClickListener {
                        override fun onItemClicked(position: Int) {
                            setCollapsed(municipalityBottomSheet, true)
                            val municipalityName = municipalityList[position].title
                            if (municipalityName != view.findViewById<TextInputEditText>(R.id.etMunicipality).text.toString()) {
                                view.findViewById<TextInputEditText>(R.id.etMunicipality)
                                    .setText(municipalityName)
                            }
                        }

                    }
                }
        }
    }

    private fun setDistrictList(view: View, province: String) {
        val p1DistrictList = ArrayList<String>()
        p1DistrictList.add("Bhojpur")
        p1DistrictList.add("Dhankuta")
        p1DistrictList.add("Ilam")
        p1DistrictList.add("Jhapa")
        p1DistrictList.add("Khotang")
        p1DistrictList.add("Morang")
        p1DistrictList.add("Okhaldhunga")
        p1DistrictList.add("Panchthar")
        p1DistrictList.add("Sankhuwasabha")
        p1DistrictList.add("Solukhumbu")
        p1DistrictList.add("Sunsari")
        p1DistrictList.add("Taplejung")
        p1DistrictList.add("Terhathum")
        p1DistrictList.add("Udayapur")
        p1DistrictList.sort()
        provinceDistrictMap["Province 1"] = p1DistrictList

        val p2DistrictList = ArrayList<String>()
        p2DistrictList.add("Saptari")
        p2DistrictList.add("Siraha")
        p2DistrictList.add("Dhanusa")
        p2DistrictList.add("Mahottari")
        p2DistrictList.add("Sarlahi")
        p2DistrictList.add("Bara")
        p2DistrictList.add("Parsa")
        p2DistrictList.add("Rautahat")
        p2DistrictList.sort()
        provinceDistrictMap["Province 2"] = p2DistrictList

        val p3DistrictList = ArrayList<String>()
        p3DistrictList.add("Sindhuli")
        p3DistrictList.add("Ramechhap")
        p3DistrictList.add("Dolakha")
        p3DistrictList.add("Bhaktapur")
        p3DistrictList.add("Dhading")
        p3DistrictList.add("Kathmandu")
        p3DistrictList.add("Kavrepalanchok")
        p3DistrictList.add("Lalitpur")
        p3DistrictList.add("Nuwakot")
        p3DistrictList.add("Rasuwa")
        p3DistrictList.add("Sindhupalchok")
        p3DistrictList.add("Chitwan")
        p3DistrictList.add("Makwanpur")
        p3DistrictList.sort()
        provinceDistrictMap["Province 3"] = p3DistrictList

        val p4DistrictList = ArrayList<String>()
        p4DistrictList.add("Baglung")
        p4DistrictList.add("Gorkha")
        p4DistrictList.add("Kaski")
        p4DistrictList.add("Lamjung")
        p4DistrictList.add("Manang")
        p4DistrictList.add("Mustang")
        p4DistrictList.add("Myagdi")
        p4DistrictList.add("Nawalpur")
        p4DistrictList.add("Parbat")
        p4DistrictList.add("Syangja")
        p4DistrictList.add("Tanahun")
        p4DistrictList.sort()
        provinceDistrictMap["Province 4"] = p4DistrictList

        val p5DistrictList = ArrayList<String>()
        p5DistrictList.add("Kapilvastu")
        p5DistrictList.add("Parasi")
        p5DistrictList.add("Rupandehi")
        p5DistrictList.add("Arghakhanchi")
        p5DistrictList.add("Gulmi")
        p5DistrictList.add("Palpa")
        p5DistrictList.add("Dang")
        p5DistrictList.add("Pyuthan")
        p5DistrictList.add("Rolpa")
        p5DistrictList.add("Eastern Rukum")
        p5DistrictList.add("Banke")
        p5DistrictList.add("Bardiya")
        p5DistrictList.sort()
        provinceDistrictMap["Province 5"] = p5DistrictList

        val p6DistrictList = ArrayList<String>()
        p6DistrictList.add("Western Rukum")
        p6DistrictList.add("Salyan")
        p6DistrictList.add("Dolpa")
        p6DistrictList.add("Humla")
        p6DistrictList.add("Jumla")
        p6DistrictList.add("Kalikot")
        p6DistrictList.add("Mugu")
        p6DistrictList.add("Surkhet")
        p6DistrictList.add("Dailekh")
        p6DistrictList.add("Jajarkot")
        p6DistrictList.sort()
        provinceDistrictMap["Province 6"] = p6DistrictList

        val p7DistrictList = ArrayList<String>()
        p7DistrictList.add("Kailali")
        p7DistrictList.add("Achham")
        p7DistrictList.add("Doti")
        p7DistrictList.add("Bajhang")
        p7DistrictList.add("Bajura")
        p7DistrictList.add("Kanchanpur")
        p7DistrictList.add("Dadeldhura")
        p7DistrictList.add("Baitadi")
        p7DistrictList.add("Darchula")
        p7DistrictList.sort()
        provinceDistrictMap["Province 7"] = p7DistrictList

        view.findViewById<RecyclerView>(R.id.rvDistrict).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        view.findViewById<RecyclerView>(R.id.rvDistrict).adapter =
            StringAdapter(provinceDistrictMap[province]!!).apply {
                onItemClickListener = object : OnItemClickListener {
                    override fun onItemClicked(position: Int) {
                        setCollapsed(districtBottomSheet, true)
                        val districtName = provinceDistrictMap[province]!![position]
                        if (view.findViewById<TextInputEditText>(R.id.etDistrict).text.toString() != districtName) {

                            view.findViewById<TextInputEditText>(R.id.etDistrict)
                                .setText(districtName)
                            view.findViewById<TextInputEditText>(R.id.etMunicipality).setText("")
                            setMunicipalityList(view, provinceDistrictMap[province]!![position])
                        }
                    }
                }
            }
    }

    private fun setMunicipalityList(view: View, district: String) {
        val districtToMunicipalityMap: HashMap<String, Array<String>> = HashMap()
        districtToMunicipalityMap["Bhojpur"] = arrayOf(
            "Bhojpur Municipalities",
            "Shadananda Municipalities",
            "Tyamkemaiyum Rural Municipalities",
            "Ramprasadrai Rural Municipalities",
            "Arun Rural Municipalities",
            "Pauwadungma Rural Municipalities",
            "Salpasilichho Rural Municipalities",
            "Aamchok  Rural Municipalities",
            "Hatuwagadhi Rural Municipalities"
        )
        districtToMunicipalityMap["Dhankuta"] = arrayOf(
            "Dhankuta Municipality Ward no.3 Dhankuta",
            "Chaubise Gaun Palika",
            "Chhatar Jorpati Gaun palika",
            "Mahalakshmi Municipality Dhankuta",
            "Dhankuta Municipality",
            "Pakhirabas Municipality",
            "Sagurigadi Rural Municipality",
            "Sahidbhumi Rural Municipality"
        )
        districtToMunicipalityMap["Ilam"] = arrayOf(
            "Illam Municipalities",
            "Deumai Municipalities",
            "Mai Municipalities",
            "Suryoday Municipalities",
            "Fakafokathum Rural Municipalities",
            "Chulachuli Rural Municipalities",
            "Maijogmai Rural Municipalities",
            "Mansebung Rural Municipalities",
            "Rong Rural Municipalities",
            "Sandakpur Rural Municipalities"
        )
        districtToMunicipalityMap["Jhapa"] = arrayOf(
            "Mechinagar Municipalities",
            "Damak Municipalities",
            "Kankai Municipalities",
            "Bhadrapur Municipalities",
            "Arjundhara Municipalities",
            "Shivasatakshi Municipalities",
            "Gauradaha Municipalities",
            "Birtamod Municipalities",
            "Kamal Rural Municipalities",
            "Gauriganj Rural Municipalities",
            "Bahradashi Rural Municipalities",
            "Jhapa Rural Municipalities",
            "Buddhashanti Rural Municipalities",
            "Haldibari Rural Municipalities",
            "Kachankawal Rural Municipalities"
        )
        districtToMunicipalityMap["Khotang"] = arrayOf(
            "Halesi-Tuchung Municipalities",
            "Rupakotmajhugadhi Municipalities",
            "Ainselukharka Rural Municipalities",
            "Lamidanda Rural Municipalities",
            "Jantedhunga Rural Municipalities",
            "Khotehang Rural Municipalities",
            "Kepilasgadhi Rural Municipalities",
            "Diprung Rural Municipalities",
            "Sakela Rural Municipalities",
            "Bahapokhari Rural Municipalities"
        )
        districtToMunicipalityMap["Morang"] = arrayOf(
            "Biratnagar SMPC",
            "Belbari Municipalities",
            "Letang Municipalities",
            "Pathari-Sanishchare Municipalities",
            "Rangeli Municipalities",
            "Ratuwamai Municipalities",
            "Sunbarsi Municipalities",
            "Urlabari Municipalities",
            "Sundarharaicha Municipalities",
            "Budhiganga Rural Municipalities",
            "Dhanpalthan Rural Municipalities",
            "Gramthan Rural Municipalities",
            "Jahada Rural Municipalities",
            "Kanepokhari Rural Municipalities",
            "Katahari Rural Municipalities",
            "Kerabari Rural Municipalities",
            "Miklajung Rural Municipalities"
        )
        districtToMunicipalityMap["Okhaldunga"] = arrayOf(
            "Pakhribas Municipalities",
            "Dhankuta Municipalities",
            "Mahalaxmi Municipalities",
            "Sanghurigadhi Rural Municipalities",
            "Khalsa chhintang Sahidbhumi Rural Municipalities",
            "Chhathar Jorpati Rural Municipalities",
            "Chaubise Rural Municipalities",
            "Sidhhicharan Municipalities",
            "Khijidemba Rural Municipalities",
            "Champadevi Rural Municipalities",
            "Chisankhugadhi Rural Municipalities",
            "Manebhanjang Rural Municipalities",
            "Molung Rural Municipalities",
            "Likhu Rural Municipalities",
            "Sunkoshi Rural Municipalities"
        )
        districtToMunicipalityMap["Panchthar"] = arrayOf(
            "Phidim Municipalities",
            "Phalelung Rural Municipalities",
            "Phalgunanda Rural Municipalities",
            "Hilihang Rural Municipalities",
            "Kummayak Rural Municipalities",
            "Miklajung Rural Municipalities",
            "Tumwewa Rural Municipalities",
            "Yangwarak Rural Municipalities"
        )
        districtToMunicipalityMap["Sankhuwasabha"] = arrayOf(
            "Chainpur Municipalities",
            "Dharmadebi Municipalities",
            "Khadwari Municipalities",
            "Madi Municipalities",
            "Panchkhapan Municipalities",
            "Bhotkhola Rural Municipalities",
            "Chichila Rural Municipalities",
            "Makalu Rural Municipalities",
            "Sabhapokhari Rural Municipalities",
            "Silichong Rural Municipalities"
        )
        districtToMunicipalityMap["Solokhumbu"] = arrayOf(
            "Solududhkunda Municipalities",
            "Dudhkoshi Rural Municipalities",
            "Khumbu Pasanglhamu Rural Municipalities",
            "Dudhkaushika Rural Municipalities",
            "Nechasalyan Rural Municipalities",
            "Mahakulung Rural Municipalities",
            "Likhu Pike Rural Municipalities",
            "Sotang Rural Municipalities"
        )
        districtToMunicipalityMap["Sunsari"] = arrayOf(
            "Itahari SMPC",
            "Dharan SMPC",
            "Inaruwa Municipalities",
            "Duhabi Municipalities",
            "Ramdhuni Municipalities",
            "Baraha Municipalities",
            "Dewangunj Rural Municipalities",
            "Koshi Rural Municipalities",
            "Gadhi Rural Municipalities",
            "Barju Rural Municipalities",
            "Bhokraha Rural Municipalities",
            "Harinagara Rural Municipalities"
        )
        districtToMunicipalityMap["Taplejung"] = arrayOf(
            "Phungling Municipalities",
            "Aathrai Tribeni Rural Municipalities",
            "Sidingwa Rural Municipalities",
            "Phaktanglung Rural Municipalities",
            "Mikwakhola Rural Municipalities",
            "Meringden Rural Municipalities",
            "Maiwakhola Rural Municipalities",
            "Yangwarak Rural Municipalities",
            "Sirijangha Rural Municipalities"
        )
        districtToMunicipalityMap["Terathum"] = arrayOf(
            "Myanglung Municipalities",
            "Lalignuras Municipalities",
            "Athhrai Rural Municipalities",
            "Chhathar Rural Municipalities",
            "Fedap Rural Municipalities",
            "Menchyayem Rural Municipalities"
        )
        districtToMunicipalityMap["Udayapur"] = arrayOf(
            "Katari Municipalities",
            "Chaudandigadhi Municipalities",
            "Triyuga Municipalities",
            "Belaka Municipalities",
            "Udaypurgadhi Rural Municipalities",
            "Tapli Rural Municipalities",
            "Rautamai Rural Municipalities",
            "Sunkoshi Rural Municipalities"
        )
        districtToMunicipalityMap["Saptari"] = arrayOf(
            "Rajbiraj Municipalities",
            "Kanchanpur Municipalities",
            "Dakneshwori Municipalities",
            "Bodebarsayen Municipalities",
            "Khadak Municipalities",
            "Shambhunath Municipalities",
            "Suranga Municipalities",
            "Hanumannagar Kankalini Municipalities",
            "Krishnasabaran Rural Municipalities",
            "Chhinnamasta Rural Municipalities",
            "Mahadewa Rural Municipalities",
            "Saptakoshi Rural Municipalities",
            "Tirahut Rural Municipalities",
            "Tilathi Koiladi Rural Municipalities",
            "Rupani Rural Municipalities",
            "Belahi Chapena Rural Municipalities",
            "Bishnupur Rural Municipalities",
            "Balan Bihul Rural Municipalities"
        )
        districtToMunicipalityMap["Siraha"] = arrayOf(
            "Lahan Municipalities",
            "Dhangadhimai Municipalities",
            "Siraha Municipalities",
            "Golbazar Municipalities",
            "Mirchaiya Municipalities",
            "Kalyanpur Municipalities",
            "Bhagawanpur Rural Municipalities",
            "Aurahi Rural Municipalities",
            "Bishnupur Rural Municipalities",
            "Sukhipur Rural Municipalities",
            "Karjanha Rural Municipalities",
            "Bariyarpatti Rural Municipalities",
            "Laxmipur Patari Rural Municipalities",
            "Naraha Rural Municipalities",
            "Sakhuwanankarkatti",
            "Arnama Rural Municipalities",
            "Nawarajpur Rural Municipalities"
        )
        districtToMunicipalityMap["Bara"] = arrayOf(
            "Kalaiya SMPC",
            "Jitpur Simara SMPC",
            "Kolahawi Municipalities",
            "Nijgadh Municipalities",
            "Mahagadhimai Municipalities",
            "Simraungadh Municipalities",
            "Kotwal Rural Municipalities",
            "Karaiyamai Rural Municipalities",
            "Devtal Rural Municipalities",
            "Pacharauta  Municipalities",
            "Parawanipur Rural Municipalities",
            "Parsauni Rural Municipalities",
            "Feta Rural Municipalities",
            "Baragadhi Rural Municipalities",
            "Subarna Rural Municipalities",
            "Bishrampur Gaupalika"
        )
        districtToMunicipalityMap["Dhanusha"] = arrayOf(
            "Janakpur SMPC",
            "Chhireshwornath Municipalities",
            "Ganeshman Charnath Municipalities",
            "Dhanushadham Municipalities",
            "Nagarayen Municipalities",
            "Bideha Municipalities",
            "Mithila Municipalities",
            "Sahidnagar Municipalities",
            "Sabaila Municipalities",
            "Kamalasiddhidatri Rural Municipalities",
            "Janaknandani Rural Municipalities",
            "Bateshwor Rural Municipalities",
            "Mithila Bihari Rural Municipalities",
            "Mukhiyapatti Municipalitiesusaharmiya Rural Munici",
            "Laxminiya Rural Municipalities",
            "Hansapur Municipalities",
            "Aurahi Rural Municipalities",
            "Dhanauji"
        )
        districtToMunicipalityMap["Mahottari"] = arrayOf(
            "Hetauda SMPC",
            "Thaha Municipalities",
            "Indrasarobar Rural Municipalities",
            "Kailash Rural Municipalities",
            "Bakaiya Rural Municipalities",
            "Bagmati Rural Municipalities",
            "Bhimfedi Rural Municipalities",
            "Makawanpurgadhi Rural Municipalities",
            "Manahari Rural Municipalities",
            "Raksirang Rural Municipalities"
        )
        districtToMunicipalityMap["Parsa"] = arrayOf(
            "Birgunj MPC",
            "Pokhariya Municipalities",
            "Thori Rural Municipalities",
            "Jagarnathpur Rural Municipalities",
            "Dhobini Rural Municipalities",
            "Chhipaharmai Rural Municipalities",
            "Pakaha Mainpur Rural Municipalities",
            "Bindabasini Rural Municipalities",
            "Bahudarmai Rural Municipalities",
            "Jirabhawani Rural Municipalities",
            "Parsagadhi Rural Municipalities ",
            "Sakhuwa Prasauni Rural Municipalities",
            "Paterwa Sugauli Rural Municipalities",
            "Kalikamai Rural Municipality"
        )
        districtToMunicipalityMap["Rautahat"] = arrayOf(
            "Chandrapur Municipalities",
            "Garuda Municipalities",
            "Gaur Municipalities",
            "Baudhimai Rural Municipalities",
            "Brindaban Rural Municipalities",
            "Debahi Gonahi Rural Municipalities",
            "Durga Bhagawati Rural Municipalities",
            "Gadhimai Rural Municipalities",
            "Gujara Rural Municipalities",
            "Katahariya Rural Municipalities",
            "Madhavnarayan Rural Municipalities",
            "Maulapur Rural Municipalities",
            "Fatuwabi Jaypur Rural Municipalities",
            "Ishanath Rural Municipalities",
            "Paroha Rural Municipalities",
            "Rajpur Rural Municipalities",
            "Yamuna Mai Rural Municipality",
            "Rajdevi Municipality"
        )
        districtToMunicipalityMap["Sarlahi"] = arrayOf(
            "Ishworpur Municipalities",
            "Malangawa Municipalities",
            "Lalbandi Municipalities",
            "Haripur Municipalities",
            "Haripurwa Municipalities",
            "Hariwan Municipalities",
            "Barahathawa Municipalities",
            "Balara Municipalities",
            "Godaita Municipalities",
            "Bagmati Municipalities",
            "Kabilasi Rural Municipalities",
            "Chakarghatta Rural Municipalities",
            "Chandranagar Rural Municipalities",
            "Dhanakaul Rural Municipalities",
            "Bramhapuri Rural Municipalities",
            "Ramnagar Rural Municipalities",
            "Bishnu Rural Municipalities",
            "Kaudena ga.pa",
            "Basbariya ga.pa",
            "Parsa Ga.pa"
        )
        districtToMunicipalityMap["Bhaktapur"] = arrayOf(
            "Changunarayan Municipalities",
            "Bhaktapur Municipalities",
            "Madhyapur Thimi Municipalities",
            "Suryabinayak Municipalities"
        )
        districtToMunicipalityMap["Chitwan"] = arrayOf(
            "Bharatpur MunicipalitiesPC",
            "Kalika Municipalities",
            "Khairahani Municipalities",
            "Madi Municipalities",
            "Ratnanagar Municipalities",
            "Rapti Municipalities",
            "Ekshakama Rural Municipalities"
        )
        districtToMunicipalityMap["Dhading"] = arrayOf(
            "Dhunibeshi Municipalities",
            "Nilkantha Municipalities",
            "Khaniyabas Rural Municipalities",
            "Gajuri Rural Municipalities",
            "Galchhi Rural Municipalities",
            "GangaJamuna Rural Municipalities",
            "Jwalamukhi Rural Municipalities",
            "Thake Rural Municipalities",
            "Netrabati Rural Municipalities",
            "Benighat Rorang Rural Municipalities",
            "Rubi Vyali Rural Municipalities",
            "Siddhalek Rural Municipalities",
            "Tripurasundari Rural Municipalities"
        )
        districtToMunicipalityMap["Dolakha"] = arrayOf(
            "Jiri Municipalities",
            "Veemedhar Municipalities",
            "Kalinchwok Rural Municipalities",
            "Gaurishankar Rural Municipalities",
            "Tamakoshi Rural Municipalities",
            "Melung Rural Municipalities",
            "Wigu Rural Municipalities",
            "Waiteshor Rural Municipalities",
            "Shailung Rural Municipalities"
        )
        districtToMunicipalityMap["Kathmandu"] = arrayOf(
            "Kathmandu MunicipalitiesPC",
            "Kageshwori Municipalitiesanohara Municipalities",
            "Kirtipur Municipalities",
            "Gokarneshwor Municipalities",
            "Chandragiri Municipalities",
            "Tokha Municipalities",
            "Tarakeshwor Municipalities",
            "Dakshinkali Municipalities",
            "Nagarjun Municipalities",
            "Budhanilkanth Municipalities",
            "Shankharapur Municipalities"
        )
        districtToMunicipalityMap["kavrepalanchok"] = arrayOf(
            "Dhulikhel Municipalities",
            "Banepa Municipalities",
            "Panauti Municipalities",
            "Panchkhal Municipalities",
            "Namobuddha Municipalities",
            "Khanikhola Rural Municipalities",
            "Chaunrideurali Rural Municipalities",
            "Temal Rural Municipalities",
            "Bethanchowk Rural Municipalities",
            "Bhumlu Rural Municipalities",
            "Mandandeupur Municipalities",
            "Mahabharat Rural Municipalities",
            "Roshi Rural Municipalities"
        )
        districtToMunicipalityMap["Lalitpur"] = arrayOf(
            "Lalitpur MunicipalitiesPC",
            "Godabari Municipalities",
            "Mahalaxmi Municipalities",
            "Konjyosom Rural Municipalities",
            "Bagmati Rural Municipalities",
            "Mahankal Rural Municipalities"
        )
        districtToMunicipalityMap["Makwanpur"] = arrayOf(
            "Jaleshwor Municipalities",
            "Bardibas Municipalities",
            "Gaushala Municipalities",
            "Ekdara Rural Municipalities",
            "Sonama Rural Municipalities",
            "Samsi Rural Municipalities",
            "Loharpatti Rural Municipalities",
            "Ramgopalpur Rural Municipalities",
            "Mahottari Rural Municipalities",
            "Manara Rural Municipalities",
            "Matihani Rural Municipalities",
            "Bhangaha Rural Municipalities",
            "Balawa Rural Municipalities",
            "Pipara Rural Municipalities",
            "Aurahi Rural Municipalities"
        )
        districtToMunicipalityMap["Nuwakot"] = arrayOf(
            "Bidur Municipalities",
            "Belkotgadhi Municipalities",
            "Kakani Rural Municipalities",
            "Kispang Rural Municipalities",
            "Taadi Rural Municipalities",
            "Taarakedhar Rural Municipalities",
            "Dupchedhar Rural Municipalities",
            "Panchakanya Rural Municipalities",
            "Likhu Rural Municipalities",
            "Meghang Rural Municipalities",
            "Shibapuri Rural Municipalities",
            "Suryagadhi Rural Municipalities"
        )
        districtToMunicipalityMap["Ramechhap"] = arrayOf(
            "Manthali Municipalities",
            "Ramechhap Municipalities",
            "Umakunda Rural Municipalities",
            "Khandadevi Rural Municipalities",
            "Gokulganga Rural Municipalities",
            "Doramba Rural Municipalities",
            "Likhu Rural Municipalities",
            "Sunapati Rural Municipalities"
        )
        districtToMunicipalityMap["Rasuwa"] = arrayOf(
            "Uttargaya Rural Municipalities",
            "Kalika Rural Municipalities",
            "Gosaikunda Rural Municipalities",
            "Naukunda Rural Municipalities",
            "Parbatikunda Rural Municipalities"
        )
        districtToMunicipalityMap["Sindhuli"] = arrayOf(
            "Kamalamai Municipalities",
            "Dudhauli Municipalities",
            "Golanjor Rural Municipalities",
            "Ghyanglek Rural Municipalities",
            "Tinpatan Rural Municipalities",
            "Fikkal Rural Municipalities",
            "Marin Rural Municipalities",
            "Sunkoshi Rural Municipalities",
            "Hariharpurgadhi Rural Municipalities"
        )
        districtToMunicipalityMap["Sindhupalchok"] = arrayOf(
            "Chautara Sangachokgadhi Municipalities",
            "Barhabise Municipalities",
            "Melamchi Municipalities",
            "Indrabati Rural Municipalities",
            "Jugal Rural Municipalities ",
            "Panchpokhari Thangpal Rural Municipalities",
            "Balephi Rural Municipalities",
            "Bhotekoshi Rural Municipalities",
            "Lisankhu Paakhar Rural Municipalities",
            "Sunkoshi Rural Municipalities",
            "Helambu Rural Municipalities",
            "Tripurasundari Rural Municipalities"
        )
        districtToMunicipalityMap["Arghakhanchi"] = arrayOf(
            "Sandhikharka Municipalities",
            "Sitaganga Municipalities",
            "Vumikasthan Municipalities",
            "Chhatradeb Rural Municipalities",
            "Paadeni Rural Municipalities",
            "Malarani Rural Municipalities",
            "Chhatradev Rural Municipality"
        )
        districtToMunicipalityMap["Gulmi"] = arrayOf(
            "Musikot Municipalities",
            "Resunga Municipalities",
            "Isma Rural Municipalities",
            "Kaligandaki Rural Municipalities",
            "Gulmidarbar Rural Municipalities",
            "Satyabati Rural Municipalities",
            "Chndrakot Rural Municipalities",
            "Ruru Rural Municipalities",
            "Chhatrakot Rural Municipalities",
            "Dhurkot Rural Municipalities",
            "Madane Rural Municipalities",
            "Malika  Rural Municipalities"
        )
        districtToMunicipalityMap["Kapilbastu"] = arrayOf(
            "Kapilbastu Municipalities",
            "Buddhavumi Municipalities",
            "Shivraj Municipalities",
            "Maharajganj Municipalities",
            "Krishnanagar Municipalities",
            "Baadganga Municipalities",
            "Maayadebi Rural Municipalities",
            "Yashodhara Rural Municipalities",
            "Suddhodhan Rural Municipalities",
            "Bijayanagar Rural Municipalities"
        )
        districtToMunicipalityMap["Palpa"] = arrayOf(
            "Rampur Municipalities",
            "Tansen Municipalities",
            "Nisdi Rural Municipalities",
            "Purbakhola Rural Municipalities",
            "Ramva Rural Municipalities",
            "Mathagadhi Rural Municipalities",
            "Tinau Rural Municipalities",
            "Bagnaskali Rural Municipalities",
            "Ribdikot Rural Municipalities",
            "Rainadebi Chhahara Rural Municipalities"
        )
        districtToMunicipalityMap["Rupandehi"] = arrayOf(
            "Butwal SMMP",
            "Devdaha Municipalities",
            "Lumbini Sanskritik Municipalities",
            "Sainamaina Municipalities",
            "Siddharthanagar Municipalities",
            "Tilottama Municipalities",
            "Gaidahawa Rural Municipalities",
            "Kanchan Rural Municipalities",
            "Kotahimaai Rural Municipalities",
            "Marchawari Rural Municipalities",
            "Mayadebi Rural Municipalities",
            "Omsatiya Rural Municipalities",
            "Rohini Rural Municipalities",
            "Sammarimai Rural Municipalities",
            "Siyari Rural Municipalities",
            "Suddhodhan Rural Municipalities"
        )
        districtToMunicipalityMap["Banke"] = arrayOf(
            "Aanbukhaireni Rural Municipalities, Aanbukhaireni",
            "Bhimad Rural Municipalities, Bhimad",
            "Bandipur Rural Municipalities, Bandipur",
            "Suklagandaki Nagar palika, Sulkagandaki",
            "Myagde rural municipalities, Myagde",
            "Rishing Rural Municipalities, Rishing",
            "Ghiring Rural Municipalities, Ghiring",
            "Devghat Rural Municipalities, Devghat",
            "Bhanu Nagar palika, Bhanu",
            "Vyas Nagar palika, Vyas"
        )
        districtToMunicipalityMap["Bardiya"] = arrayOf(
            "Nepalgunj SMM",
            "Kohalpur Municipalities",
            "Narainapur Rural Municipalities",
            "Raptisonari Rural Municipalities",
            "Baijanath Rural Municipalities",
            "Khajura Rural Municipalities",
            "Duduwa Rural Municipalities",
            "Janaki Rural Municipalities"
        )
        districtToMunicipalityMap["Dang"] = arrayOf(
            "Gulariya Municipalities",
            "Madhuwan Municipalities",
            "Rajapur Municipalities ",
            "Thakurbaba Municipalities",
            "Bansgadhi Municipalities",
            "Barbardiya Municipalities",
            "Badhaiyatal Rural Municipalities",
            "Geruwa Rural Municipalities"
        )
        districtToMunicipalityMap["Pyuthan"] = arrayOf(
            "Pyuthan Municipalities",
            "Sworgadwari Municipalities",
            "Gaumukhi Rural Municipalities",
            "Mandwi Rural Municipalities",
            "Sarumarani Rural Municipalities",
            "Mallarani Rural Municipalities",
            "Naubahini Rural Municipalities",
            "Jhimruk Rural Municipalities",
            "Airabati Rural Municipalities"
        )
        districtToMunicipalityMap["Rolpa"] = arrayOf(
            "Rolpa Municipalities",
            "Tribeni Rural Municipalities",
            "Paribartan Rural Municipalities",
            "Maadi Rural Municipalities",
            "Runtigadhi Rural Municipalities",
            "Lungri Rural Municipalities",
            "Sukidaha Rural Municipalities",
            "Sunchhahari Rural Municipalities",
            "Sunil smriti Rural Municipalities",
            "Thawang Rural Municipalities"
        )
        districtToMunicipalityMap["Rukum East"] = arrayOf(
            "Musikot Municipalities",
            "Chaurjahari Municipalities",
            "Aathbiskot Municipalities",
            "Putha Uttarganga Rural Municipalities",
            "Vume Rural Municipalities",
            "Sisne Rural Municipalities",
            "Banfikot Rural Municipalities",
            "Tribeni Rural Municipalities",
            "Saniveri Rural Municipalities",
            "Jhingha"
        )
        districtToMunicipalityMap["Baglung"] = arrayOf(
            "Baglung Municipality",
            "Galkot Municipalities",
            "Jaimini Municipalities",
            "Dhorpatan Municipalities",
            "Bareng Rural Municipalities",
            "Kathekhola Rural Municipalities",
            "Tamankhola Rural Municipalities",
            "Tarakhola Rural Municipalities",
            "Nisikhola Rural Municipalities",
            "Badigad  Rural Municipalities"
        )
        districtToMunicipalityMap["Gorkha"] = arrayOf(
            "Gorkha Municipalities",
            "Palungtar Municipalities",
            "Sulikot Rural Municipalities",
            "Siranchok Rural Municipalities",
            "Ajirkot Rural Municipalities",
            "Aarughat Rural Municipalities",
            "Gandaki Rural Municipalities",
            "Chumnubri Rural Municipalities",
            "Dharche Rural Municipalities",
            "Vimsen Rural Municipalities",
            "Shahid Lakhan Rural Municipalities"
        )
        districtToMunicipalityMap["Kaski"] = arrayOf(
            "Pokhara Lekhanath Metropolitan City",
            "Annapurna Rural Municipality",
            "Machhapuchchhre Rural Municipality",
            "Madi Rural Municipality",
            "Rupa Rural Municipality"
        )
        districtToMunicipalityMap["Lamjung"] = arrayOf(
            "BeshiShahar Municipalities",
            "Madhyanepal Municipalities",
            "Rainas Municipalities",
            "Sundarbazar Municipalities",
            "Kbholasothar Rural Municipalities",
            "Dudhpokhari Rural Municipalities",
            "Dordi Rural Municipalities",
            "Marsyandi Rural Municipalities"
        )
        districtToMunicipalityMap["Manang"] = arrayOf(
            "Chame Rural Municipalities",
            "Narfu Rural Municipalities",
            "Nasong Rural Municipalities",
            "Nesyang Rural Municipalities"
        )
        districtToMunicipalityMap["Mustang"] = arrayOf(
            "Gharapjhong Rural Municipalities",
            "Thasang Rural Municipalities",
            "Dalome Rural Municipalities",
            "Lomanthang Rural Municipalities ",
            "Bahragaun Municipalitiesuktikshetra Rural Municipa"
        )
        districtToMunicipalityMap["Myagdi"] = arrayOf(
            "Beni Municipalities",
            "Annapurna Rural Municipalities",
            "Dhablagiri Rural Municipalities",
            "Mangala Rural Municipalities",
            "Malika  Rural Municipalities",
            "Raghuganga Rural Municipalities",
            "lokdeep secondary boarding school"
        )
        districtToMunicipalityMap["Nawalparasi East"] = arrayOf(
            "Kawasoti Municipalities",
            "Gaidakot Municipalities",
            "Debachuli Municipalities",
            "Bardaghat Municipalities",
            "Madhyabindu Municipalities",
            "Ramgram Municipalities",
            "Sunawal Municipalities",
            "Tribenisusta Rural Municipalities",
            "Palheenandan Rural Municipalities",
            "Pratappur Rural Municipalities",
            "Bungdikali Rural Municipalities",
            "Bulingtar Rural Municipalities",
            "Binayee Rural Municipalities",
            "Sarawal Rural Municipalities",
            "Hupsekot Rural Municipalities"
        )
        districtToMunicipalityMap["Parbat"] = arrayOf(
            "Kushma Municipalities",
            "Falebas Municipalities",
            "Jaljala Rural Municipalities",
            "Paiyun Rural Municipalities",
            "Mahashila Rural Municipalities",
            "Modi Rural Municipalities",
            "Bihadi Rural Municipalities"
        )
        districtToMunicipalityMap["Tanahu"] = arrayOf(
            "Galyang Municipalities",
            "Chapakot Municipalities",
            "Putalibazar Municipalities",
            "Veerkot Municipalities",
            "Waling Municipalities",
            "Arjunchaupari Rural Municipalities",
            "Aandhikhola Rural Municipalities",
            "Kaligandaki Rural Municipalities",
            "Phedikhola Rural Municipalities",
            "Biruwa Rural Municipalities",
            "Harinas Rural Municipalities"
        )
        districtToMunicipalityMap["Syangja"] = arrayOf(
            "Veri Municipalities",
            "Chhedagaad Municipalities",
            "Tribeni Municipalities",
            "Kuse Rural Municipalities",
            "Junichande Rural Municipalities",
            "Baarekot Rural Municipalities",
            "Shibalaya Rural Municipalities"
        )
        districtToMunicipalityMap["Dailekh"] = arrayOf(
            "Narayan Municipalities",
            "Dullu Municipalities",
            "Chamunda Bindrasaini  Municipalities",
            "Aathbis Municipalities",
            "Bhagwatimai Rural Municipalities",
            "Gurans Rural Municipalities",
            "Dhungedhar Rural Municipalities",
            "Naumule Rural Municipalities",
            "Mahabu Rural Municipalities",
            "Bhairawi Rural Municipalities",
            "Thatikandh Rural Municipalities"
        )
        districtToMunicipalityMap["Dolpa"] = arrayOf(
            "Tulsipur SMM",
            "Ghorahi SMM",
            "Lamahi Municipalities",
            "Banglachuli Rural Municipalities",
            "Dangisharan Rural Municipalities",
            "Gadhawa Rural Municipalities",
            "Rajpur Rural Municipalities",
            "Rapti Rural Municipalities",
            "Shantinagar Rural Municipalities",
            "Babai Rural Municipalities",
            "Chandannath Municipalities",
            "Kanakasundari Rural Municipalities",
            "Sinja Rural Municipalities",
            "Hima Rural Municipalities",
            "Tila Rural Municipalities",
            "Guthichaur Rural Municipalities",
            "Tatopani Rural Municipalities",
            "Patarasi Rural Municipalities"
        )
        districtToMunicipalityMap["Humla"] = arrayOf(
            "Thuliveri Municipalities",
            "Tripurasundari Municipalities",
            "Dolpobuddha Rural Municipalities",
            "Se-Foksundo Rural Municipalities",
            "Jagadulla Rural Municipalities",
            "Mudkechula Rural Municipalities",
            "Kaike Rural Municipalities",
            "Chharka Tangsong Rural Municipalities"
        )
        districtToMunicipalityMap["Jajarkot"] = arrayOf(
            "Simakot Rural Municipalities",
            "Namkha Rural Municipalities",
            "Kharpunath Rural Municipalities",
            "Sarkegad Rural Municipalities",
            "Chankheli Rural Municipalities",
            "Adanchuli Rural Municipalities ",
            "Tanjakot Rural Municipalities "
        )
        districtToMunicipalityMap["Jumla"] = arrayOf(
            "Hima Gaupalika ,Jumla",
            "kanakasundari gaupalika",
            "Ghuthichaur gaupalika",
            "Chandannath Municipality",
            "Sinja Rural Municipality",
            "Tila Rural Municipality",
            "Tatopani Rural Municipality",
            "Patarasi Rural Municipality"
        )
        districtToMunicipalityMap["Kalikot"] = arrayOf(
            "Khandachakra Municipalities",
            "Raskot Municipalities",
            "Tilagufa Municipalities",
            "Pachaljharana Rural Municipalities",
            "Sannitribeni Rural Municipalities",
            "Naraharinath Rural Municipalities",
            "Kalika Rural Municipalities",
            "Mahawai Rural Municipalities",
            "Palata Rural Municipalities "
        )
        districtToMunicipalityMap["Mugu"] = arrayOf(
            "Chhayanath Rara Municipalities",
            "Mugu Municipalitiesakarma Rong Rural Municipalitie",
            "Soru Rural Municipalities",
            "Khatyad Rural Municipalities"
        )
        districtToMunicipalityMap["Salyan"] = arrayOf(
            "Sharada Municipalities",
            "Bagchaur Municipalities",
            "Bangada Kupende Municipalities",
            "Kalimati Rural Municipalities",
            "Tribeni Rural Municipalities",
            "Kapurkot Rural Municipalities",
            "Chhatreshwori Rural Municipalities",
            "Dhorchaur Rural Municipalities",
            "Kumakhamalika Rural Municipalities",
            "Darma Rural Municipalities"
        )
        districtToMunicipalityMap["Surkhet"] = arrayOf(
            "Birendranagar Municipalities",
            "Bheriganga Municipalities",
            "Gurvakot Municipalities",
            "Panchapuri Municipalities",
            "Lekbeshi Municipalities",
            "Chaukune Rural Municipalities",
            "Baraahatal Rural Municipalities",
            "Chingada Rural Municipalities",
            "Simta Rural Municipalities"
        )
        districtToMunicipalityMap["Achham"] = arrayOf(
            "Mangalsen Municipalities",
            "Kamalbazar Municipalities",
            "Saanphebagar Municipalities",
            "Panchadebal Binayak  Municipalities",
            "Chaurpati Rural Municipalities",
            "Mallekh Rural Municipalities",
            "Bannigadhi Jayagadh Rural Municipalities",
            "Ramaroshan Rural Municipalities",
            "Dhakari Rural Municipalities",
            "Turmakhaanda Rural Municipalities"
        )
        districtToMunicipalityMap["Baitadi"] = arrayOf(
            "Dasharathchand Municipalities",
            "Patan Municipalities",
            "Melauli Municipalities",
            "Puchaudi Municipalities",
            "Surnaya Rural Municipalities",
            "Sigas Rural Municipalities",
            "Shibanath Rural Municipalities",
            "Panchedhar Rural Municipalities",
            "Dogadaakedar Rural Municipalities",
            "Dilasaini Rural Municipalities"
        )
        districtToMunicipalityMap["Bajhang"] = arrayOf(
            "Jayaprithibi Municipalities",
            "Bungal Municipalities",
            "Talkot Rural Municipalities",
            "Mashtaa Rural Municipalities",
            "Khaptadchhanna Rural Municipalities",
            "Thalaraa  Rural Municipalities",
            "Witthadchir Rural Municipalities",
            "Surma Rural Municipalities",
            "chhabisapaathiveraa Rural Municipalities",
            "Durgathali Rural Municipalities",
            "Kedaarsyu Rural Municipalities",
            "Kandaa Rural Municipalities"
        )
        districtToMunicipalityMap["Bajura"] = arrayOf(
            "Badimalika Municipalities",
            "Tribeni Municipalities",
            "Budhiganga Municipalities",
            "Budhinanda Municipalities",
            "Gaumul Rural Municipalities",
            "Pandab Gupha Rural Municipalities",
            "Swamikartik Rural Municipalities",
            "Chhededaha Rural Municipalities",
            "Himali Rural Municipalities"
        )
        districtToMunicipalityMap["Dadeldhura"] = arrayOf(
            "Amargadhi Municipalities",
            "Parshuram Municipalities",
            "Aalital Rural Municipalities",
            "Bhagedhar Rural Municipalities",
            "Nawadurga Rural Municipalities",
            "Ajayameru Rural Municipalities",
            "Ganyapdhuraa Rural Municipalities"
        )
        districtToMunicipalityMap["Darchula"] = arrayOf(
            "Mahakali Municipalities",
            "Shailyashikhar Municipalities",
            "Malikarjun Rural Municipalities",
            "Apihimal Rural Municipalities",
            "Dunhu Rural Municipalities",
            "Naugad Rural Municipalities",
            "Marma Rural Municipalities",
            "Lekam Rural Municipalities",
            "Byans Rural Municipalities",
            "Dhap S H K"
        )
        districtToMunicipalityMap["Doti"] = arrayOf(
            "Dipayal Silgadhi Municipalities",
            "Shikhar Municipalities",
            "Purbichauki Rural Municipalities",
            "Badikedar Rural Municipalities",
            "Jorayal Rural Municipalities",
            "Sayal Rural Municipalities",
            "Aadarsha Rural Municipalities",
            "ke.Aai.Singh Rural Municipalities",
            "Bogataan Rural Municipalities"
        )
        districtToMunicipalityMap["Kailali"] = arrayOf(
            "Dhangadhi SMM",
            "Tikapur Municipalities",
            "Ghodaaghodi Municipalities",
            "Lamkichuhaa Municipalities",
            "Bhajani Municipalities",
            "Godawari Municipalities",
            "Gauriganga Municipalities",
            "Janaki Rural Municipalities",
            "Bardagoriyaa Rural Municipalities",
            "Mohanyaal Rural Municipalities",
            "Kailari Rural Municipalities",
            "Joshipur Rural Municipalities",
            "Chure Rural Municipalities"
        )
        districtToMunicipalityMap["Kanchanpur"] = arrayOf(
            "Bheemdattnagar Municipality",
            "Punarwas Municipality",
            "Bedkot Municipality",
            "Mahakali Municipalities",
            "Shuklaphata Municipalities",
            "Belauri Municipalities ",
            "Krishnapur Municipalities",
            "Beldaandi Rural Municipalities",
            "Laljhaadi Rural Municipalities"
        )
        view.findViewById<RecyclerView>(R.id.rvMunicipality).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        val municipalityList: ArrayList<String> = ArrayList()
        districtToMunicipalityMap[district]?.let { municipalityArray ->
            municipalityArray.forEach {
                municipalityList.add(it)
            }
        }
        municipalityList.sort()
        view.findViewById<RecyclerView>(R.id.rvMunicipality).adapter =
            StringAdapter(municipalityList).apply {
                onItemClickListener = object : OnItemClickListener {
                    override fun onItemClicked(position: Int) {
                        setCollapsed(municipalityBottomSheet, true)
                        val municipalityName = municipalityList[position]
                        if (municipalityName != view.findViewById<TextInputEditText>(R.id.etMunicipality).text.toString())
                            view.findViewById<TextInputEditText>(R.id.etMunicipality)
                                .setText(municipalityName)
                    }
                }
            }
    }

    /**
     * Contract the host activity implements so onAttach can pick it up as
     * onRespondentDetailListener. The Previous button reaches onPreviousClicked through it.
     */
    interface OnRespondentDetailListener {
        fun onNextPageClicked(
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
        )

        fun onPreviousClicked()
    }

    /**
     * Checks the form top to bottom and stops at the first failure, returning false after telling
     * the user what is missing. Picker fields report through a Snackbar on clFragmentRoot. The two
     * typed fields, ward number and respondent name, instead set an error on their TextInputLayout
     * and take focus. The checks use isEmpty, so text of only spaces counts as filled. Ethnic
     * group, contact number and age are not checked.
     */
    private fun allFieldValid(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.etProvince).text.toString().isEmpty()) {
            Snackbar.make(
                requireView().findViewById(R.id.clFragmentRoot),
                "Please select Province",
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        if (requireView().findViewById<TextInputEditText>(R.id.etDistrict).text.toString().isEmpty()) {
            Snackbar.make(
                requireView().findViewById(R.id.clFragmentRoot),
                "Please select District",
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        if (requireView().findViewById<TextInputEditText>(R.id.etMunicipality).text.toString().isEmpty()) {
            Snackbar.make(
                requireView().findViewById(R.id.clFragmentRoot),
                "Please select Municipality",
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        // Example: province, district and municipality set, ward filled, name empty. The ward
        // error is cleared here, the name error is shown next, and false is returned before
        // education is looked at.
        if (requireView().findViewById<TextInputEditText>(R.id.etWardNo).text.toString().isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.tilWardNo).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.tilWardNo).error =
                "Please enter ward no."
            // Focus moves to the ward field so the user can type straight into it; the method
            // returns before any later check runs.
            requireView().findViewById<TextInputEditText>(R.id.etWardNo).requestFocus()
            return false
        } else {
            // The error is cleared only when this check is reached and passes, which removes a
            // message left by an earlier failed press.
            requireView().findViewById<TextInputLayout>(R.id.tilWardNo).isErrorEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.tilWardNo).error = null
            // Focus is dropped so only a later failing check, if any, sets where focus goes.
            requireView().findViewById<TextInputEditText>(R.id.etWardNo).clearFocus()
        }
        if (requireView().findViewById<TextInputEditText>(R.id.etRespondentName).text.toString()
                .isEmpty()
        ) {
            requireView().findViewById<TextInputLayout>(R.id.tilRespondentName).isErrorEnabled =
                true
            requireView().findViewById<TextInputLayout>(R.id.tilRespondentName).error =
                "Please enter respondent name."
            requireView().findViewById<TextInputEditText>(R.id.etRespondentName).requestFocus()
            return false
        } else {
            requireView().findViewById<TextInputLayout>(R.id.tilRespondentName).isErrorEnabled =
                    false
            requireView().findViewById<TextInputLayout>(R.id.tilRespondentName).error = null
            requireView().findViewById<TextInputEditText>(R.id.etRespondentName).clearFocus()
        }
        // Education, religion and occupation are checked last, in that order, so a missing ward or
        // name is reported before them.
        if (requireView().findViewById<TextInputEditText>(R.id.etEducation).text.toString()
                .isEmpty()
        ) {
            Snackbar.make(
                requireView().findViewById(R.id.clFragmentRoot),
                "Please select Education",
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        if (requireView().findViewById<TextInputEditText>(R.id.etReligion).text.toString()
                .isEmpty()
        ) {
            Snackbar.make(
                requireView().findViewById(R.id.clFragmentRoot),
                "Please select Religion",
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        if (requireView().findViewById<TextInputEditText>(R.id.etOccupation).text.toString()
                .isEmpty()
        ) {
            Snackbar.make(
                requireView().findViewById(R.id.clFragmentRoot),
                "Please select Occupation",
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        if (imageFileName?.isEmpty() == true) {
        }
        // Reached only when every check above passed.
        return true
    }

    /**
     * Handles every view registered in onViewCreated by switching on its id; a null view or an
     * unlisted id matches no branch and does nothing. Picker fields open their sheets, but
     * district and municipality refuse to open while the level above is empty. The photo starts a
     * camera capture, Previous goes to the host, and Go to questionnaire saves the respondent and
     * starts QuestionnaireActivityV2.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnGoToQuestionnaire -> {
                // Nothing is read or saved unless validation passes. On failure allFieldValid has
                // already shown its message, so the branch simply ends.
                if (allFieldValid()) {
                    // Every value is read as plain text at the moment of the press. The unchecked
                    // fields, such as caste, contact number and age, may be empty.
                    val province =
                        requireView().findViewById<TextInputEditText>(R.id.etProvince).text.toString()
                    val district =
                        requireView().findViewById<TextInputEditText>(R.id.etDistrict).text.toString()
                    val municipality =
                        requireView().findViewById<TextInputEditText>(R.id.etMunicipality).text.toString()
                    val wardNo = requireView().findViewById<TextInputEditText>(R.id.etWardNo).text.toString()
                    val respondentName = requireView().findViewById<TextInputEditText>(R.id.etRespondentName).text.toString()
                    val caste = requireView().findViewById<TextInputEditText>(R.id.etEthnic).text.toString()
                    val contactNo = requireView().findViewById<TextInputEditText>(R.id.etContactNo).text.toString()
                    val age = requireView().findViewById<TextInputEditText>(R.id.etAge).text.toString()
                    // Example: with rbMale checked the value is "Male", with rbFemale checked it
                    // is "Female". With neither checked, whether a third option or none is
                    // selected, it falls through to "Others".
                    val gender = when {
                        requireView().findViewById<RadioButton>(R.id.rbMale).isChecked -> {
                            "Male"
                        }
                        requireView().findViewById<RadioButton>(R.id.rbFemale).isChecked -> {
                            "Female"
                        }
                        else -> {
                            "Others"
                        }
                    }
                    val education = requireView().findViewById<TextInputEditText>(R.id.etEducation).text.toString()
                    val religion = requireView().findViewById<TextInputEditText>(R.id.etReligion).text.toString()
                    val occupation = requireView().findViewById<TextInputEditText>(R.id.etOccupation).text.toString()
                    // The let returns its receiver, so this only tests the application's shared
                    // respondentInfo for null. When it is absent, a new RespondentDto is built
                    // from the form. When present, the existing object's fields are overwritten in
                    // place, so any other code holding that object sees the new values.
                    if ((requireActivity().application as TmsSurveyApp).respondentInfo?.let {
                            it
                        } == null) {
                        (requireActivity().application as TmsSurveyApp).respondentInfo =
                            RespondentDto().apply {
                                this.provience = province
                                this.district = district
                                this.municipality = municipality
                                this.wardNumber = wardNo
                                this.name = respondentName
                                this.ethinicCaste = caste
                                this.contactNumber = contactNo
                                this.age = age
                                this.gender = gender
                                this.education = education
                                this.religion = religion
                                this.occupation = occupation
                                // The qualified this is needed because inside apply the bare name
                                // would resolve to the DTO's own imageFileName. The fragment's
                                // value is copied, and it is null when no photo was taken or the
                                // last capture was cancelled.
                                this.imageFileName = this@RespondentDetailFragment.imageFileName
                            }
                    } else {
                        (requireActivity().application as TmsSurveyApp).respondentInfo?.apply {
                            // Every field is rewritten, including ones left empty, so pressing
                            // again after going back replaces the earlier values rather than
                            // merging with them.
                            this?.provience = province
                            this?.district = district
                            this?.municipality = municipality
                            this?.wardNumber = wardNo
                            this?.name = respondentName
                            this?.ethinicCaste = caste
                            this?.contactNumber = contactNo
                            this?.age = age
                            this?.gender = gender
                            this?.education = education
                            this?.religion = religion
                            this?.occupation = occupation
                            this?.imageFileName = this@RespondentDetailFragment.imageFileName
                        }
                    }
                    (requireActivity().application as TmsSurveyApp).respondentInfo?.let {
                        // Each press replaces the row the press before inserted, so going back and
                        // pressing again still stores the respondent once and sends the new id
                        // onward.
                        RespondentDao(requireContext()).delete(respondentId)
                        // The value insertIntoRespondent returns is narrowed with toInt because
                        // both respondentId and the Intent extra are Int.
                        respondentId = RespondentDao(requireContext()).insertIntoRespondent(
                            (requireActivity().application as TmsSurveyApp).respondentInfo!!
                        ).toInt()
                    }
                    // The id travels under the extra key "KEY_RESPONDENT_ID", the key the
                    // receiving activity must use to read it.
                    startActivity(
                        Intent(
                            requireActivity(),
                            QuestionnaireActivityV2::class.java
                        ).apply {
                            putExtra("KEY_RESPONDENT_ID", respondentId)
                        }
                    )
                }
            }

            R.id.btnPreviousPage -> {
                onRespondentDetailListener?.onPreviousClicked()
            }

            R.id.etProvince -> {
                // No guard is needed here: the province adapter is attached in onViewCreated over
                // the already parsed list.
                setExpanded(provinceBottomSheet, true)
            }

            R.id.etDistrict -> {
                // The district adapter is attached only by a province tap, so the sheet is refused
                // while the province field is empty.
                if (requireView().findViewById<TextInputEditText>(R.id.etProvince).text.toString()
                        .isEmpty()
                ) {
                    Snackbar.make(
                        requireView().findViewById(R.id.clFragmentRoot),
                        "Please select Province first",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else setExpanded(districtBottomSheet, true)
            }

            R.id.etMunicipality -> {
                // Same guard one level down, keyed on the district field, which a change of
                // province empties.
                if (requireView().findViewById<TextInputEditText>(R.id.etDistrict).text.toString()
                        .isEmpty()
                ) {
                    Snackbar.make(
                        requireView().findViewById(R.id.clFragmentRoot),
                        "Please select District first",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else setExpanded(municipalityBottomSheet, true)
            }

            // The fixed lists have adapters from onViewCreated onward, so these three sheets open
            // without any check.
            R.id.etEducation -> {
                setExpanded(educationBottomSheet, true)
            }

            R.id.etReligion -> {
                setExpanded(religionBottomSheet, true)
            }

            R.id.etOccupation -> {
                setExpanded(occupationBottomSheet, true)
            }
            R.id.ivProfile -> {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The UUID becomes the prefix of the file name, so two taps in the same
                // millisecond still get different files.
                val uuid = UUID.randomUUID().toString()
                // Building the file also sets imageFileName and imageFile as a side effect, so
                // these fields point at the newest capture until a cancel clears them.
                imageUri = getFileUri(
                    requireContext(),
                    getImageFile(
                        requireContext(),
                        uuid
                    )
                )
                // With EXTRA_OUTPUT the camera writes the full image to that URI rather than
                // returning it in the result Intent. That is why onActivityResult ignores data and
                // decodes the file.
                cameraIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    imageUri
                )
                // Lets the camera app write through the FileProvider URI. Assigning flags replaces
                // any flags the Intent already had.
                cameraIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // When no installed activity handles the capture nothing is launched.
                // imageFileName and imageFile still name the new file, which nothing has written.
                if (cameraIntent.resolveActivity(requireContext().packageManager) != null) {
                    // The chooser titled "Take picture" wraps the capture Intent. The result still
                    // comes back with rcCamera because the request code belongs to this outer
                    // call.
                    startActivityForResult(
                        Intent.createChooser(
                            cameraIntent,
                            "Take picture"
                        ),
                        rcCamera
                    )
                }
            }
        }
    }

    /**
     * Names the capture file and records it in imageFileName and imageFile before returning it.
     * Only a File object is built and nothing is created on disk, so the file appears when the
     * camera writes to it. Example: a tag of abc yields a file named abc_ followed by the current
     * milliseconds and .png, inside getBaseDirectory.
     */
    private fun getImageFile(context: Context, imageTag: String): File {
        val imageFilePath = getBaseDirectory(context)
        imageFileName = "${imageTag}_" + System.currentTimeMillis() + ".png"
        imageFile = File(imageFilePath, imageFileName as String)
        return imageFile as File
    }

    /**
     * Turns the file into a content URI under the authority made of packageName plus ".provider".
     * That authority must match a FileProvider declared for the app with a path covering filesDir,
     * otherwise FileProvider.getUriForFile throws IllegalArgumentException. A null file gives a
     * null URI without calling FileProvider.
     */
    private fun getFileUri(context: Context, file: File?): Uri? {
        return file?.let {
            FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                it
            )
        }
    }

    /**
     * The app's private files directory. Both getImageFile and the rebuild in onCreate go through
     * here, so a name saved earlier resolves only while this returns the same directory.
     */
    private fun getBaseDirectory(context: Context): File {
        return context.filesDir
    }

    /**
     * Handles only the camera request; a cancelled capture clears imageFile and imageFileName,
     * so the decode gets a null path and shows a null bitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == rcCamera) {
            // Any result other than RESULT_OK, such as RESULT_CANCELED from backing out of the
            // camera, drops the name. A later press of Go to questionnaire then stores the
            // respondent without a photo name.
            if (resultCode != Activity.RESULT_OK) {
                imageFileName = null
                imageFile = null
            }
            val baseFolder = getBaseDirectory(requireContext())
            // Writes every file name in the base directory to the log, one line per file, after
            // each camera result.
            baseFolder.listFiles().forEach {
                log(javaClass, "file name: ${it.name}")
            }
            // ARGB_8888 asks for full colour. decodeFile also returns null when the file is
            // missing or not a decodable image, not only when the path is null.
            val bitmap = BitmapFactory.decodeFile(
                imageFile?.absolutePath,
                BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 })
            // Shown on the same ImageView whose tap starts a capture, so tapping the preview takes
            // a new photo under a new file name.
            requireView().findViewById<ImageView>(R.id.ivProfile).setImageBitmap(bitmap)
        } else {
            // Results for any other request code go to Fragment's own handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
