/*
 * Shows a searchable list of banks and returns the one the user picks to the calling screen.
 * onCreate sets up the toolbar and preferences, then initi either fetches the list through
 * getAePSBank when psh.aepsBankList is empty or parses that stored JSON in loadData. Both paths
 * end in setdata, which sorts dataList, binds it to a BankAdapter and installs the click handler
 * that sends the choice back. A second toolbar holds a SearchView whose text is passed to the
 * adapter's filter, and circleReveal animates swapping between the two toolbars. Every exit calls
 * setResult with code 111 and the extras bankname, bankcode and, on most paths, status.
 */
package com.prisavan.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prisavan.CallWebService
import com.prisavan.R
import com.prisavan.Util
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.Collections

import org.json.JSONArray

class SearchBankActivity : AppCompatActivity() {

    lateinit var recyclerViewCategory: RecyclerView
    lateinit var allAdapter: BankAdapter
    /**
     * Assigned only by loadData or by a successful fetch. Offline, or after a failed fetch, it
     * stays unassigned, which is why the search menu checks isInitialized.
     */
    lateinit var dataList: ArrayList<BankDetail>

    lateinit var searchtollbar: Toolbar
    lateinit var search_menu: Menu
    lateinit var item_search: MenuItem
    lateinit var toolbar: Toolbar
    lateinit var titleText: TextView
    lateinit var progressDialog: ProgressDialog
    lateinit var prefs: SharedPreferences
    lateinit var psh: MyShared



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_bank_activity)

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Leaving through the toolbar's up arrow returns empty bankname, bankcode and status, so
        // the caller can tell that nothing was chosen.
        toolbar.setNavigationOnClickListener{

            val myBackIntent = Intent()
                myBackIntent.putExtra("bankname", "")
                myBackIntent.putExtra("bankcode", "")
                myBackIntent.putExtra("status", "")
                setResult(111, myBackIntent)
                finish()
        }

        progressDialog = ProgressDialog(this)
        psh = MyShared(this)
        prefs = (this).getSharedPreferences("MY_SHARED_PREFGB",
                MODE_PRIVATE)
        initi()

    }

    /**
     * Compares names case-insensitively first and breaks ties case-sensitively, so the order is
     * stable. For "sbi" and "SBI" the first comparison gives 0, and compareTo then puts "SBI"
     * first because 'S' (83) sorts before 's' (115).
     */
    private val ALPHABETICAL_ORDER: Comparator<BankDetail> = Comparator { o1, o2 ->
        var res = String.CASE_INSENSITIVE_ORDER.compare(o1!!.bankName, o2!!.bankName)
        if (res == 0) {
            res = o1.bankName.compareTo(o2.bankName)
        }
        res
    }







    /**
     * Collapsing the search item and tapping the search toolbar's navigation both run a hide
     * reveal on the search toolbar and show the main toolbar again. The SearchView is wired last,
     * after the menu has been inflated.
     */
    private fun setSearchtollbar() {
        searchtollbar = findViewById<Toolbar>(R.id.searchtoolbar)!!
        searchtollbar.inflateMenu(R.menu.menu_search)
        search_menu = searchtollbar.menu
        searchtollbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                circleReveal(R.id.searchtoolbar, 1, true, false)
                toolbar.visibility = View.VISIBLE
            }
        })
        item_search = search_menu.findItem(R.id.action_filter_search)
        MenuItemCompat.setOnActionExpandListener(
                item_search,
                object : MenuItemCompat.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        circleReveal(R.id.searchtoolbar, 1, true, false)
                        toolbar.visibility = View.VISIBLE
                        return true
                    }


                })

        initSearchView()
    }


    /**
     * Writes dataList as a JSON array under the key "AepsBanks" in the MY_SHARED_PREFGB
     * preferences. commit() writes synchronously on the calling thread.
     */
    fun savedata() {
        val gson = Gson()
        val json = gson.toJson(dataList)
        val editor = prefs.edit()
        editor.putString("AepsBanks", json)
        editor.commit()

    }


    private fun initi(){
        recyclerViewCategory = findViewById(R.id.category_rcy_view)!!
        intent.getStringExtra("tokenID")
        if (!Util.isConnected(this)) {
            Toast.makeText(this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
        } else {

            // An empty stored list means a network fetch, with a non-cancelable progress dialog
            // that onPostExecute dismisses. Otherwise the stored JSON is parsed directly.
            if(psh.aepsBankList==""){
                progressDialog = ProgressDialog(this)
                progressDialog.setCancelable(false)
                progressDialog.show()
                getAePSBank().execute()
            }else{
                loadData()
            }

        }
        // The search toolbar is set up even when offline, so the search UI exists although no data
        // was loaded.
        setSearchtollbar()
    }

    /**
     * Sorting before binding matters because the click handler indexes dataList by the position it
     * is given.
     */
    private fun setdata(){
        Collections.sort(dataList, ALPHABETICAL_ORDER)
        allAdapter = BankAdapter(this)
        recyclerViewCategory.setLayoutManager(LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false))
        recyclerViewCategory.setAdapter(allAdapter)
        allAdapter.setHistoryListItems(this, dataList)

        recyclerViewCategory.addOnItemClickListener(object :
            OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {

                // The extra "from_l" selects which capability flag to check: "balance", "mini" or
                // "cash". If the chosen bank's flag for that flow is the string "False", status
                // "ok" is returned; otherwise status is "notok". Any other "from_l" value always
                // yields "notok".
                var openError=false
                if(intent.getStringExtra("from_l").equals("balance")){
                    if(dataList[position].balance.equals("False")){
                        openError=true
                    }
                }
                if(intent.getStringExtra("from_l").equals("mini")){
                    if(dataList[position].mini.equals("False")){
                        openError=true
                    }
                }
                if(intent.getStringExtra("from_l").equals("cash")){
                    if(dataList[position].cash.equals("False")){
                        openError=true
                    }
                }
                val myBackIntent = Intent()
                if(openError==true){
                    myBackIntent.putExtra("bankname", dataList[position].bankName.toString())
                    myBackIntent.putExtra("bankcode", dataList[position].bankCode.toString())
                    myBackIntent.putExtra("status", "ok")
                    setResult(111, myBackIntent)
                    finish()
                }else{
                    myBackIntent.putExtra("bankname", dataList[position].bankName.toString())
                    myBackIntent.putExtra("bankcode", dataList[position].bankCode.toString())
                    myBackIntent.putExtra("status", "notok")
                    setResult(111, myBackIntent)
                    finish()
                }

            }

        })
    }
    interface OnItemClickListener {
        fun onItemClicked(position: Int, view: View)
    }

    /**
     * Instead of using adapter callbacks, a click listener is attached to each child view as it
     * attaches and removed as it detaches. The position passed on is the holder's adapterPosition
     * at the moment of the click.
     */
    fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {

        this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {

            override fun onChildViewDetachedFromWindow(view: View) {
                view?.setOnClickListener(null)
            }

            override fun onChildViewAttachedToWindow(view: View) {
                view?.setOnClickListener {
                    val holder = getChildViewHolder(view)
                    onClickListener.onItemClicked(holder.adapterPosition, view)
                }
            }
        })
    }

    /**
     * Runs a circular reveal on the given view, centred at cx on the vertical middle, with the
     * centre moved left from the right edge to sit over the search action. The subtraction is
     * posFromRight*d - d/2, where d is the action button's minimum width. For example, with width
     * 1080, d 100 and overflow 80, posFromRight 1 gives 1080-(100-50)=1030, then 1030-80=950, so
     * cx is 950. The radius also becomes 950, growing from 0 when showing and shrinking to 0 when
     * hiding.
     */
    fun circleReveal(viewID: Int, posFromRight: Int, containsOverflow: Boolean, isShow: Boolean) {
        val myView = findViewById<View>(viewID)!!
        var width = myView.width
        if (posFromRight > 0)
            width -= posFromRight * resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - resources.getDimensionPixelSize(
                    R.dimen.abc_action_button_min_width_material
            ) / 2
        if (containsOverflow)
            width -= resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
        val cx = width
        val cy = myView.height / 2

        val anim: Animator
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0f, width.toFloat())
        else
            anim = ViewAnimationUtils.createCircularReveal(
                    myView,
                    cx,
                    cy,
                    width.toFloat(),
                    0f
            )

        anim.duration = 330

        // make the view invisible when the animation is done
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The view is only set INVISIBLE at the end of a hide, because it must stay
                // visible while the shrinking circle is drawn.
                if (!isShow) {
                    super.onAnimationEnd(animation)
                    myView.visibility = View.INVISIBLE
                }
            }
        })

        // make the view visible and start the animation
        if (isShow)
            // A show must make the view visible before the animation starts, or the reveal would
            // not be seen.
            myView.visibility = View.VISIBLE

        // start the animation
        anim.start()
    }
    /**
     * Restyles the SearchView's internal close button and text field, found by their appcompat
     * ids. Each text change is passed to allAdapter.filter, while submit returns false and is left
     * to the default handling.
     */
    fun initSearchView() {
        val mSearchView = search_menu.findItem(R.id.action_filter_search)
                .actionView as SearchView
        mSearchView.isSubmitButtonEnabled = false

        val closeButton = mSearchView.findViewById<ImageView>(R.id.search_close_btn)!!
        closeButton.setImageResource(R.drawable.ic_baseline_close_24)
        val txtSearch = mSearchView.findViewById<EditText>(R.id.search_src_text)!!
        txtSearch.hint = "Search Your Bank"
        txtSearch.setHintTextColor(Color.LTGRAY)
        txtSearch.setTextColor(Color.LTGRAY)
        val autoComplete = mSearchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)!!

        // set the search cursor drawable through the hidden TextView field
        try {
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f.set(autoComplete, R.drawable.search_cursor)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {

                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                allAdapter.filter(newText)
                return true
            }


        })

    }

    /**
     * Deserializes the stored JSON into an ArrayList of BankDetail, using a TypeToken so Gson
     * keeps the generic element type, then binds it through setdata.
     */
    fun loadData(){
        val gson = Gson()
        val arrayBookType=object : TypeToken<ArrayList<BankDetail>?>() {}.type
        dataList = gson.fromJson(psh.aepsBankList, arrayBookType)

        setdata()
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_home , menu)
        return true
    }

    /**
     * The system back button returns empty bankname and bankcode with result 111 but, unlike the
     * toolbar arrow, sets no status extra.
     */
    override fun onBackPressed() {
                val myBackIntent = Intent()
                myBackIntent.putExtra("bankname", "")
                myBackIntent.putExtra("bankcode", "")
                setResult(111, myBackIntent)
                finish()


    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            R.id.action_search -> {
                // dataList is lateinit and only assigned after a successful fetch or a cache load,
                // so this checks that it is assigned and non-empty before the search bar opens;
                // offline or after a failed fetch it is still unassigned.
                if(::dataList.isInitialized && dataList.size>0){
                    // Reveals the search toolbar, expands its SearchView and hides the main
                    // toolbar. Collapsing reverses this through the expand listener set in
                    // setSearchtollbar.
                    circleReveal(R.id.searchtoolbar, 1, true, true)
                    item_search.expandActionView()
                    toolbar.visibility = View.GONE
                }
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    inner class getAePSBank : AsyncTask<String, String, String>() {

        /**
         * Runs off the main thread and calls the bank-master web method with the caller's tokenID
         * extra. The raw response string is passed to onPostExecute.
         */
        override fun doInBackground(vararg params: String?): String {

            val response: String
            val ankMaster : CallWebService = CallWebService()
            response =
                    ankMaster.AepsBankMaster(Util.METHOD_AEPS_BankMaster, intent.getStringExtra("tokenID").toString())
            Log.v("response", "response==$response")
            return response

        }

        /**
         * The response is expected to be a JSON array whose first object has an integer Status. A
         * Status of 1 carries the BankDetails array. Any other Status shows that object's
         * errormessage in a toast, and the dialog is dismissed on both branches.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.v("response", "OnPostresponse==$result")
            try {
                val json = JSONArray(result)
                if (!result.equals(null)) {
                    progressDialog.dismiss()

                    if (json.getJSONObject(0).getInt("Status") == 1) {

                        val BankMaster : JSONArray = json.getJSONObject(0).getJSONArray("BankDetails");

                        if (BankMaster != null) {
                            // The list is rebuilt from the parsed array, saved to preferences and
                            // only then bound, so a later launch can take the stored path.
                            dataList = ArrayList<BankDetail>()
                            val gson = GsonBuilder()
                                    .create()
                            val artist: Array<BankDetail> = gson.fromJson(
                                    BankMaster.toString(),
                                    Array<BankDetail>::class.java
                            )

                            dataList.addAll(artist.toList())
                            savedata()
                            setdata()
                        }


                    } else {

                        Toast.makeText(
                                applicationContext,
                                json.getJSONObject(0).getString("errormessage"),
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    progressDialog.dismiss()
                    Log.i("onEmptyResponse", "Returned empty response")
                    Toast.makeText(applicationContext, "Fail!!", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.dismiss()

            }
        }


    }
}
