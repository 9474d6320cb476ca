/*
 * Runs an Aadhaar-based payment form. The operator picks a fingerprint device, a bank and an
 * amount, and enters the Aadhaar and mobile numbers; the form is checked, then a capture is
 * requested from the chosen device's RD service app. The PID XML that comes back through
 * onActivityResult is checked for error codes and confirmed in a dialog. It is then joined with
 * the form values into a checksum request and sent by a background AsyncTask, whose JSON reply
 * drives a status dialog from which a successful receipt can be written as a PDF and opened or
 * shared. The fragment's fields carry the state between these steps: validation fills the customer
 * values, the bank search result fills BankName and BankCode, and init and the location callback
 * fill the IP, device ID and coordinates, which generateCheckSum and the task later read. So
 * validation has to run before capture, and capture before submission.
 */
package com.prisavan.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import barcode.ScanIntegrator
import com.prisavan.CallWebService
import com.prisavan.GFG
import com.prisavan.R
import com.prisavan.Util
import com.prisavan.aadharScan.ScanResult
import com.prisavan.aes.CryptoHandler
import com.prisavan.maskedittext.MaskedEditText
import com.prisavan.model.Opts
import com.prisavan.model.PidData
import com.prisavan.model.PidOptions
import com.google.android.material.textfield.TextInputEditText
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import compat.ContextCompatHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister

/**
 * Takes the merchant ID, retailer ID and token as constructor values with empty defaults, so the
 * system can also create it with no arguments; onCreateView then restores the three from the state
 * written in onSaveInstanceState. The token goes to the bank search screen and to DoAepsTxn, the
 * retailer ID to DoAepsTxn, and the merchant ID both into the pipe-joined request string and to
 * DoAepsTxn.
 */
