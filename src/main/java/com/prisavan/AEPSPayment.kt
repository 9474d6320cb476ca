/*
 * Hosts a flow of banking operations: it checks the identifiers passed in the launching Intent,
 * asks for location, phone-state and storage permissions, then fetches a session token in the
 * background. When that token arrives, it builds four tabbed fragments that each receive the
 * identifiers and token. Every exit path sets result code 111 with an "ezypay_response_inner"
 * extra and finishes, so the caller always gets a message back. Shared mutable state lives in the
 * activity fields: the ID strings, TOKEN, and a progressDialog that is replaced before each token
 * request and dismissed when the request completes.
 */
package com.prisavan

import permission.PermissionRequester
import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.prisavan.fragment.BalanceInquiryFragment
import com.prisavan.fragment.BankDetail
import com.prisavan.fragment.CashWithdrawalFragment
import com.prisavan.fragment.MiniStatementFragment
import com.prisavan.fragment.TransactionReport
import com.prisavan.global.SettingShared
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.tabs.TabLayout
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import androidx.core.content.ContextCompat

import org.json.JSONArray
import org.json.JSONObject

public class AEPSPayment : AppCompatActivity() {
    public lateinit var psh: SettingShared
    public lateinit var progressDialog: ProgressDialog
    private var googleApiClient: GoogleApiClient? = null
    public var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    public var bankList: ArrayList<BankDetail>? = null
    /**
     * Filled from the launching Intent in onCreate, where a missing extra becomes "". These four
     * strings are sent to the token service and passed to the fragments.
     */
    public var MarchentIDD: String = ""
    public var RetailerIDD: String = ""
    public var AuthCODE: String = ""
    public var MPIN: String = ""
    /**
     * Empty until getToken.onPostExecute stores the SessionID. It must be set before
     * setupViewPager runs, because the fragments capture its value when they are constructed.
     */
    public var TOKEN: String = ""
    public var cmpLOGO: ImageView? = null
    public var cmpNAME: TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps)
        var toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        progressDialog = ProgressDialog(this)
        psh = SettingShared(this)
        // The elvis operator turns an absent extra into "", so the completeness check below
        // catches it instead of failing on null.
        MarchentIDD = getIntent().getStringExtra("Merchantid") ?: ""
        RetailerIDD = getIntent().getStringExtra("Retailerid") ?: ""
        AuthCODE = getIntent().getStringExtra("Authcode") ?: ""
        MPIN = getIntent().getStringExtra("Mpin") ?: ""
        viewPager = findViewById<ViewPager>(R.id.viewpager)
        tabLayout = findViewById<TabLayout>(R.id.tabs)
        cmpLOGO = findViewById<ImageView>(R.id.cmplogo)
        cmpNAME = findViewById<TextView>(R.id.cmpName)
        cmpNAME!!.setText("${getIntent().getStringExtra("cmp_name")}")
        var extras: Bundle? = getIntent().getExtras()
        if (extras != null) {
            // Bundle.getInt returns 0 when the "picture" key is absent, so the logo then receives
            // resource id 0.
            var i = extras.getInt("picture")
            cmpLOGO!!.setImageResource(i)
        }
        // All four values are required. If any one is empty, the activity returns code 111 with an
        // explanatory message and never asks for permissions or a token.
        if (MPIN.equals("") || AuthCODE.equals("") || RetailerIDD.equals("") || MarchentIDD.equals("")) {
            var intent = Intent()
            intent.putExtra("ezypay_response_inner", "Please provide all required values!!")
            setResult(111, intent)
            finish()
        } else {
            requestPermission()
        }
    }

    public override fun onBackPressed() {
        // Wipes every entry in the "MY_SHARED_PREFGB" preferences file each time the user backs
        // out, whether or not a response was stored.
        var preferences = getSharedPreferences("MY_SHARED_PREFGB", Context.MODE_PRIVATE)
        var editor = preferences.edit()
        editor.clear()
        editor.apply()
        // Both branches use result code 111. Only the extra differs: it is an empty string when
        // psh holds no response, otherwise the stored response text.
        if (psh.getResponse().equals("")) {
            var intent = Intent()
            intent.putExtra("ezypay_response_inner", "")
            setResult(111, intent)
        } else {
            var intent = Intent()
            intent.putExtra("ezypay_response_inner", psh.getResponse())
            setResult(111, intent)
        }
        finish()
    }

    /**
     * Background request for the session token. It reads the activity's ID fields directly and
     * ignores its vararg params, and its result is handled on the UI thread in onPostExecute.
     */
    public inner class getToken() : AsyncTask<String?, String?, String?>() {
        public override fun doInBackground(vararg params: String?): String? {
            var result = CallWebService().callGenerateSdkSessionID(Util.METHOD_Token, AuthCODE, MPIN, RetailerIDD, MarchentIDD)
            var res = result
            return res
        }

        public override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                var jsonObject = JSONObject(result)
                if (!result.equals(null, false)) {
                    progressDialog.dismiss()
                    // Status 1 means success. Any other value is treated as a failure, and the
                    // server's "errormessage" is returned to the caller.
                    if (jsonObject.getInt("Status") == 1) {
                        var jsonArray: JSONArray? = jsonObject.getJSONArray("ExtraInfo")
                        if (jsonArray != null) {
                            // Only the first element of "ExtraInfo" is read. An empty array throws
                            // here and is handled by the catch below as "Server Down!!".
                            var sessionID: String = jsonArray.getJSONObject(0).getString("SessionID")
                            TOKEN = sessionID
                            // The adapter is attached before setupWithViewPager, so the tab strip
                            // can read the four page titles from it.
                            setupViewPager(viewPager!!)
                            tabLayout!!.setupWithViewPager(viewPager)
                        }
                    } else {
                        var intent = Intent()
                        intent.putExtra("ezypay_response_inner", jsonObject.getString("errormessage"))
                        setResult(111, intent)
                        // finish() runs before the toast, but because the toast uses the
                        // application context it can still appear after the activity closes.
                        finish()
                        Toast.makeText(getApplicationContext(), jsonObject.getString("errormessage"), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    progressDialog.dismiss()
                    Toast.makeText(getApplicationContext(), "Fail!!", Toast.LENGTH_SHORT).show()
                    var intent = Intent()
                    intent.putExtra("ezypay_response_inner", "Fail!!")
                    setResult(111, intent)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.dismiss()
                var intent = Intent()
                intent.putExtra("ezypay_response_inner", "Server Down!!")
                setResult(111, intent)
                finish()
            }
        }
    }

    /**
     * Tab order follows the order of the addFragment calls: balance, withdrawal, statement,
     * report. TransactionReport receives only the token, while the other three also get the
     * merchant and retailer IDs.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        var intent = getIntent()
        var bundle = intent.getExtras()
        var supportFragmentManager = getSupportFragmentManager()
        var adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(BalanceInquiryFragment(MarchentIDD, RetailerIDD, TOKEN), "Balance Inquiry")
        adapter.addFragment(CashWithdrawalFragment(MarchentIDD, RetailerIDD, TOKEN), "Cash Withdrawals")
        adapter.addFragment(MiniStatementFragment(MarchentIDD, RetailerIDD, TOKEN), "Mini Statement")
        adapter.addFragment(TransactionReport(TOKEN), "Transaction Report")
        viewPager.setAdapter(adapter)
    }

    /**
     * Keeps fragments and titles in two parallel lists, so position n in one list matches position
     * n in the other. getCount is taken from the fragment list alone.
     */
    public inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val mFragmentList: ArrayList<Fragment> = ArrayList<Fragment>()
        private val mFragmentTitleList: ArrayList<String> = ArrayList<String>()

        public override fun getItem(position: Int): Fragment {
            return mFragmentList.get(position)
        }

        public override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Appends to both lists together, which keeps them the same length. This is what lets
         * getPageTitle index safely at any position below getCount.
         */
        public fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        public override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList.get(position)
        }
    }

    private var LATSTR: String = ""
    private var LONGSTR: String = ""
    public val REQUEST_CODE_PERMISSIONS: Int = 101

    /**
     * Walks the permissions returned for request 101 and records whether coarse and background
     * location were granted. It then starts full updates, foreground-only updates, or nothing.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            var coarsePermissionChecked: Boolean = false
            var backgroundPermissionChecked: Boolean = false
            var i: Int = 0
            var lengthi: Int = permissions.size
            while (i < lengthi) {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION, true)) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so ">=" is true exactly
                    // for a granted result.
                    if (grantResults[i] >= PackageManager.PERMISSION_GRANTED) {
                        coarsePermissionChecked = true
                    } else {
                        Toast.makeText(getApplicationContext(), "Location Permission denied", Toast.LENGTH_SHORT).show()
                        // A denied coarse permission backs out of the activity, which returns code
                        // 111 to the caller, and it stops the scan of any remaining entries.
                        onBackPressed()
                        break
                    }
                } else if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true)) {
                    if (grantResults[i] >= PackageManager.PERMISSION_GRANTED) {
                        // A background grant also sets the coarse flag, so a result that lists
                        // only background location can still reach handleLocationUpdates.
                        coarsePermissionChecked = true
                        backgroundPermissionChecked = true
                    }
                }
                i++
            }
            // Example: coarse granted (0) and background denied (-1) leaves coarse true and
            // background false, so only the foreground toast is shown and no token is requested.
            if (coarsePermissionChecked) {
                if (backgroundPermissionChecked) {
                    handleLocationUpdates()
                } else {
                    handleForegroundLocationUpdates()
                }
            }
        }
    }

    private fun handleForegroundLocationUpdates() {
        Toast.makeText(getApplicationContext(), "Start foreground location updates", Toast.LENGTH_SHORT).show()
    }

    /**
     * Replaces progressDialog with a fresh, non-cancelable one before starting getToken, because
     * onPostExecute dismisses whatever instance the field holds at that moment.
     */
    private fun handleLocationUpdates() {
        if (Util.isConnected(this)) {
            progressDialog = ProgressDialog(this)
            progressDialog.setMessage("Please wait....")
            progressDialog.setCancelable(false)
            progressDialog.show()
            getToken().execute()
        } else {
            Toast.makeText(this, "Please Check internet", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks only for the permissions still missing: background location alone if coarse is already
     * held, or both together otherwise. If both are already held, it goes straight to the token
     * request.
     */
    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            var backgroundLocationPermissionApproved: Boolean = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (backgroundLocationPermissionApproved) {
                handleLocationUpdates()
            } else {
                PermissionRequester.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_BACKGROUND_LOCATION), REQUEST_CODE_PERMISSIONS)
            }
        } else {
            PermissionRequester.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), REQUEST_CODE_PERMISSIONS)
        }
    }

    private fun requestPermission() {
        // Requests five permissions in one batch. Dexter reports the combined outcome to
        // onPermissionsChecked, or sends a request failure to the error listener.
        Dexter.withActivity(this).withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(object : MultiplePermissionsListener {
            public override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                // The token is fetched only when every permission is granted and the device is
                // online. A partial grant leaves the screen without tabs.
                if (report.areAllPermissionsGranted()) {
                    if (Util.isConnected(this@AEPSPayment)) {
                        progressDialog = ProgressDialog(this@AEPSPayment)
                        progressDialog.setMessage("Please wait....")
                        progressDialog.setCancelable(false)
                        progressDialog.show()
                        getToken().execute()
                    } else {
                        Toast.makeText(this@AEPSPayment, "Please Check internet", Toast.LENGTH_SHORT).show()
                    }
                }
                // This is checked independently of the block above, so a report with some
                // permissions permanently denied still leads to the settings dialog.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showSettingsDialog()
                }
            }

            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) : kotlin.Unit{
                // Continues the system prompt straight away without showing any rationale to the
                // user.
                token.continuePermissionRequest()
            }
        }).withErrorListener(object : PermissionRequestErrorListener {
            override fun onError(error: DexterError): kotlin.Unit {
                Toast.makeText(getApplicationContext(), "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show()
            }
        }).onSameThread().check()
    }

    /**
     * Offers a route to the app's settings page when a permission can no longer be requested
     * through the system prompt. Cancel just closes the dialog.
     */
    private fun showSettingsDialog() {
        var builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS", DialogInterface.OnClickListener { dialog, which -> 
                    dialog.dismiss()
                    openSettings() })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.create().show()
    }

    private fun openSettings() {
        var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme URI with this app's package name makes the settings screen open on
        // this app's own details page.
        var uri = Uri.fromParts("package", getPackageName(), null)
        intent.setData(uri)
        startActivityForResult(intent, 101)
    }

    public val REQUEST_CHECK_SETTINGS: Int = 1

    private fun inti(): kotlin.Unit {

    }

    private fun showToastLong(msg: String) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show()
    }

}
