/*
 * Holds static helpers for a SOAP-based transaction client: endpoint and method-name constants,
 * Base64 conversion, device IP lookup, amount and timestamp formatting, and text casing.
 * NetwordDetect checks which network types are connected and picks the IP source, Wi-Fi first,
 * then a scan of the network interfaces. getDateC and getTimeC parse the same 17-digit timestamp
 * layout and return its date part or its time part. TimeAgo2 turns a past timestamp into a
 * relative phrase and switches to a calendar date after a week. The helpers share no state, and
 * each one builds its own formatters on every call.
 */
package com.prisavan

import android.content.ContentValues.TAG
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.util.Base64
import android.util.Log

import java.io.UnsupportedEncodingException
import java.net.NetworkInterface
import java.net.SocketException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

interface Util {
    companion object{
        /**
         * Because this is a getter, the URL is rebuilt from core.ApiUrls.BASE_URL on every read,
         * so a change to BASE_URL takes effect here.
         */
        val SOAP_URL_AEPS get() = core.ApiUrls.BASE_URL + "SOAP_URL_AEPS"
        val SOAP_AEPS_NAMESPACE="https://soap-service.example/"
        val METHOD_Token="GenerateSdkSessionIDNew"
        val METHOD_AEPS="DoSDkAepsTxnNew"
        val METHOD_AEPS_BankMaster="BankMaster"
        val METHOD_GetTxnreport="GetTxnreport"


        fun Base64DecodeToBytes(base64:String):ByteArray{
            return Base64.decode(base64, Base64.DEFAULT);
        }

        /**
         * NO_WRAP gives a single line with no newline characters, unlike base64encode below, which
         * uses DEFAULT.
         */
        fun Base64EncodeFromBytes(data:ByteArray):String {
            return Base64.encodeToString(data, Base64.NO_WRAP)
        }

        /**
         * Returns the first non-loopback address in the order the interfaces are listed, from any
         * interface and in either IPv4 or IPv6 form. Any exception is logged and the result is
         * null.
         */
        fun GetDeviceipMobileData(context: Context?): String? {
            try {
                val en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val networkinterface = en.nextElement()
                    val enumIpAddr = networkinterface.inetAddresses
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress) {
                            return inetAddress.hostAddress.toString();
                        }
                    }
                }
            } catch (ex: Exception) {
                Log.e("Current IP", ex.toString())
            }
            return null
        }
        fun GetDeviceipWiFiData(context: Context): String {
            val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wInfo = wm.connectionInfo
            var ip = Formatter.formatIpAddress(wInfo.getIpAddress())
            return ip
        }

        /**
         * Returns the Wi-Fi IP if a Wi-Fi entry is connected, otherwise the interface scan if
         * mobile is connected, otherwise "". The mobile path can still return null.
         */
        fun NetwordDetect(context: Context): String? {
            var WIFI = false
            var MOBILE = false
            val CM = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = CM.allNetworkInfo

            // Every entry is checked, so both flags can be set. Wi-Fi then wins in the branch
            // below.
            for (ni in netInfo) {
                if (ni.typeName.equals("WIFI", ignoreCase = true))
                    if (ni.isConnected) {
                        WIFI = true
                    }
                if (ni.typeName.equals("MOBILE", ignoreCase = true))
                    if (ni.isConnected) {
                        MOBILE = true
                    }
            }
            if (WIFI == true) {
                return GetDeviceipWiFiData(context)
            } else if (MOBILE == true) {
                return GetDeviceipMobileData(context)
            }
            return ""
        }

        /**
         * Encodes plain text as UTF-8 bytes, not Base64 input. DEFAULT flags insert a newline
         * every 76 output characters and at the end. If the charset lookup fails, the result is
         * "".
         */
        fun base64encode(base64: String): String {
            var strEnd = ""
            try {
                val b = base64.toByteArray(charset("UTF-8"))
                strEnd = android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT)

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            return strEnd
        }

        /**
         * Parses and rounds to two places, so "5" becomes "5.00" and "3.14159" becomes "3.14". It
         * uses the default locale's decimal separator. Non-numeric input throws
         * NumberFormatException.
         */
        fun getAfter2decimal(amt: String): String {
            return String.format("%.2f", java.lang.Double.parseDouble(amt))
        }

        /**
         * Expects yyyyMMddHHmmssSSS (17 digits) and returns dd/MM/yyyy. If parsing fails, str
         * stays null and the !! on return throws NullPointerException.
         */
        fun getDateC(fdate: String): String {
            val inputFormat = SimpleDateFormat("yyyyMMddHHmmssSSS")
            val outputFormat = SimpleDateFormat("dd/MM/yyyy")
            var date: Date? = null
            var str: String? = null

            try {
                date = inputFormat.parse(fdate)
                str = outputFormat.format(date!!)
            } catch (e: ParseException) {

            }

            return str!!
        }

        /**
         * Uses the same scan as GetDeviceipMobileData but catches only SocketException, so other
         * exceptions propagate to the caller.
         */
        fun getLocalIpAddress(): String? {
            try {
                var en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    var intf = en.nextElement()
                    var enumIpAddr = intf.getInetAddresses()
                    while (enumIpAddr.hasMoreElements()) {
                        var inetAddress = enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress()) {
                            val ip = inetAddress.hostAddress
                            Log.i(TAG, "***** IP=" + ip)
                            return ip
                        }
                    }
                }
            } catch (ex: SocketException) {
                Log.e(TAG, ex.toString())
            }

            return null
        }

        /**
         * hh is the 12-hour clock with no AM/PM marker, so a 14:30:05 input yields "02:30:05". A
         * parse failure throws at the return, as in getDateC.
         */
        fun getTimeC(fdate: String): String {
            val inputFormat = SimpleDateFormat("yyyyMMddHHmmssSSS")
            val outputFormat = SimpleDateFormat("hh:mm:ss")
            var date: Date? = null
            var str: String? = null

            try {
                date = inputFormat.parse(fdate)
                str = outputFormat.format(date!!)
            } catch (e: ParseException) {

            }

            return str!!
        }
        /**
         * Also returns true while a connection is still being set up, not only once it is
         * established.
         */
        fun isConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
        /**
         * Uppercases the first character and lowercases the rest, so "hELLO wORLD" becomes "Hello
         * world". An empty string throws StringIndexOutOfBoundsException.
         */
        fun toProperCase(s: String): String {
            return s.substring(0, 1).uppercase() + s.substring(1).lowercase()
        }
        /**
         * Each whitespace character resets capNext, so "hello  WORLD" becomes "Hello  World". Null
         * input is returned as null.
         */
        fun toTitleCase(input: String?): String? {
            if (input == null)
                return null

            val result = StringBuilder(input)
            val len = result.length

            var capNext = true

            for (i in 0 until len) {
                val c = result[i]

                if (Character.isWhitespace(c)) {
                    capNext = true
                } else if (capNext) {
                    result.setCharAt(i, Character.toTitleCase(c))
                    capNext = false
                } else {
                    result.setCharAt(i, Character.toLowerCase(c))
                }
            }

            return result.toString()
        }

    }

    /**
     * Declared on the interface rather than in the companion, so it is only reachable through an
     * implementing instance. The logic matches getLocalIpAddress.
     */
    fun getLocalIp(): String? {
        try {
            var en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                var intf = en.nextElement()
                var enumIpAddr = intf.getInetAddresses()
                while (enumIpAddr.hasMoreElements()) {
                    var inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress()) {
                        val ip = inetAddress.hostAddress
                        Log.i(TAG, "***** IP=" + ip)
                        return ip
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e(TAG, ex.toString())
        }

        return null
    }

    class TimeAgo2 {
        /**
         * Parses MM/dd/yyyy hh:mm:ss (12-hour, no AM/PM field) and subtracts the result from the
         * current time. Each TimeUnit conversion truncates, so a 90-second gap gives "1 Minutes
         * Ago".
         */
        fun covertTimeToText(dataDate: String): String? {

            var convTime: String? = null
            val inputFormat = SimpleDateFormat("MM/dd/yyyy hh:mm:ss")
            var dateS: Date? = null
            try {

                dateS = inputFormat.parse(dataDate)
                val curDate = Date()
                val diff = curDate.time - dateS!!.time
                val seconds = TimeUnit.MILLISECONDS.toSeconds(diff)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
                val hours = TimeUnit.MILLISECONDS.toHours(diff)
                val days = TimeUnit.MILLISECONDS.toDays(diff)

                // The checks run from the smallest unit up, and the first match wins. A 3-hour gap
                // gives "3 Hours Ago", and 8 days falls through to the date form. A timestamp in
                // the future makes diff negative, which lands in this first branch.
                if (seconds < 60) {
                    convTime = "$seconds Seconds " + "Ago"
                } else if (minutes < 60) {
                    convTime = "$minutes Minutes " + "Ago"
                } else if (hours < 24) {
                    convTime = "$hours Hours " + "Ago"
                } else if (days < 7) {
                    convTime = "$days Days " + "Ago"
                } else {
                    val inputFormat1 = SimpleDateFormat("MM/dd/yyyy hh:mm:ss")
                    // Day and month names come from the default locale.
                    val outputFormat1 = SimpleDateFormat("EEE, dd MMM yyyy")
                    var date1: Date? = null
                    try {
                        // Reparses the same input string; the earlier parse already succeeded, so
                        // this normally succeeds too.
                        date1 = inputFormat1.parse(dataDate)
                        convTime = outputFormat1.format(date1!!)
                    } catch (e: ParseException) {

                    }

                }

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Null when the first parse fails.
            return convTime
        }
    }
}
