/*
 * Describes an electricity operator for display and selection: an id, a name, an image file name,
 * a loaded Bitmap, a parameter string and a list of strings. The static fields give known operator
 * ids as decimal strings that can be compared with operator_id. The instance fields are public, so
 * code can read or write them directly as well as through the getters and setters. The Bitmap is
 * excluded from serialization, while every other instance field is kept.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricityProvider implements Serializable {

    /**
     * Ids are strings compared as text, so "49" matches but "049" would not. The values are not
     * contiguous; for example 52, 61 and 64 are absent.
     */
    public static String UTTAR_HARYANA = "49";
    public static String WB_ELECTRICITY = "50";
    public static String BANGALORE_ELECTRICITY = "51";
    public static String CHHATTISGRAH_ELECTRICITY = "53";
    public static String DAKSHIN_GUJARAT = "54";
    public static String MADHYA_GUJARAT_VIJ = "55";
    public static String PASCHIM_GUJARAT = "56";
    public static String TN_ELECTRICITY = "57";
    public static String UTTAR_GUJARAT = "58";
    public static String AJMER_VIDYUT = "59";
    public static String JAIPUR_VIDYUT = "60";
    public static String JODHPUR_VIDYUT = "62";
    public static String SOUTHERN_POWER_AP = "63";
    public static String BSES_RAJDHANI = "65";
    public static String BSES_YAMUNA = "66";
    public static String TATA_POWER_DDL = "67";
    public static String RELIANCE_ENERGY = "68";
    public static String ASSAM_POWER_NON = "69";
    public static String EASTERN_POWER_AP = "70";
    public static String BHARATPUR_ELECTRICITY = "71";
    public static String BIKANER_ELECTRICITY = "72";
    public static String CESC = "73";
    public static String DAMAN_DIU = "74";
    public static String DAKSHIN_HARYANA = "75";
    public static String DNH_POWER = "76";
    public static String INDIA_POWER_ASANSOL = "78";
    public static String JAMSHEDPUR_UTILITIES = "80";
    public static String KOTA_ELECTRICITY = "81";
    public static String MEGHALAYA_POWER = "83";
    public static String ODISHA_DISCOMS = "84";
    public static String NOIDA_POWER = "85";
    public static String UTTARAKHAND_POWER = "86";
    public static String SNDL_NAGPUR = "87";
    public static String ASSAM_POWER = "135";
    public static String BRIHAN_MUMBAI = "136";
    public static String CHAMUNDESHWARI_ELECTRICITY = "137";
    public static String GULBARGA_ELECTRICITY = "138";
    public static String HUBLI_ELECTRICITY = "139";
    public static String JHARKHAND_BIJLI = "140";
    public static String KANPUR_ELECTRICITY = "141";
    public static String MUZAFFARPUR_VIDYUT = "144";
    public static String TATA_POWER_MUMBAI = "145";
    public static String TP_AJMER = "146";
    public static String TRIPURA_ELECTRICITY = "147";
    public static String UP_POWER_RURAL = "148";
    public static String UP_POWER_URBAN = "149";

    /**
     * This second group holds the lower ids 42 to 48 and is kept apart from the first list, which
     * starts at 49.
     */
    public static String MSEDCL = "45";
    public static String PUNJAB_STATE_POWER = "47";
    public static String TORRENT_POWER = "48";
    public static String NORTH_BIHAR = "42";
    public static String SOUTH_BIHAR = "43";

    /**
     * Being public, these fields can be changed without going through the setters, and the setters
     * add no checks anyway.
     */
    public String operator_id;
    public String operator_name;
    public String image_name;
    /**
     * Because it is transient, operator_image is null after deserialization while image_name
     * survives. Any code that needs the picture again must rebuild it from other data.
     */
    public transient Bitmap operator_image;
    public String electricity_parameter;
    /**
     * The constructor and setData_list keep the caller's list rather than a copy, so later changes
     * to that list show up here too.
     */
    public ArrayList<String> data_list;

    /**
     * operator_image may be passed as null; nothing here requires a Bitmap.
     */
    public ElectricityProvider(String operator_id, String operator_name, String image_name, Bitmap operator_image, String electricity_parameter, ArrayList<String> data_list) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
        this.electricity_parameter = electricity_parameter;
        this.data_list = data_list;
    }

    public ArrayList<String> getData_list() {
        return data_list;
    }

    public String getElectricity_parameter() {
        return electricity_parameter;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public Bitmap getOperator_image() {
        return operator_image;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setData_list(ArrayList<String> data_list) {
        this.data_list = data_list;
    }

    public void setElectricity_parameter(String electricity_parameter) {
        this.electricity_parameter = electricity_parameter;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_image(Bitmap operator_image) {
        this.operator_image = operator_image;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }
}