open class CashWithdrawalFragment(
    private var MerchantID: String = "",
    private var retailerIDD: String = "",
    private var token: String = ""
) : Fragment(), View.OnClickListener {

    /**
     * What the balance inquiry and mini statement tabs change on this form: the service the bank
     * search checks, the product sent with the transaction, whether an amount is asked, the title.
     */
    protected open val serviceName: String = "cash"
    /**
     * Passed as the product argument of DoAepsTxn in callBalanceInquiry; it is not part of the
     * pipe-joined string built in generateCheckSum.
     */
    protected open val productId: String = "160"
    /**
     * When false, init hides the amount layout and validation skips both amount checks; init has
     * already set the amount field to empty, so AmountW goes empty into the request string and to
     * DoAepsTxn.
     */
    protected open val asksAmount: Boolean = true
    /**
     * Used in the PDF heading after "AePS " and in the confirmation dialog header followed by "
     * !!".
     */
    protected open val title: String = "Cash Withdrawal"

    lateinit var radioGroupDevice: RadioGroup
    lateinit var rGAmount: RadioGroup
    /**
     * Read by getPIDOptions for the finger count, finger type and format; spinnerEnv is looked up
     * in init, but getPIDOptions writes env "P" whatever it shows.
     */
    var spinnerTotalFingerCount: Spinner? = null
    var spinnerTotalFingerType: Spinner? = null
    var spinnerTotalFingerFormat: Spinner? = null
    var spinnerEnv: Spinner? = null
    /**
     * Their text goes unchanged into the timeout and pidVer options of the capture request.
     */
    private var edtxTimeOut: EditText? = null
    private var edtxPidVer: EditText? = null
    private var edtxMobileNo: MaskedEditText? = null
    private var edtxAdharNo: MaskedEditText? = null
    private var edtxAmount: EditText? = null
    private var btnCapture: Button? = null
    private var btnDeviceInfo: Button? = null
    private var txtOutput: TextView? = null
    /**
     * Starts as an empty list in init; getPIDOptions joins its entries into the posh option.
     */
    private var positions: ArrayList<String>? = null
    lateinit var rbnDevice: RadioButton
    lateinit var rbnAmount: RadioButton
    /**
     * Name of the chosen fingerprint device, set by the device radio group listener; it stays
     * empty until a choice is made, which validation rejects, and validation maps it to the RD
     * service package and the capture request code.
     */
    private var DeviceType: String = ""
    /**
     * AmountW, AadharNoW and MobileNumberW are copied from the inputs by validation with spaces
     * removed; the confirmation dialog, the request string, the background task and, for the
     * Aadhaar number, the receipt read them later.
     */
    private var AmountW: String = ""
    internal var AadharNoW: String = ""
    private var MobileNumberW: String = ""

    /**
     * Clicking it opens the bank search screen; the chosen bank's title-cased name is written back
     * into it from the result.
     */
    lateinit var searchbank: TextInputEditText
    lateinit var scanAadharNo: ImageView

    /**
     * Error labels under the form fields; validation and the text watchers write messages into
     * them, and setting empty text clears a message.
     */
    lateinit var error_aadhar_error: TextView
    lateinit var error_cus_no_error: TextView
    lateinit var error_devicetype_error: TextView
    lateinit var error_search_bank_error: TextView
    lateinit var error_latlong_error: TextView
    lateinit var error_imei_error: TextView
    lateinit var error_ip_error: TextView
    lateinit var error_amt_error: TextView

    /**
     * Filled once by NetwordDetect from init; validation stops the flow while it is empty.
     */
    private var IPAddress: String = ""
    /**
     * Filled in init from getDeviceId; sent as the device ID field of the request string and to
     * DoAepsTxn.
     */
    private var IMEINo: String = ""

    /**
     * Latest network-provider fix as decimal text, written by the location listener; both stay
     * empty until the first fix, and validation treats a latitude of "" or "0.0" as no location.
     */
    private var LATSTR: String = ""
    private var LONGSTR: String = ""

    /**
     * Timestamp request ID made in generateCheckSum and sent to DoAepsTxn; a new one is made for
     * each confirmed capture.
     */
    private var RequestID: String = ""
    /**
     * Hex digest made in generateCheckSum and written as the last field of the pipe-joined string.
     */
    private var CHECKSUM: String = ""
    /**
     * MessageCode and Authcode are written unchanged as the first two fields of the pipe-joined
     * string in generateCheckSum.
     */
    private var MessageCode: String = "A02005"
    private var Authcode: String = "YOUR_AUTH_CODE"

    /**
     * Set only from a bank search result whose status is ok, together with BankCode; validation
     * refuses an empty name, and the name is shown in the confirmation dialog and printed on the
     * receipt.
     */
    internal var BankName: String=""
    private var BankCode: String=""
    /**
     * Simple XML Persister created in init; capture results for request codes 3 to 6 are parsed
     * with it into pidData.
     */
    lateinit var serializer: Serializer
    /**
     * Parsed PID response from the last capture handled for request codes 3 to 6; its _Resp
     * errCode and errInfo pick the message that is shown.
     */
    private var pidData: PidData? = null
    /**
     * Base64 form of the PID XML from the confirmed capture, stored by generateCheckSum and sent
     * to DoAepsTxn.
     */
    private var PIDDATA: String = ""

    /**
     * The MY_RESPONSE_PREF file: onPostExecute stores the server's errormessage under
     * return_response here, and onCreateView empties the file each time the view is created.
     */
    lateinit var prefs: SharedPreferences
    lateinit var prefs2: SharedPreferences
    /**
     * Created in onCreateView; generateCheckSum shows it before the task starts, and onPostExecute
     * dismisses it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Is "Y" only when the amount watcher parsed a number above 99 and at most 10000. For example
     * "99" gives N, "100" and "10000" give Y, "10001" gives N, and an empty field gives N.
     * Validation refuses N while asksAmount is true.
     */
    private var CBStatus: String = "N"

    /**
     * Button tint for the generated radio buttons: white when disabled, gray when enabled.
     */
    internal var colorStateList: ColorStateList

    init {
        // ColorStateList picks the first state set that matches, so a disabled view matches the
        // negated enabled state and gets white, while an enabled view falls to the second set and
        // gets gray.
        colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(
                Color.WHITE, //disabled
                Color.GRAY //enabled
            )
        )
    }

    private var fingerCount: Int = 0
    lateinit var spinnerBank: Spinner
    lateinit var psh: MyShared
    private lateinit var amountLay: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every service variant inflates this same form layout; the open properties change how the
        // form is used.
        val rootView = inflater.inflate(R.layout.aeps_payment_activity, container, false)
        // A fragment the system recreated (with the no-argument constructor) takes the screen's
        // values back from the saved state.
        savedInstanceState?.getStringArray("session")?.let { MerchantID = it[0]; retailerIDD = it[1]; token = it[2] }

        // Must exist before any capture result can reach generateCheckSum, which shows it.
        progressDialog = ProgressDialog(context)
        prefs = requireContext().getSharedPreferences("MY_RESPONSE_PREF", Context.MODE_PRIVATE)
        prefs2 = requireContext().getSharedPreferences("MY_SHARED_PREFGB", Context.MODE_PRIVATE)
        psh = MyShared(context)

        // This local opens the same MY_RESPONSE_PREF file as the prefs field, not the
        // MY_SHARED_PREFGB file of the field with the same name; clearing it removes any
        // return_response kept from an earlier transaction before the new form is used.
        val prefs2: SharedPreferences =
            requireContext().getSharedPreferences("MY_RESPONSE_PREF", Context.MODE_PRIVATE)
        val editor = prefs2.edit()
        editor.clear()
        editor.apply()
        // init runs after the preferences and the progress dialog exist; it wires the views,
        // starts location updates and reads the IP and device ID.
        init(rootView)

        return rootView
    }

    /**
     * Writes a receipt with iText into the app's external files directory and then, by OPTION,
     * opens it ("1") or shares it ("2"). showStatus passes the response's RequestId as dateT,
     * which Util.getDateC and Util.getTimeC turn into date and time text, and passes OprefID as
     * RRN. iText and file errors are logged, and the document is closed in finally either way.
     */
    private fun createPdf(
        UserID: String,
        dateT: String,
        AadharNo: String,
        BankName: String,
        RRN: String,
        Balance: String,
        Amount: String,
        OPTION: String
    ) {
        val document = Document()
        try {
            // App-specific external storage, which the platform lets the app write without storage
            // permissions from Android 4.4 on.
            val path: String = requireContext().getExternalFilesDir(null)!!.absolutePath
            val dir = File(path)
            if (!dir.exists()) dir.mkdirs()
            Log.d("PDFCreator", "PDF Path: $path")
            // The file name carries the RRN, so printing and then sharing the same transaction
            // rewrites one file; pdfFile is the field that previewPdf and sharePdf open
            // afterwards.
            pdfFile = File(dir, "AePSCashWithdrawal" + RRN + ".pdf")
            val fOut = FileOutputStream(pdfFile)
            // The writer has to be attached before open(), or the document has nowhere to write.
            PdfWriter.getInstance(document, fOut)
            document.open()
            var paragraph = Paragraph("AePS $title\n\n\n")
            val titleFont = Font(Font.FontFamily.COURIER)
            titleFont.setStyle(Font.BOLD)
            paragraph.setAlignment(Element.ALIGN_CENTER)
            paragraph.setFont(titleFont)
            document.add(paragraph)
            val dateS: String = Util.getDateC(dateT)
            val timeS: String = Util.getTimeC(dateT)
            // Six equal columns. Labels and values go in two separate tables with blank cells in
            // between, so each value lands under its label: Date in column 1, Time in column 3,
            // DlrCode in column 5.
            var table = PdfPTable(6)
            table.setWidthPercentage(100f)
            var x = floatArrayOf(2f, 2f, 2f, 2f, 2f, 2f)
            table.setWidths(x)
            table.setSpacingBefore(5f)
            val font = Font()
            font.setColor(BaseColor.BLACK)
            val cOLOR = BaseColor.WHITE
            // One cell object is reused for every column; iText's addCell adds a copy, so setting
            // the next phrase doesn't change cells already in the table.
            val cellB = PdfPCell()
            cellB.setBorderColor(cOLOR)
            cellB.setPadding(2F)
            cellB.setBorder(Rectangle.NO_BORDER)
            val x1: MutableList<String> = ArrayList()
            x1.add("Date")
            x1.add("")
            x1.add("Time")
            x1.add("")
            x1.add("DlrCode")
            x1.add("")
            for (text in x1) {
                cellB.setPhrase(Phrase(text, font))
                table.addCell(cellB)
            }
            document.add(table)


            // Value row: the date and time text from the Util helpers and the UserID fill the same
            // columns as their labels above.
            table = PdfPTable(6)
            table.setWidthPercentage(100f)
            x = floatArrayOf(2f, 2f, 2f, 2f, 2f, 2f)
            table.setWidths(x)
            table.setSpacingBefore(5f)
            val font1 = Font()
            font1.setColor(BaseColor.BLACK)
            val cellBData = PdfPCell()
            cellBData.setBorderColor(cOLOR)
            cellBData.setPadding(2F)
            cellBData.setBorder(Rectangle.NO_BORDER)
            val x2: MutableList<String> = ArrayList()
            x2.add(dateS)
            x2.add("")
            x2.add(timeS)
            x2.add("")
            x2.add(UserID)
            x2.add("")
            for (text in x2) {
                cellBData.setPhrase(Phrase(text, font1))
                table.addCell(cellBData)
            }
            document.add(table)

            // The bank name sits alone in a 3:1 row, with 20 points of space before it to set it
            // apart from the header rows.
            table = PdfPTable(2)
            table.setWidthPercentage(100f)
            x = floatArrayOf(3f, 1f)
            table.setWidths(x)
            table.setSpacingBefore(20f)
            val font2 = Font()
            font2.setColor(BaseColor.BLACK)
            val cellBBank = PdfPCell()
            cellBBank.setBorderColor(cOLOR)
            cellBBank.setPadding(5F)
            cellBBank.setBorder(Rectangle.NO_BORDER)
            cellBBank.setPhrase(Phrase(BankName, font2))
            table.addCell(cellBBank)
            cellBBank.setPhrase(Phrase("", font2))
            table.addCell(cellBBank)
            document.add(table)


            // Each detail row from here on is a label cell and a value cell at 1:3 width.
            table = PdfPTable(2)
            table.setWidthPercentage(100f)
            x = floatArrayOf(1f, 3f)
            table.setWidths(x)
            table.setSpacingBefore(5f)
            val font3 = Font()
            font3.setColor(BaseColor.BLACK)
            var cell = PdfPCell()
            cell.setBorderColor(cOLOR)
            cell.setPadding(5F)
            cell.setBorder(Rectangle.NO_BORDER)
            cell.setPhrase(Phrase("RRN Number", font3))
            table.addCell(cell)
            cell.setPhrase(Phrase(RRN, font3))
            table.addCell(cell)
            document.add(table)

            // Reads the AadharNoW field, which validation has made at least 12 characters long, so
            // 123412341234 prints as XXXX XXXX 1234.
            val selFourDigit: String = AadharNoW.substring(AadharNoW.length - 4)

            table = PdfPTable(2)
            table.setWidthPercentage(100f)
            x = floatArrayOf(1f, 3f)
            table.setWidths(x)
            table.setSpacingBefore(5f)
            val font4 = Font()
            font4.setColor(BaseColor.BLACK)
            cell = PdfPCell()
            cell.setBorderColor(cOLOR)
            cell.setPadding(5F)
            cell.setBorder(Rectangle.NO_BORDER)
            cell.setPhrase(Phrase("Aadhar Number", font4))
            table.addCell(cell)
            cell.setPhrase(Phrase("XXXX XXXX $selFourDigit", font4))
            table.addCell(cell)
            document.add(table)


            table = PdfPTable(2)
            table.setWidthPercentage(100f)
            x = floatArrayOf(1f, 3f)
            table.setWidths(x)
            table.setSpacingBefore(5f)
            val font5 = Font()
            font5.setColor(BaseColor.BLACK)
            cell = PdfPCell()
            cell.setBorderColor(cOLOR)
            cell.setPadding(5F)
            cell.setBorder(Rectangle.NO_BORDER)
            // Amount and balance are printed as the server sent them, so Amount "500" appears as
            // "Rs : 500/-".
            cell.setPhrase(Phrase("Amount  ", font5))
            table.addCell(cell)
            cell.setPhrase(Phrase("Rs : $Amount/-", font5))
            table.addCell(cell)
            document.add(table)


            table = PdfPTable(2)
            table.setWidthPercentage(100f)
            x = floatArrayOf(1f, 3f)
            table.setWidths(x)
            table.setSpacingBefore(5f)
            val font6 = Font()
            font6.setColor(BaseColor.BLACK)
            cell = PdfPCell()
            cell.setBorderColor(cOLOR)
            cell.setPadding(5F)
            cell.setBorder(Rectangle.NO_BORDER)
            cell.setPhrase(Phrase("Available A/C Balance ", font6))
            table.addCell(cell)
            cell.setPhrase(Phrase("Rs : $Balance/-", font6))
            table.addCell(cell)
            document.add(table)


            // The same success text goes on every receipt; createPdf is reached only from the
            // print and share buttons of a status 1 dialog.
            paragraph = Paragraph("\n\n\nTransaction Successful\n\n\n")
            val successFont = Font(Font.FontFamily.COURIER)
            successFont.setStyle(Font.BOLD)
            paragraph.setAlignment(Element.ALIGN_CENTER)
            paragraph.setFont(successFont)
            document.add(paragraph)

            paragraph = Paragraph("\n\nThank You Visit Again\n\n\n")
            paragraph.setAlignment(Element.ALIGN_CENTER)
            paragraph.setFont(titleFont)
            document.add(paragraph)
        } catch (de: DocumentException) {
            Log.e("PDFCreator", "DocumentException:$de")
        } catch (ioE: IOException) {
            Log.e("PDFCreator", "ioException:$ioE")
        } finally {
            // Closing finishes the PDF structure and releases the file; it runs even when adding
            // content threw.
            document.close()
        }
        // Runs after the close, so a viewer or share target gets a finished file; OPTION values
        // other than "1" and "2" only write it.
        if (OPTION == "1")
            previewPdf()
        else if (OPTION == "2") {
            sharePdf()
        }
    }


    /**
     * Called from the confirmation dialog's OK button with the tilde-joined merchant string and
     * the Base64 PID XML. It stores the PID data, makes the checksum and request ID, joins the
     * request fields with "|", and then starts callBalanceInquiry if the device is online. The
     * println lines only write the network and location values to standard output.
     */
    private fun generateCheckSum(strMerct: String, mantra_pid_data: String) {
        println("\nIMEI : $IMEINo")
        println("\nIPAddress : $IPAddress")
        println("\nLat : $LATSTR")
        println("\nLong : $LONGSTR")
        PIDDATA = mantra_pid_data
        // GFG.getSHA and GFG.toHexString turn strMerct into the checksum text; since strMerct ends
        // with the amount and the Aadhaar number, a change to either gives a different checksum.
        CHECKSUM = GFG.toHexString(GFG.getSHA(strMerct))
        val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS")
        // Local time to the millisecond as 17 digits: year, month, day, hour, minute, second, then
        // milliseconds.
        RequestID = sdf.format(Date()).toString()

        // There are seventeen fields in all, with the checksum last and no trailing separator. An
        // empty value, such as the amount of a service that asks for none, keeps its place between
        // two separators, so later fields don't shift.
        val str = StringBuilder()
        str.append(MessageCode).append("|")          //MessageCode
        str.append(Authcode).append("|")              //Authcode
        str.append(RequestID).append("|")           //RequestID
        str.append(MerchantID).append("|")              //MerchantID
        str.append(AmountW).append("|")              //Amount
        str.append(MobileNumberW).append("|")              //MobileNumber
        str.append(AadharNoW).append("|")              //AadharNumber
        str.append(BankName).append("|")              //BankName
        str.append(PIDDATA).append("|")              //PID data
        str.append(BankCode).append("|")              //BankCode
        str.append(IPAddress).append("|")              //IPaddress
        str.append(LATSTR).append("|")              //Latitude
        str.append(LONGSTR).append("|")              //Longitude
        str.append(IMEINo).append("|")              //DeviceId
        str.append("Na").append("|")
        str.append("Na").append("|")
        str.append(CHECKSUM)

        CryptoHandler.encrypt(str.toString())

        // With no connection only a toast appears; the stored values remain, but reaching this
        // point again needs a new capture, because the confirmation dialog is already dismissed.
        if (!Util.isConnected(requireContext()))
            Toast.makeText(requireContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        else {
            progressDialog.setMessage((getString(R.string.plasewait)))
            progressDialog.setCancelable(false)
            // Not cancelable, so back can't close it; every path in onPostExecute dismisses it,
            // including the catch.
            progressDialog.show()
            // A new task instance is made for each submission, because an AsyncTask can execute
            // only once.
            callBalanceInquiry().execute()
        }
    }

    /**
     * Sends the transaction with DoAepsTxn on a background thread and handles the JSON reply on
     * the main thread. The values are read from the fragment's fields when doInBackground runs, so
     * they have to stay unchanged between generateCheckSum and that moment.
     */
    inner class callBalanceInquiry : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg urls: String): String {
            // The argument order has to follow DoAepsTxn's parameters; here longitude comes before
            // latitude, the reverse of their order in the pipe-joined string.
            return CallWebService().DoAepsTxn(
                Util.METHOD_AEPS, token,
                retailerIDD,
                productId,
                MerchantID,
                RequestID,
                MobileNumberW,
                AadharNoW,
                AmountW,
                PIDDATA,
                BankName,
                BankCode,
                LONGSTR,
                LATSTR,
                IMEINo,
                IPAddress
            )
        }

        /**
         * Chooses the dialog from the reply. A null reply gives a "Fail...!" toast, and a Status
         * other than 1 stores errormessage and shows the status dialog with ExtraDetails. Status 1
         * with a non-empty ExtraDetails also shows that dialog, as Success. An empty reply, or
         * Status 1 with an empty ExtraDetails, falls through to the Processing dialog; for example
         * {"Status":100,...} with one ExtraDetails entry shows Pending.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                var jsOBJ: JSONObject? = null
                if (result == "")
                    progressDialog.dismiss()
                else {
                    if (result == null) {
                        progressDialog.dismiss()
                        Log.i("onEmptyResponse", "Returned empty response")
                        Toast.makeText(context, "Fail...!", Toast.LENGTH_SHORT).show()
                        return
                    } else {
                        jsOBJ = JSONObject(result)
                        progressDialog.dismiss()
                        if (jsOBJ.getInt("Status") != 1) {
                            val editor = prefs.edit()
                            editor.putString("return_response", jsOBJ.getString("errormessage"))
                            // commit writes synchronously, so return_response is saved before the
                            // dialog code runs.
                            editor.commit()
                            val strMess = jsOBJ.getString("errormessage")
                            // A missing ExtraDetails makes getJSONArray throw, and the reply ends
                            // in the catch toast.
                            val jsonArray = jsOBJ.getJSONArray("ExtraDetails")
                            showStatus(jsOBJ.getInt("Status"), strMess, jsonArray)
                            return
                        } else {
                            val editor = prefs.edit()
                            editor.putString("return_response", jsOBJ.getString("errormessage"))
                            editor.commit()
                            // org.json's getJSONArray throws rather than returning null, so only a
                            // present but empty array gets past this test to the Processing dialog
                            // below.
                            if (jsOBJ.getJSONArray("ExtraDetails") != null && jsOBJ.getJSONArray("ExtraDetails")
                                    .length() > 0
                            ) {
                                val strMess = jsOBJ.getString("errormessage")
                                val jsonArray = jsOBJ.getJSONArray("ExtraDetails")
                                showStatus(jsOBJ.getInt("Status"), strMess, jsonArray)
                                return
                            }
                        }
                    }
                }
                // Reached for an empty reply and for Status 1 with no ExtraDetails entries; 199
                // selects the Processing look.
                showStatus(
                    "Under Processing,Please check transaction report!!",
                    199
                )
            } catch (ex: Exception) {
                // Covers malformed JSON, missing keys and anything thrown while the status dialog
                // is being filled.
                ex.printStackTrace()
                progressDialog.dismiss()
                // A toast, not the status dialog: showStatus may have thrown with its dialog shown.
                Toast.makeText(context, "Under Processing,Please check transaction report!!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Shown when a storage permission is permanently denied. OK closes the dialog and calls
     * requestPermission again with the same eight receipt values, while Cancel only closes it.
     */
    private fun showSettingsDialog(
        retailerID: String,
        datetimeStr: String,
        aadharNoW: String,
        bankName: String,
        trnsid: String,
        balance: String,
        amountw: String,
        checkid: String
    ) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature.")
        builder.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                requestPermission(retailerID, datetimeStr, aadharNoW, bankName, trnsid, balance, amountw, checkid)
            })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        builder.create().show()
    }

    // Below Android 10 asks for the storage permissions, then builds the receipt PDF
    internal fun requestPermission(retailerID: String,
        datetimeStr: String,
        AadharNoW: String,
        BankName: String,
        trnsID: String,
        Balance: String,
        Amount: String,
        OPTION: String
    ) {
        // From Android 10 on, the PDF goes straight to createPdf with no permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createPdf(retailerID, datetimeStr, AadharNoW, BankName, trnsID, Balance, Amount, OPTION)
            return
        }
        // Dexter asks for both storage permissions on the host activity and reports the outcome to
        // the listener below.
        Dexter.withActivity(activity)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // The two checks are independent: all granted writes the PDF, any permanently
                    // denied shows the dialog, and a plain denial does nothing.
                    if (report.areAllPermissionsGranted()) {
                        createPdf(
                            retailerID,
                            datetimeStr,
                            AadharNoW,
                            BankName,
                            trnsID,
                            Balance,
                            Amount,
                            OPTION
                        )

                    }
                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog(
                            retailerID,
                            datetimeStr,
                            AadharNoW,
                            BankName,
                            trnsID,
                            Balance,
                            Amount,
                            OPTION
                        )
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Goes on to the system prompt without showing a rationale first.
                    token.continuePermissionRequest()
                }
            })
            .withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError) {
                    Log.e("Error", error.toString())
                }
            })
            .onSameThread()
            .check()
    }


    /**
     * Set by createPdf to the receipt just written; previewPdf and sharePdf read it.
     */
    private var pdfFile: File? = null
    private fun previewPdf() {
        val uri: Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(pdfFile)
        } else {
            uri = FileProvider.getUriForFile(
                requireContext(),
                "com.prisavan.fileprovider",
                pdfFile!!
            )
        }
        val pdfIntent = Intent(Intent.ACTION_VIEW)
        pdfIntent.setDataAndType(uri, "application/pdf")
        pdfIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Lets the viewer read the content URI without any storage permission of its own.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            requireContext().startActivity(pdfIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Makes the same URI choice as previewPdf (API level 24 is Android 7), but sends the file out
     * as an ACTION_SEND stream.
     */
    private fun sharePdf() {
        val uri: Uri
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(pdfFile)
        } else {
            uri = FileProvider.getUriForFile(
                requireContext(),
                "com.prisavan.fileprovider",
                pdfFile!!
            )
        }
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "application/pdf"
        shareIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            requireContext().startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Fills the result dialog from the first ExtraDetails entry. Status 1 shows Success with the
     * print and share buttons and takes its amount line from successText; 100 shows Pending; any
     * other value shows Fail. Each case reads RequestId, Mobile and OprefID, and the lines after
     * it also read Balance, Amount and Userid, so a missing key throws JSONException after the
     * dialog has appeared.
     */
    private fun showStatus(status: Int, message: String, jsonArray: JSONArray) {
        // findViewById searches only the fragment's own view tree, so this parent is null unless
        // that tree has the content ID; with attachToRoot false the parent would only supply
        // layout parameters.
        val viewGroup =
            requireView().findViewById<ViewGroup>(android.R.id.content)
        val dialogView = layoutInflater.inflate(R.layout.my_dialog, viewGroup, false)
        val builder =
            AlertDialog.Builder(requireContext())
        builder.setView(dialogView)

        val status_txt = dialogView.findViewById<TextView>(R.id.status_txt)!!
        val request_id = dialogView.findViewById<TextView>(R.id.request_id)!!
        val opref_id = dialogView.findViewById<TextView>(R.id.opref_id)!!
        val number_txt = dialogView.findViewById<TextView>(R.id.number_txt)!!
        val amount_txt = dialogView.findViewById<TextView>(R.id.amount_txt)!!
        val msg_txt = dialogView.findViewById<TextView>(R.id.msg_txt)!!
        val top_bg = dialogView.findViewById<RelativeLayout>(R.id.top_bg)!!
        val top_img = dialogView.findViewById<ImageView>(R.id.top_img)!!
        val buttonOk = dialogView.findViewById<Button>(R.id.buttonOk)!!
        val iv_print = dialogView.findViewById<Button>(R.id.iv_print)!!
        val iv_share = dialogView.findViewById<Button>(R.id.iv_share)!!

        val alert = builder.create()
        // Not cancelable, so only the OK button closes it; the texts are set after show and still
        // appear, because the views update in place.
        alert.setCancelable(false)
        alert.show()

        when {
            status == 1 -> {
                iv_print.visibility = View.VISIBLE
                iv_share.visibility = View.VISIBLE
                status_txt.text = "Success"
                top_bg.setBackgroundResource(R.drawable.curve_layout_success)
                top_img.setBackgroundResource(R.drawable.ic_check_circle_black_24dp)
                // The "Operator Ref. ID" line shows the Mobile value, and the "Transaction ID"
                // line shows OprefID.
                request_id.text = "Order ID : " + jsonArray.getJSONObject(0).getString("RequestId")
                opref_id.text =
                    "Operator Ref. ID : " + jsonArray.getJSONObject(0).getString("Mobile")


                number_txt.text =
                    "Transaction ID : " + jsonArray.getJSONObject(0).getString("OprefID")
                amount_txt.text = successText(jsonArray.getJSONObject(0))
            }
            status == 100 -> {
                iv_print.visibility = View.GONE
                iv_share.visibility = View.GONE
                status_txt.text = "Pending"
                top_bg.setBackgroundResource(R.drawable.curve_layout_pending)
                top_img.setBackgroundResource(R.drawable.ic_access_time_black_24dp)
                request_id.text = "Order ID : " + jsonArray.getJSONObject(0).getString("RequestId")
                opref_id.text =
                    "Operator Ref. ID : " + jsonArray.getJSONObject(0).getString("Mobile")


                number_txt.text =
                    "Transaction ID : " + jsonArray.getJSONObject(0).getString("OprefID")
                amount_txt.text =
                    "Amount : ₹" + jsonArray.getJSONObject(0).getString("Amount")
            }
            else -> {
                iv_print.visibility = View.GONE
                iv_share.visibility = View.GONE
                status_txt.text = "Fail"
                top_bg.setBackgroundResource(R.drawable.curve_layout_fail)
                top_img.setBackgroundResource(R.drawable.cancle)
                request_id.text = "Order ID : " + jsonArray.getJSONObject(0).getString("RequestId")
                opref_id.text =
                    "Operator Ref. ID : " + jsonArray.getJSONObject(0).getString("Mobile")


                number_txt.text =
                    "Transaction ID : " + jsonArray.getJSONObject(0).getString("OprefID")
                amount_txt.text =
                    "Amount : ₹" + jsonArray.getJSONObject(0).getString("Amount")
            }
        }
        msg_txt.text = message
        // These are read once here, so the click handlers use this reply's values; AadharNoW and
        // BankName, in contrast, are read from the fields when a button is pressed.
        val strRequestId: String =
            jsonArray.getJSONObject(0).getString("RequestId").toString()
        val strMobile: String =
            jsonArray.getJSONObject(0).getString("Mobile").toString()
        val strOpenTransID: String =
            jsonArray.getJSONObject(0).getString("OprefID").toString()
        val strBalanceID: String =
            jsonArray.getJSONObject(0).getString("Balance").toString()
        val strAmount: String = jsonArray.getJSONObject(0).getString("Amount").toString()
        val UserID: String = jsonArray.getJSONObject(0).getString("Userid").toString()

        iv_print.setOnClickListener {
            // From Android 10 on, print goes through requestPermission, which writes the PDF there
            // without a storage permission; on older versions the PDF is written directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (status == 1) {
                    try {
                        // The receipt's dateT is the response's RequestId, and its RRN is the
                        // OprefID.
                        requestPermission(UserID, strRequestId, AadharNoW, BankName, strOpenTransID, strBalanceID, strAmount, "1")
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: DocumentException) {
                        e.printStackTrace()
                    }
                }
            }else{
                // Below Android 10, print writes the PDF without asking for storage permissions.
                if (status == 1) {
                    try {
                        createPdf(
                            UserID,
                            strRequestId,
                            AadharNoW,
                            BankName,
                            strOpenTransID,
                            strBalanceID,
                            strAmount,
                            "1"
                        )
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: DocumentException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Share goes through requestPermission at every API level; below Android 10 that means
        // asking for storage permissions first.
        iv_share.setOnClickListener {
            if (status == 1) {
                try {
                    requestPermission(UserID, strRequestId, AadharNoW, BankName, strOpenTransID, strBalanceID, strAmount, "2")
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: DocumentException) {
                    e.printStackTrace()
                }
            }
        }
        // The only way to close this dialog, since it is not cancelable.
        buttonOk.setOnClickListener {
            alert.dismiss()
        }
    }

    /** The result lines of a successful transaction, from its ExtraDetails entry. */
    protected open fun successText(detail: JSONObject): String {
        // A subclass can replace this to show other fields of the same entry; here Amount "500"
        // and Balance "1200.50" give "Amount : ₹500" and "Available Balance : ₹1200.50" on two
        // lines.
        return "Amount : ₹" + detail.getString("Amount") + "\n" + "Available Balance : ₹" + detail.getString("Balance")
    }

    /**
     * Puts the uid that ScanResult reads from a scanned QR payload into the Aadhaar field, or
     * shows a toast when the uid is empty. Setting the text fires the Aadhaar text watcher, which
     * updates its error label.
     */
    private fun returnOdkResult(s: String) {
        val rslt = ScanResult(s)
        if(rslt.uid.equals("")){
            Toast.makeText(context, "No Data Found!", Toast.LENGTH_SHORT).show()
        }else {
            edtxAdharNo!!.setText(rslt.uid)
        }
    }

    /**
     * Routes results by request code: 1 for device info, 2 to 6 for fingerprint captures from the
     * five device choices as numbered in validation, 49374 for the QR scan started in onClick, and
     * 111 for the bank search. A capture branch ends in showDetails with the Base64 PID XML when
     * the error code is 0, in showErrors with a message, or in a toast when no data came back; a
     * result other than RESULT_OK does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var info = ""
        when (requestCode) {
            1 -> {
                // Text is shown only when DEVICE_INFO is present; RD_SERVICE_INFO is added in
                // front of it and the whole goes to txtOutput through setText.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        val deviceInfo = data.getStringExtra("DEVICE_INFO")
                        val rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO")
                        if (rdServiceInfo != null) {
                            info = "RD Service Info :\n$rdServiceInfo\n\n"
                        }
                        if (deviceInfo != null) {
                            setText(info + "Device Info :\n" + deviceInfo)
                        }
                    } catch (e: Exception) {
                        Log.e("Error", "Error while deserialze device info", e)
                    }
                }
            }
            // Capture from the first device choice. This branch tests the raw XML by substring
            // instead of parsing it, and the first match in the order below wins.
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (data != null) {
                            data.getStringExtra("PID_DATA")
                            val extras = data.extras
                            if (extras != null) {
                                val pidXml = extras.getString("PID_DATA")!!
                                var message = "Device not ready!!"
                                // Text with errCode="720" keeps the default "Device not ready!!".
                                // The quotes make each test exact, so errCode="700" doesn't match
                                // the errCode="0" test, and an XML with errCode="700" shows
                                // "Fingerprint Capture Timeout!!".
                                if (!pidXml.contains("errCode=\"720\"")) {
                                    if (pidXml.contains("errCode=\"DNR\"")) {
                                        message = "Device Not Registered!!"
                                    } else if (pidXml.contains("errCode=\"DNC\"")) {
                                        message = "Device Not Connected!!"
                                    } else if (pidXml.contains("errCode=\"700\"")) {
                                        message = "Fingerprint Capture Timeout!!"
                                    } else if (pidXml.contains("errCode=\"730\"")) {
                                        message = "Please Re-Connect Your Device!!"
                                    } else if (pidXml.contains("errCode=\"740\"")) {
                                        // Codes 740 and 999 show their own errors and return; the
                                        // other failures set message and reach the shared
                                        // showErrors call after the chain.
                                        showErrors("Fingerprint Scanner Removed!!")
                                        return
                                    } else if (pidXml.contains("errCode=\"999\"")) {
                                        showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                                        return
                                    } else if (pidXml.contains("errCode=\"0\"")) {
                                        // On success the whole XML is Base64-encoded and handed to
                                        // the confirmation dialog.
                                        val res: String = CryptoHandler.myBase64encode(pidXml)
                                        showDetails(res)
                                        return
                                    } else {
                                        message = pidData!!._Resp.errInfo
                                    }
                                }
                                showErrors(message)
                            }
                        } else {
                            Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // This branch shows the exception text to the user as well as logging it;
                        // the branches for request codes 3 to 6 only log.
                        showErrors(e.toString())
                        Log.e("Error", "Error while deserialze pid data", e)
                    }
                }
            }
            // Capture from the second device choice. The raw text is tested first for "Device not
            // ready", 740 and 999; otherwise it is parsed into pidData, and _Resp.errCode picks
            // the outcome. A parse failure is only logged, so no dialog appears.
            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (data != null) {
                            data.getStringExtra("PID_DATA")
                            val extras = data.extras
                            if (extras != null) {
                                val pidXml = extras.getString("PID_DATA")
                                extras.getString("DNC", "")
                                extras.getString("DNR", "")
                                val message: String
                                // A response containing this text is not parsed; its message goes
                                // straight to showErrors.
                                if (pidXml!!.contains("Device not ready")) {
                                    message = "Device not ready yet!!"
                                } else {
                                    if (pidXml.contains("errCode=\"740\"")) {
                                        showErrors("Fingerprint Scanner Removed!!")
                                        return
                                    }
                                    if (pidXml.contains("errCode=\"999\"")) {
                                        showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                                        return
                                    }
                                    pidData = serializer.read(PidData::class.java, pidXml)
                                    // DNR and unlisted codes show the device's own errInfo, 700
                                    // and 730 get fixed messages, and 0 goes on to confirmation.
                                    if (pidData!!._Resp.errCode.equals("DNR")) {
                                        message = pidData!!._Resp.errInfo
                                    } else if (pidData!!._Resp.errCode.equals("700")) {
                                        message = "Fingerprint captured times out!!"
                                    } else if (pidData!!._Resp.errCode.equals("730")) {
                                        message = "Fingerprint captured failed!!"
                                    } else if (pidData!!._Resp.errCode.equals("0")) {
                                        val res: String = CryptoHandler.myBase64encode(pidXml)
                                        showDetails(res)
                                        return
                                    } else {
                                        message = pidData!!._Resp.errInfo
                                    }
                                }
                                showErrors(message)
                            }
                        } else {
                            Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.e("Error", "Error while deserialze pid data", e)
                    }
                }
            }
            // Third device choice; handled as for request code 3, except that the result-code test
            // sits inside the try.
            4 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            data.getStringExtra("PID_DATA")
                            val extras = data.extras
                            if (extras != null) {
                                val pidXml = extras.getString("PID_DATA")
                                extras.getString("DNC", "")
                                extras.getString("DNR", "")
                                val message: String
                                if (pidXml!!.contains("Device not ready")) {
                                    message = "Device not ready yet!!"
                                } else {
                                    if (pidXml.contains("errCode=\"740\"")) {
                                        showErrors("Fingerprint Scanner Removed!!")
                                        return
                                    }
                                    if (pidXml.contains("errCode=\"999\"")) {
                                        showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                                        return
                                    }
                                    pidData = serializer.read(PidData::class.java, pidXml)
                                    if (pidData!!._Resp.errCode.equals("DNR")) {
                                        message = pidData!!._Resp.errInfo
                                    } else if (pidData!!._Resp.errCode.equals("700")) {
                                        message = "Fingerprint captured times out!!"
                                    } else if (pidData!!._Resp.errCode.equals("730")) {
                                        message = "Fingerprint captured failed!!"
                                    } else if (pidData!!._Resp.errCode.equals("0")) {
                                        val res: String = CryptoHandler.myBase64encode(pidXml)
                                        showDetails(res)
                                        return
                                    } else {
                                        message = pidData!!._Resp.errInfo
                                    }
                                }
                                showErrors(message)
                            }
                        } else {
                            Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Error", "Error while deserialze pid data", e)
                }
            }
            // Fourth device choice; handled as for request code 4, but its not-ready message is
            // "Device not ready!!".
            5 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            data.getStringExtra("PID_DATA")
                            val extras = data.extras
                            if (extras != null) {
                                val pidXml = extras.getString("PID_DATA")
                                extras.getString("DNC", "")
                                extras.getString("DNR", "")
                                val message: String
                                if (pidXml!!.contains("Device not ready")) {
                                    message = "Device not ready!!"
                                } else {
                                    if (pidXml.contains("errCode=\"740\"")) {
                                        showErrors("Fingerprint Scanner Removed!!")
                                        return
                                    }
                                    if (pidXml.contains("errCode=\"999\"")) {
                                        showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                                        return
                                    }
                                    pidData = serializer.read(PidData::class.java, pidXml)
                                    if (pidData!!._Resp.errCode.equals("DNR")) {
                                        message = pidData!!._Resp.errInfo
                                    } else if (pidData!!._Resp.errCode.equals("700")) {
                                        message = "Fingerprint captured times out!!"
                                    } else if (pidData!!._Resp.errCode.equals("730")) {
                                        message = "Fingerprint captured failed!!"
                                    } else if (pidData!!._Resp.errCode.equals("0")) {
                                        val res: String = CryptoHandler.myBase64encode(pidXml)
                                        showDetails(res)
                                        return
                                    } else {
                                        message = pidData!!._Resp.errInfo
                                    }
                                }
                                showErrors(message)
                            }
                        } else {
                            Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Error", "Error while deserialze pid data", e)
                }
            }
            // Fifth device choice. It takes the same steps as request code 3, plus an
            // errCode="720" test before parsing that shows a connect message; text containing
            // "Device not ready" keeps the default "Device not ready!!".
            6 -> {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (data != null) {
                            data.getStringExtra("PID_DATA")
                            val extras = data.extras
                            if (extras != null) {
                                val pidXml = extras.getString("PID_DATA")
                                extras.getString("DNC", "")
                                extras.getString("DNR", "")
                                var message = "Device not ready!!"
                                if (!pidXml!!.contains("Device not ready")) {
                                    if (pidXml.contains("errCode=\"740\"")) {
                                        showErrors("Fingerprint Scanner Removed!!")
                                        return
                                    }
                                    if (pidXml.contains("errCode=\"999\"")) {
                                        showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                                        return
                                    }
                                    if (pidXml.contains("errCode=\"720\"")) {
                                        message = "Please connect FM220!"
                                    } else {
                                        pidData = serializer.read(PidData::class.java, pidXml)
                                        if (pidData!!._Resp.errCode.equals("DNR")) {
                                            message = pidData!!._Resp.errInfo
                                        } else if (pidData!!._Resp.errCode.equals("700")) {
                                            message = "Fingerprint captured times out!!"
                                        } else if (pidData!!._Resp.errCode.equals("730")) {
                                            message = "Fingerprint captured failed!!"
                                        } else if (pidData!!._Resp.errCode.equals("0")) {
                                            val res: String = CryptoHandler.myBase64encode(pidXml)
                                            showDetails(res)
                                            return
                                        } else {
                                            message = pidData!!._Resp.errInfo
                                        }
                                    }
                                }
                                showErrors(message)
                            }
                        } else {
                            Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.e("Error", "Error while deserialze pid data", e)
                    }
                }
            }
            // A null contents string gives the "No Data Found!" toast, and a null result from
            // parseActivityResult does nothing.
            49374 ->{

                val result = ScanIntegrator.parseActivityResult(requestCode, resultCode, data)
                if (result != null) {
                    val resultStr : String? = result.contents
                    if(resultStr != null){
                        returnOdkResult(resultStr)
                    }else{
                        Toast.makeText(context, "No Data Found!", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            111->{
                // The bank search screen answers with result code 111 instead of RESULT_OK, with
                // bankname, status and bankcode extras.
                if (resultCode == 111) {
                    val BankNameS = data!!.getStringExtra("bankname")
                    val stat = data.getStringExtra("status")
                    // These are compared only with the empty string; a null status fails the "ok"
                    // test below and takes the not-allowed branch.
                    if (BankNameS != "" && stat != "") {
                        if (stat == "ok") {
                            // Only an ok status updates BankName and BankCode and enables the
                            // capture button.
                            BankName = data.getStringExtra("bankname").toString()
                            BankCode = data.getStringExtra("bankcode").toString()
                            searchbank.setText(Util.toTitleCase(data.getStringExtra("bankname")))
                            error_search_bank_error.setText("")
                            btnCapture!!.setBackgroundResource(R.drawable.rect_blue_w_p)
                            btnCapture!!.setFocusable(true)
                            btnCapture!!.setClickable(true)

                        } else {
                            // Any other status shows the name with an error and disables the
                            // capture button, but leaves BankName and BankCode from any earlier ok
                            // choice in place.
                            searchbank.setText(Util.toTitleCase(data.getStringExtra("bankname")))
                            error_search_bank_error.setText("Balance Inquiry Not Allowed!!")
                            btnCapture!!.setBackgroundResource(R.drawable.rect_disable_w_p)
                            btnCapture!!.setFocusable(false)
                            btnCapture!!.setClickable(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * After a successful capture, shows a confirmation of the bank, amount, Aadhaar and mobile
     * numbers at the bottom of the screen. OK builds the merchant string and calls
     * generateCheckSum with the Base64 PID XML, which starts the submission. No closes the dialog
     * and drops the capture, so a new capture is needed.
     */
    private fun showDetails(REQ_XML: String) {
        val viewGroup =
            requireView().findViewById<ViewGroup>(android.R.id.content)
        val dialogView = layoutInflater.inflate(R.layout.confirm_dialog, viewGroup, false)
        val builder =
            AlertDialog.Builder(requireContext())
        builder.setView(dialogView)

        val headertitle = dialogView.findViewById<TextView>(R.id.headertitle)!!
        val msg_txt = dialogView.findViewById<TextView>(R.id.msg_txt)!!
        val buttonOk = dialogView.findViewById<Button>(R.id.buttonOk)!!
        val buttonNo = dialogView.findViewById<Button>(R.id.buttonNO)!!

        val alert = builder.create()
        // A transparent window background lets the layout's own shape show; gravity BOTTOM pins
        // the dialog to the bottom edge, and LeftToRight sets its enter and exit animation.
        alert.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert.window!!.setGravity(Gravity.BOTTOM)
        alert.window!!.attributes.windowAnimations = R.style.LeftToRight
        alert.setCancelable(false)
        alert.show()

        headertitle.text = "$title !!"
        msg_txt.text =
            "$BankName"+"\n" +"Amount : ₹$AmountW"+"\n" +"Aadhaar Number : $AadharNoW"+"\n" +"Mobile Numeber : $MobileNumberW"

        buttonOk.setOnClickListener {
            // Three parts joined by "~": a fixed number, the amount and the Aadhaar number;
            // AmountW "500" and AadharNoW "123412341234" give "9000000000~500~123412341234".
            val strMercht = "9000000000" + "~" + AmountW + "~" + AadharNoW
            generateCheckSum(strMercht, REQ_XML)
            // Dismissed after generateCheckSum, which by then may have shown the progress dialog
            // and started the task.
            alert.dismiss()
        }
        buttonNo.setOnClickListener { alert.dismiss() }
    }

    /**
     * Shows an error message in the same bottom, animated style as the confirmation dialog; unlike
     * the status dialogs it stays cancelable, so back or a tap outside also closes it.
     */
    private fun showErrors(message: String) {
        val viewGroup =
            requireView().findViewById<ViewGroup>(android.R.id.content)
        val dialogView = layoutInflater.inflate(R.layout.error_dialog, viewGroup, false)
        val builder =
            AlertDialog.Builder(requireContext())
        builder.setView(dialogView)

        val msg_txt = dialogView.findViewById<TextView>(R.id.msg_txt)!!
        val buttonOk = dialogView.findViewById<Button>(R.id.buttonOk)!!


        val b = builder.create()
        b.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        b.window!!.setGravity(Gravity.BOTTOM)
        b.window!!.attributes.windowAnimations = R.style.LeftToRight
        b.show()

        msg_txt.text = message

        buttonOk.setOnClickListener {
            b.dismiss()

        }
    }

    /**
     * Status dialog without transaction details: the four detail lines are hidden, leaving only
     * the message and the status look. Status 199 gives Processing, which the other overload has
     * no case for; onPostExecute calls this one with 199.
     */
    private fun showStatus(message: String, status: Int) {
        val viewGroup =
            requireView().findViewById<ViewGroup>(android.R.id.content)
        val dialogView = layoutInflater.inflate(R.layout.my_dialog, viewGroup, false)
        val builder =
            AlertDialog.Builder(requireContext())
        builder.setView(dialogView)

        val status_txt = dialogView.findViewById<TextView>(R.id.status_txt)!!
        val request_id = dialogView.findViewById<TextView>(R.id.request_id)!!
        val opref_id = dialogView.findViewById<TextView>(R.id.opref_id)!!
        val number_txt = dialogView.findViewById<TextView>(R.id.number_txt)!!
        val amount_txt = dialogView.findViewById<TextView>(R.id.amount_txt)!!
        val msg_txt = dialogView.findViewById<TextView>(R.id.msg_txt)!!
        val top_bg = dialogView.findViewById<RelativeLayout>(R.id.top_bg)!!
        val top_img = dialogView.findViewById<ImageView>(R.id.top_img)!!
        val buttonOk = dialogView.findViewById<Button>(R.id.buttonOk)!!

        val b = builder.create()
        b.setCancelable(false)
        b.show()

        request_id.visibility = View.GONE
        opref_id.visibility = View.GONE
        number_txt.visibility = View.GONE
        amount_txt.visibility = View.GONE
        msg_txt.text = message
        if (status == 1) {
            status_txt.text = "Success"
            top_bg.setBackgroundResource(R.drawable.curve_layout_success)
            top_img.setBackgroundResource(R.drawable.ic_check_circle_black_24dp)
        } else if (status == 100) {
            status_txt.text = "Pending"
            top_bg.setBackgroundResource(R.drawable.curve_layout_pending)
            top_img.setBackgroundResource(R.drawable.ic_access_time_black_24dp)
        } else if (status == 199) {
            status_txt.text = "Processing"
            top_bg.setBackgroundResource(R.drawable.curve_layout_processing)
            top_img.setBackgroundResource(R.drawable.ic_access_time_black_24dp)
        } else {
            status_txt.text = "Fail"
            top_bg.setBackgroundResource(R.drawable.curve_layout_fail)
            top_img.setBackgroundResource(R.drawable.cancle)
        }
        buttonOk.setOnClickListener { b.dismiss() }
    }

    private fun showToastLong(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Tells apart by ID the clicks of the four views that init registers this fragment on.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id != null && id == R.id.search_bank) {
            try {
                val intentBnk = Intent(getContext(), SearchBankActivity::class.java)
                intentBnk.putExtra("tokenID",token)
                intentBnk.putExtra("from_l",serviceName)
                // Request code 111 routes the chosen bank back to onActivityResult; the from_l
                // extra carries serviceName and tokenID carries the token.
                startActivityForResult(intentBnk, 111)

            } catch (ex: Exception) {
                Log.e("Error", ex.toString())
            }

        } else if (id != null && id == R.id.btnDeviceInfo) {
            // The device info button has no action here
        } else if (id != null && id == R.id.scanAadhar) {

            val integrator = ScanIntegrator(getActivity())
            integrator.setPrompt("QR_CODE");
            integrator.initiateScan();
            // Request code 49374 matches the scan branch of onActivityResult, which hands the
            // result to ScanIntegrator.parseActivityResult.
            startActivityForResult(integrator.createScanIntent(), 49374)

        } else if (id != null && id == R.id.btnCapture) {
            // The capture button only starts validation, which launches the capture itself when
            // every check passes.
            validation()
        }
    }

    private fun NetwordDetect() {
        // Runs once from init, so a later network change doesn't update IPAddress.
        IPAddress = Util.getLocalIpAddress().toString()
    }

    /**
     * Rebuilds the preset amount buttons. Each button's ID is its index, so the listener's checked
     * ID indexes the same array: checking the third button, ID 2, writes "2000" into the amount
     * field, whose watcher then sets CBStatus to "Y".
     */
    private fun addAmtButtons(rGAmount: RadioGroup?) {
        // Emptying the group first keeps repeated calls, such as the one from the amount watcher
        // when the field is cleared, from adding a second set of buttons.
        rGAmount!!.removeAllViews()
        val amount: Array<String>
        amount = arrayOf("500","1000","2000","3000", "5000", "10000")

        for (i in amount.indices) {
            rbnAmount = RadioButton(context)
            rbnAmount.setId(i)
            rbnAmount.setText(amount[i])
            rbnAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            rbnAmount.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_selector
                )
            )
            rbnAmount.buttonTintList = colorStateList
            // The radio circle is removed, and the buttonbackground drawable shows the checked
            // state instead.
            rbnAmount.setButtonDrawable(null)
            rbnAmount.setBackgroundResource(R.drawable.buttonbackground)
            rbnAmount.setPadding(20, 10, 20, 10)
            val layoutParams = RadioGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(10, 0, 0, 0)
            rbnAmount.setLayoutParams(layoutParams)
            rGAmount.addView(rbnAmount)
        }

        rGAmount.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { radioGroup, i ->
            val idx = rGAmount.checkedRadioButtonId.toString()
            edtxAmount!!.setText(amount[i])
        })
    }


    /**
     * Builds the five device choices in radioGroupDevice. On a choice it records DeviceType and,
     * if that device's RD service app isn't installed, opens its store page.
     */
    private fun addBankButtons(rGDevice: RadioGroup) {
        val bankname: Array<String>

        bankname = arrayOf("Mantra", "Morpho", "Startek", "Tatvik", "Evolute")

        for (i in bankname.indices) {
            rbnDevice = RadioButton(context)
            rbnDevice.setId(i)
            rbnDevice.setText(bankname[i])
            rbnDevice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            rbnDevice.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_selector
                )
            )
            rbnDevice.buttonTintList = colorStateList
            rbnDevice.setButtonDrawable(null)
            rbnDevice.setBackgroundResource(R.drawable.buttonbackground)
            rbnDevice.setPadding(20, 10, 20, 10)
            val layoutParams = RadioGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(10, 0, 0, 0)
            rbnDevice.setLayoutParams(layoutParams)
            // The buttons go into the radioGroupDevice field while the listener below is set on
            // the parameter; init passes the same group as both.
            radioGroupDevice.addView(rbnDevice)
        }
        rGDevice.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { radioGroup, i ->
            val idx = rGDevice.checkedRadioButtonId.toString()
            // Clears the device error as soon as a choice is made.
            error_devicetype_error.text = ""
            if (bankname[i] == "Mantra") {
                // DeviceType is set before the install test, so the choice stands while the store
                // page is open; validation tests the install again before capturing.
                DeviceType = bankname[i]
                var isAppInstalled = appInstalledOrNot("com.mantra.rdservice")
                if (isAppInstalled) {

                } else {
                    // Redirect to the Play Store to install the RD service
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.mantra.rdservice")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            } else if (bankname[i] == "Morpho") {
                DeviceType = bankname[i]
                val isAppInstalled = appInstalledOrNot("com.scl.rdservice")
                if (isAppInstalled) {

                } else {
                    // Redirect to the Play Store to install the RD service
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.scl.rdservice")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            } else if (bankname[i] == "Tatvik") {
                DeviceType = bankname[i]
                val isAppInstalled = appInstalledOrNot("com.tatvik.bio.tmf20")
                if (isAppInstalled) {

                } else {
                    // Redirect to the Play Store to install the RD service
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tatvik.bio.tmf20")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            } else if (bankname[i] == "Evolute") {
                DeviceType = bankname[i]
                val isAppInstalled = appInstalledOrNot("com.evolute.rdservice")
                if (isAppInstalled) {

                } else {
                    // Redirect to the Play Store to install the RD service
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.evolute.rdservice")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            } else if (bankname[i] == "Startek") {
                DeviceType = bankname[i]
                val isAppInstalled = appInstalledOrNot("com.acpl.registersdk")
                if (isAppInstalled) {

                } else {
                    // Redirect to the Play Store to install the RD service
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.acpl.registersdk")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
     * becomes false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = requireContext().packageManager
        val app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }

    @SuppressLint("MissingPermission")
    private fun getIMEI() {
        val mTelephony: TelephonyManager =
            requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        ContextCompatHelper.requestPermission(
            requireContext(),
            Manifest.permission.READ_PHONE_STATE
        )
        IMEINo = mTelephony.getDeviceId().toString()
    }

    /**
     * Builds the PID options XML that validation sends to the RD service as PID_OPTIONS. The
     * finger count is the spinner position plus one (position 0 gives "1"); finger type and format
     * are the positions as they are; iCount, iType, pCount and pType are "0"; env is "P". Any
     * exception, such as a view that was never set, is logged and gives null.
     */
    private fun getPIDOptions(): String? {
        try {
            val fCount: Int
            val fType: Int
            val pidVer: String
            val timeout: String
            val posh: String
            val pidOptions = PidOptions()
            val opts = Opts()

            fCount = spinnerTotalFingerCount!!.selectedItemPosition + 1

            fType = spinnerTotalFingerType!!.selectedItemPosition

            val format = spinnerTotalFingerFormat!!.selectedItemPosition
            pidVer = edtxPidVer!!.text.toString()
            timeout = edtxTimeOut!!.text.toString()
            // The positions list is printed without brackets, whitespace or plus signs: ["LEFT",
            // "RIGHT"] prints as "[LEFT, RIGHT]" and becomes "LEFT,RIGHT", while an empty list
            // gives "UNKNOWN".
            posh = if (this.positions!!.size > 0) {
                val regex = "[\\s+]"
                this.positions.toString().replace("[", "").replace("]", "").replace(Regex(regex), "")
            } else {
                "UNKNOWN"
            }

            opts.fCount = fCount.toString()
            opts.fType = fType.toString()
            opts.iCount = "0"
            opts.iType = "0"
            opts.pCount = "0"
            opts.pType = "0"
            opts.format = format.toString()
            opts.pidVer = pidVer
            opts.timeout = timeout
            opts.posh = posh
            opts.env = "P"
            pidOptions.ver = "1.0"
            pidOptions.Opts = opts
            // A fresh Persister writes the options object; the field used for parsing capture
            // results is left alone.
            val serializer: Serializer = Persister()
            val writer = StringWriter()
            serializer.write(pidOptions, writer)
            return writer.toString()
        } catch (ex: Exception) {
            Log.e("Error", ex.toString())
            return null
        }
    }

    /**
     * Finds and wires the form views, builds the device and amount choices, starts location
     * updates, reads the IP and device ID, and adds text watchers that keep the error labels
     * current while typing. The lateinit view fields are set here, so they can't be used before
     * onCreateView has run.
     */
    private fun init(rootView: View){
        positions = ArrayList<String>()
        serializer = Persister()
        radioGroupDevice = rootView.findViewById(R.id.radiogroup_device)!!
        amountLay = rootView.findViewById(R.id.linearAmount)!!
        // The same asksAmount flag makes validation skip the amount checks.
        amountLay.visibility = if (asksAmount) View.VISIBLE else View.GONE
        edtxAdharNo = rootView.findViewById(R.id.edtxAdharNo)
        edtxAdharNo!!.setText("")
        edtxMobileNo = rootView.findViewById(R.id.edtxCusNo)
        edtxMobileNo!!.setText("")
        edtxAmount = rootView.findViewById(R.id.edtxAmount)
        edtxAmount!!.setText("")
        btnCapture = rootView.findViewById(R.id.btnCapture)

        spinnerTotalFingerCount = rootView.findViewById(R.id.spinnerTotalFingerCount)
        spinnerTotalFingerType = rootView.findViewById(R.id.spinnerTotalFingerType)
        spinnerTotalFingerFormat = rootView.findViewById(R.id.spinnerTotalFingerFormat)
        edtxTimeOut = rootView.findViewById(R.id.edtxTimeOut)
        edtxPidVer = rootView.findViewById(R.id.edtxPidVer)
        spinnerEnv = rootView.findViewById(R.id.spinnerEnv)

        btnDeviceInfo = rootView.findViewById(R.id.btnDeviceInfo)
        txtOutput = rootView.findViewById(R.id.txtOutput)
        searchbank = rootView.findViewById(R.id.search_bank)!!
        scanAadharNo = rootView.findViewById(R.id.scanAadhar)!!
        rGAmount = rootView.findViewById(R.id.radiogroup_amount)!!
        error_aadhar_error = rootView.findViewById(R.id.aadhar_error)!!
        error_cus_no_error = rootView.findViewById(R.id.cus_no_error)!!
        error_devicetype_error = rootView.findViewById(R.id.devicetype_error)!!
        error_search_bank_error = rootView.findViewById(R.id.search_bank_error)!!
        error_latlong_error = rootView.findViewById(R.id.latlong_error)!!
        error_imei_error = rootView.findViewById(R.id.imei_error)!!
        error_ip_error = rootView.findViewById(R.id.ip_error)!!
        error_amt_error = rootView.findViewById(R.id.amt_error)!!
        // Four views share onClick, which tells them apart by ID.
        btnCapture!!.setOnClickListener(this)
        btnDeviceInfo!!.setOnClickListener(this)
        searchbank.setOnClickListener(this)
        scanAadharNo.setOnClickListener(this)
        addBankButtons(radioGroupDevice)
        addAmtButtons(rGAmount)

        // The location arrives later through the listener, so a capture attempted before the first
        // fix stops at the location check.
        getLocation()
        NetwordDetect()
        // Stores the ID chosen by getDeviceId as IMEINo.
        IMEINo = getDeviceId().toString()
        edtxAdharNo!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if ( s.length > 0) {
                    // Counts the characters left after removing the mask's spaces: "1234 5678 901"
                    // has 11 and shows the message, and 12 clear it.
                    if (edtxAdharNo!!.text.toString().replace(" ", "").length <= 11) error_aadhar_error.text = "Please enter your 12-Digit Aadhaar Number" else error_aadhar_error.text = ""
                } else {
                    error_aadhar_error.text = ""
                }
            }
        })

        edtxMobileNo!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if ( s.length > 0) {
                    // Fewer than 10 characters after removing spaces shows the message; 10 or more
                    // clear it.
                    if (edtxMobileNo!!.text.toString().replace(" ", "").length <= 9) error_cus_no_error.text = "Please enter valid Mobile Number" else error_cus_no_error.text = ""
                } else {
                    error_cus_no_error.text = ""
                }
            }
        })

        edtxAmount!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if ( s.length > 0) {
                    // Parsed as a Double, so "150.5" counts as above 99 and sets CBStatus to "Y".
                    val Amt: Double = edtxAmount!!.getText().toString().toDouble()
                    if (Amt <= 99) {
                        error_amt_error.text = "Amount should be greater then 99"
                        CBStatus = "N"
                    } else if (!(Amt > 10000)) {
                        error_amt_error.text = ""
                        CBStatus = "Y"
                    } else {
                        error_amt_error.text = "Amount should not be greater then 10000"
                        CBStatus = "N"
                    }
                } else {
                    error_amt_error.text = "Please Enter Amount"
                    CBStatus = "N"
                    // Emptying the field rebuilds the preset buttons, so none of them stays
                    // checked.
                    addAmtButtons(rGAmount)
                }
            }
        })
    }


    /**
     * Reads the three inputs into the shared fields and runs all eight checks without stopping at
     * the first failure, so each error label is updated; focus goes to the view of the last
     * failing check. When all pass and the device is online, it picks the RD service package and
     * request code for the chosen device and starts the capture, or opens the store page if the
     * app is missing.
     */
    private fun validation() {

        // The confirmation dialog, the request and the receipt use these fields later, so they are
        // refreshed on each press of the capture button.
        AadharNoW = edtxAdharNo!!.getText().toString().trim().replace(" ", "")
        MobileNumberW = edtxMobileNo!!.getText().toString().replace(" ", "")
        AmountW = edtxAmount!!.getText().toString().trim().replace(" ", "")

        var focusView: View? = null
        var cancel = false
        // A latitude of exactly "0.0" is treated as no location.
        if (LATSTR == "" || LATSTR == "0.0") {
            error_latlong_error.text = "Please Check Location Permission!!"
            focusView = edtxAdharNo
            cancel = true
        } else {
            error_latlong_error.text = ""
        }

        if (IMEINo == "") {
            error_imei_error.visibility = View.VISIBLE
            error_imei_error.text = "Empty IMEI NO!!"
            focusView = edtxAdharNo
            cancel = true
        } else {
            error_imei_error.visibility = View.GONE
            error_imei_error.text = ""
        }

        if (IPAddress == "") {
            error_ip_error.visibility = View.VISIBLE
            error_ip_error.text = "Empty IP Address!!"
            focusView = edtxAdharNo
            cancel = true
        } else {
            error_ip_error.visibility = View.GONE
            error_ip_error.text = ""
        }

        // Both amount checks write the same label, and the second runs last: an empty amount has
        // CBStatus "N", so the label ends up as "Please Enter valid amount!!".
        if (asksAmount && TextUtils.isEmpty(AmountW)) {
            error_amt_error.text = "Please Enter Amount"
            focusView = edtxAmount
            cancel = true
        } else {
            error_amt_error.text = ""
        }

        if (asksAmount && CBStatus == "N") {
            error_amt_error.text = "Please Enter valid amount!!"
            focusView = edtxAmount
            cancel = true
        } else {
            error_amt_error.text = ""
        }

        if (BankName == "") {
            error_search_bank_error.text = "Please select your bank"
            focusView = edtxAdharNo
            cancel = true
        } else {
            error_search_bank_error.text = ""
        }

        // At least 12 characters after spaces are removed.
        if (TextUtils.isEmpty(AadharNoW) || AadharNoW.length <= 11) {
            error_aadhar_error.text = "Please Enter Aadhaar Number"
            focusView = edtxAdharNo
            cancel = true
        } else {
            error_aadhar_error.text = ""
        }

        // At least 10 characters after spaces are removed.
        if (TextUtils.isEmpty(MobileNumberW) || MobileNumberW.length <= 9) {
            error_cus_no_error.text = "Please Enter Valid Mobile Number"
            focusView = edtxMobileNo
            cancel = true
        } else {
            error_cus_no_error.text = ""
        }

        // The device check runs last, so when it fails, focus goes to the device group whatever
        // else failed.
        if (TextUtils.isEmpty(DeviceType)) {
            error_devicetype_error.text = "You need to select device type!!"
            focusView = radioGroupDevice
            cancel = true
        } else {
            error_devicetype_error.text = ""
        }


        if (cancel == true) {
            // Each failing check sets focusView together with cancel, so it is not null here.
            focusView!!.requestFocus()
        } else {

            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(edtxMobileNo!!.getWindowToken(), 0)

            if (!Util.isConnected(requireContext()))
                Toast.makeText(
                    requireContext(),
                    getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            else {
                var TYPE: String? = null
                var captureRequestCode: Int = 0
                var pkgFound: Boolean = false
                // Request codes 2 to 6 follow the device order in this when and have to match the
                // branches of onActivityResult.
                when (DeviceType) {
                    "Mantra" -> {
                        TYPE = "com.mantra.rdservice"
                        pkgFound = appInstalledOrNot("com.mantra.rdservice")
                        captureRequestCode = 2
                    }
                    "Morpho" -> {
                        TYPE = "com.scl.rdservice"
                        pkgFound = appInstalledOrNot("com.scl.rdservice")
                        captureRequestCode = 3
                    }
                    "Tatvik" -> {
                        TYPE = "com.tatvik.bio.tmf20"
                        pkgFound = appInstalledOrNot("com.tatvik.bio.tmf20")
                        captureRequestCode = 4
                    }
                    "Evolute" -> {
                        TYPE = "com.evolute.rdservice"
                        pkgFound = appInstalledOrNot("com.evolute.rdservice")
                        captureRequestCode = 5
                    }
                    "Startek" -> {
                        TYPE = "com.acpl.registersdk"
                        pkgFound = appInstalledOrNot("com.acpl.registersdk")
                        captureRequestCode = 6
                    }
                    else -> {
                        // Only a name outside the five choices gets here, since an empty one
                        // already failed the device check above.
                        return
                    }
                }

                if (pkgFound) {
                    try {
                        // If getPIDOptions returns null, the !! throws inside this try and the
                        // exception is only logged, so no capture starts.
                        val REQ_XML = getPIDOptions()!!
                        val intent = Intent()
                        // Standard RD service fingerprint capture action; setPackage sends it only
                        // to the chosen device's app, so no app chooser appears.
                        intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"

                        intent.setPackage(TYPE)
                        intent.putExtra("PID_OPTIONS", REQ_XML)
                        startActivityForResult(intent, captureRequestCode)

                    } catch (ex: Exception) {
                        Log.e("Error", ex.toString())
                    }

                } else {
                    val uri: Uri
                    // TYPE holds the missing package name, which becomes the id parameter of the
                    // store page.
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=$TYPE")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }
        }

    }

    /**
     * These accessors expose the views and session values; a setter only replaces the field, and
     * the listeners and text watchers that init added stay on the views they were added to.
     */
    fun getEdtxAdharNo(): MaskedEditText? {
        return edtxAdharNo
    }

    fun setEdtxAdharNo(edtxAdharNo: MaskedEditText?) {
        this.edtxAdharNo = edtxAdharNo
    }

    fun getEdtxMobileNo(): MaskedEditText? {
        return edtxMobileNo
    }

    fun setEdtxMobileNo(edtxMobileNo: MaskedEditText?) {
        this.edtxMobileNo = edtxMobileNo
    }

    fun getEdtxAmount(): EditText? {
        return edtxAmount
    }

    fun setEdtxAmount(edtxAmount: EditText?) {
        this.edtxAmount = edtxAmount
    }

    fun getBtnCapture(): Button? {
        return btnCapture
    }

    fun setBtnCapture(btnCapture: Button?) {
        this.btnCapture = btnCapture
    }

    fun getEdtxPidVer(): EditText? {
        return edtxPidVer
    }

    fun setEdtxPidVer(edtxPidVer: EditText?) {
        this.edtxPidVer = edtxPidVer
    }

    fun getEdtxTimeOut(): EditText? {
        return edtxTimeOut
    }

    fun setEdtxTimeOut(edtxTimeOut: EditText?) {
        this.edtxTimeOut = edtxTimeOut
    }

    fun getTxtOutput(): TextView? {
        return txtOutput
    }

    fun setTxtOutput(txtOutput: TextView?) {
        this.txtOutput = txtOutput
    }

    fun getBtnDeviceInfo(): Button? {
        return btnDeviceInfo
    }

    fun setBtnDeviceInfo(btnDeviceInfo: Button?) {
        this.btnDeviceInfo = btnDeviceInfo
    }

    fun getMerchantID(): String {
        return MerchantID
    }

    /**
     * A new merchant ID, like a new retailer ID or token, applies from the next request, and
     * onSaveInstanceState saves whatever values are current.
     */
    fun setMerchantID(MerchantID: String) {
        this.MerchantID = MerchantID
    }

    fun getRetailerIDD(): String {
        return retailerIDD
    }

    fun setRetailerIDD(retailerIDD: String) {
        this.retailerIDD = retailerIDD
    }

    fun getToken(): String {
        return token
    }

    fun setToken(token: String) {
        this.token = token
    }

    fun getAmountLay(): LinearLayout {
        return amountLay
    }

    /**
     * Replacing the layout doesn't reapply the asksAmount visibility that init set.
     */
    fun setAmountLay(amountLay: LinearLayout) {
        this.amountLay = amountLay
    }

    /**
     * From Android 10 on, ANDROID_ID is used instead of the telephony device ID. Below that, the
     * telephony ID is used, with ANDROID_ID as the fallback when it returns null or the
     * phone-state permission is not granted.
     */
    fun getDeviceId(): String {
        var deviceId: String

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(
                requireContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } else {
            val mTelephony: TelephonyManager =
                requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            ContextCompatHelper.requestPermission(
                requireContext(),
                Manifest.permission.READ_PHONE_STATE
            )

            deviceId = if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && mTelephony.getDeviceId() != null) {
                mTelephony.getDeviceId()
            } else {
                Settings.Secure.getString(
                    requireContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            }
        }
        // init stores the result in IMEINo, and validation rejects only an empty string.
        return deviceId
    }

    /**
     * Posts to the UI thread, so it can be called from any thread while the fragment is attached;
     * requireActivity throws otherwise.
     */
    private fun setText(result: String) {
        requireActivity().runOnUiThread { txtOutput!!.text = result }
    }

    /**
     * Kept so that onDestroyView can stop the updates; set only after requestLocationUpdates
     * succeeded.
     */
    private var activeLocationListener: LocationListener? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The array order of merchant ID, retailer ID and token has to match the indexes that
        // onCreateView reads back.
        outState.putStringArray("session", arrayOf(MerchantID, retailerIDD, token))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops location updates when the view goes away; the next onCreateView runs init, which
        // registers a new listener.
        activeLocationListener?.let {
            (requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.removeUpdates(it)
        }
        activeLocationListener = null
    }

    /**
     * Asks the network provider for updates with no minimum time or distance, so each fix
     * overwrites LATSTR and LONGSTR. Without location permission the SecurityException gives a
     * toast, the coordinates stay empty, and validation reports the location error.
     */
    fun getLocation(){
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                LATSTR = location.latitude.toString()
                LONGSTR = location.longitude.toString()
            }

            // Empty bodies, since only location changes are used.
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }

        try {
            locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
            activeLocationListener = locationListener
        } catch (e: SecurityException) {
            Toast.makeText(context, "Fehler bei der Erfassung!", Toast.LENGTH_SHORT).show()
        }
    }

}
