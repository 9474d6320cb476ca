/*
 * Shows one transaction's details, all taken from string extras on the starting intent. onCreate
 * sets the layout, then colours the status bar and action bar by the "status" extra. It then calls
 * inti, which binds the views and ends by calling setData to fill them. The status check is a
 * case-sensitive equals against "Success", "Pending" and "Refund"; any other value, including a
 * missing extra, takes the failure branch. The order matters: views can only be found after
 * setContentView, and the lateinit fields must be bound before setData reads them.
 */
package com.prisavan.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.prisavan.R
import com.prisavan.Util

class DetailsTransactionReport : AppCompatActivity() {
    /**
     * View fields are bound in inti and filled in setData; reading them before inti runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var operatorIMG: ImageView
    lateinit var operatorName: TextView
    lateinit var rechargeNumber: TextView
    lateinit var rechargeAmount: TextView
    lateinit var rechargeType: TextView
    lateinit var rechargeStatus: TextView
    lateinit var rechargeDate: TextView
    lateinit var trans_id: TextView
    lateinit var request_id: TextView
    lateinit var operator_id: TextView
    lateinit var repeatAgain: TextView
    lateinit var aftBalance: TextView
    lateinit var netdiscTxt: TextView
    lateinit var netamtTxt: TextView
    lateinit var tdsTxt: TextView


    private fun setData() {
        // Picks the status icon with the same three-way check as onCreate, so for example "Refund"
        // gives R.drawable.refund while "refund" or null gives R.drawable.faild.
        var root= if (intent.getStringExtra("status").equals("Success")) { R.drawable.ic_success } else if (intent.getStringExtra("status")
                        .equals("Pending")
        ) {
            R.drawable.pending
        } else if (intent.getStringExtra("status").equals("Refund")) {
            R.drawable.refund
        } else {
            R.drawable.faild
        }
        operatorIMG.setImageResource(root)
        operatorName.text= intent.getStringExtra("operator")
        rechargeNumber.text= intent.getStringExtra("cusmobile")
        // Amount and balance are shown as received after the rupee sign, while the three values
        // below are passed through Util.getAfter2decimal first.
        rechargeAmount.text= "₹" + intent.getStringExtra("amount")
        rechargeType.text= intent.getStringExtra("trantype")
        rechargeStatus.text= intent.getStringExtra("status")
        rechargeDate.text= intent.getStringExtra("datetime")
        trans_id.text= intent.getStringExtra("transID")
        request_id.text= intent.getStringExtra("reqID")
        operator_id.text= intent.getStringExtra("oprID")
        aftBalance.text= "₹"+ intent.getStringExtra("balance")
        // toString turns the nullable extra into a non-null String before it reaches
        // Util.getAfter2decimal.
        netdiscTxt.text= "₹"+ Util.getAfter2decimal(intent.getStringExtra("netdis").toString())
        netamtTxt.text= "₹"+ Util.getAfter2decimal(intent.getStringExtra("netamt").toString())
        tdsTxt.text= "₹"+ Util.getAfter2decimal(intent.getStringExtra("tds").toString())




    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_transaction_report)


        // The success colour is set first as a default, and the status branch below then
        // overwrites it.
        val window = this.window

        // statusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent status flag is cleared, so each branch repeats both flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorCorrectLineD)

        val window1 = this.window
        if (intent.getStringExtra("status").equals("Success")) {
            window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window1.statusBarColor = resources.getColor(R.color.colorCorrectLineD)
        } else if (intent.getStringExtra("status")
                .equals("Pending")
        ) {
            window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window1.statusBarColor = resources.getColor(R.color.yallowD)
        } else if (intent.getStringExtra("status")
                .equals("Refund")
        ) {
            window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window1.statusBarColor = resources.getColor(R.color.refd)
        } else {
            window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window1.statusBarColor = resources.getColor(R.color.redd)
        }


            // The layout's Toolbar becomes the action bar, which is why supportActionBar can be
            // asserted non-null on the following lines.
            val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            // Action bar colours are literal hex values, while the status bar uses colour
            // resources; both are chosen by the same status test.
            if (intent.getStringExtra("status").equals("Success")) {
                supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#008000")));
           } else  if (intent.getStringExtra("status")
                    .equals("Pending")
            ) {
               supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#FFC107")));
            } else  if (intent.getStringExtra("status")
                    .equals("Refund")
            ) {
                supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#3F4757")));
             } else {
                supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#d32f2f")));
            }
            // Tapping the up arrow just finishes this activity, with no result returned.
            toolbar.setNavigationOnClickListener {
                finish()
            }











        // Runs after setContentView and the toolbar setup, because binding views needs the
        // inflated layout.
        inti()
    }

    /**
     * Each !! throws if the id is missing from details_transaction_report, so the layout and these
     * ids must stay in step.
     */
    private fun inti() {
        operatorIMG = findViewById(R.id.iv_img)!!
        operatorName = findViewById(R.id.textOperator)!!
        rechargeNumber = findViewById(R.id.textNumber)!!
        rechargeAmount = findViewById(R.id.textPrice)!!
        rechargeType = findViewById(R.id.transType)!!
        rechargeStatus = findViewById(R.id.recharge_status)!!
        rechargeDate = findViewById(R.id.recharge_date)!!
        trans_id= findViewById(R.id.transactionID)!!
        request_id= findViewById(R.id.requestID)!!
        operator_id= findViewById(R.id.operatorID)!!
        repeatAgain= findViewById(R.id.repeat_again)!!
        aftBalance= findViewById(R.id.afterbalance)!!

        netdiscTxt= findViewById(R.id.netdisc_txt)!!
        netamtTxt= findViewById(R.id.netamt_txt)!!
        tdsTxt= findViewById(R.id.tds_txt)!!

       repeatAgain.setOnClickListener {

       }
        // Called last so that every lateinit view above is assigned before setData writes to it.
        setData()


    }
}
