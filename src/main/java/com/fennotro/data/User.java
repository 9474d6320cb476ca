/*
 * Holds a user profile of forty-six String fields covering identity, address, contact, document
 * references, account settings, balance and status values, with one getter and one setter per
 * field. Every field starts as the empty string, so a freshly built User returns "" rather than
 * null from any getter until a setter stores something else. There is only the default
 * constructor, so objects are filled field by field through setters, in any order, and nothing is
 * checked, parsed or derived. It implements Serializable and holds only Strings, so a whole
 * profile can pass through Java serialization.
 */
package com.fennotro.data;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * With empty-string defaults, isEmpty() is the test for an unset value here, and a null
     * appears only if a setter is handed null.
     */
    private String id = "";
    private String type = "";
    private String fname = "";
    private String lname = "";
    private String address = "";
    /**
     * dob and doj are plain text in whatever format the source used, and nothing parses or
     * validates them here.
     */
    private String dob = "";
    private String doj = "";
    /**
     * This field is distinct from pin_code further down. The two have separate fields, getters and
     * setters and are never synced, so writing one leaves the other unchanged.
     */
    private String pincode = "";
    private String city = "";
    private String dist = "";
    private String state = "";
    private String country = "";
    private String email = "";
    /**
     * Kept as text, so leading zeros or a plus sign survive as given, and no format check is made.
     */
    private String mobile = "";
    private String adhar_no = "";
    private String pan_no = "";
    /**
     * The file fields hold text only, and the class does not load, check or resolve whatever they
     * refer to.
     */
    private String adhar_file = "";
    private String pan_file = "";
    private String photo_file = "";
    private String password = "";
    /**
     * This field is separate from pincode above. getPin_code and getPincode return different
     * fields, so a caller must pick the right one.
     */
    private String pin_code = "";
    private String plan = "";
    private String parent = "";
    /**
     * Kept as text rather than a number, so callers must parse it before arithmetic and handle the
     * unset default.
     */
    private String balance = "";
    /**
     * ac_status, kyc_status and ekyc_status are free text with no allowed values set in this
     * class, so any check against specific codes lives with the caller.
     */
    private String ac_status = "";
    /**
     * min_blns_r and min_blns_f are two separate text values with no link to balance or to each
     * other, and nothing here compares them.
     */
    private String min_blns_r = "";
    private String min_blns_f = "";
    private String callback_url = "";
    private String taluka = "";
    private String business_name = "";
    private String gst_number = "";
    private String kyc_status = "";
    /**
     * Stored separately from adhar_file, so setting one never touches the other.
     */
    private String adhar_file_back = "";
    /**
     * Kept apart from fname and lname, and nothing here joins them into a single name.
     */
    private String middle_name = "";
    private String bank_document = "";
    private String kyc_location = "";
    /**
     * Text as supplied, not parsed into a time.
     */
    private String kyc_time = "";
    private String ekyc_status = "";
    private String gender = "";
    private String marital_status = "";
    private String landmark = "";
    private String occupation = "";
    /**
     * nominee_name and nominee_relation are independent, so setting one neither requires nor
     * clears the other.
     */
    private String nominee_name = "";
    private String nominee_relation = "";
    private String paysrpint_onboard = "";
    /**
     * Held as text rather than a boolean, with no values fixed here, so callers decide how to
     * interpret it.
     */
    private String is_premium = "";

    public String getAc_status() {
        return ac_status;
    }

    public String getAddress() {
        return address;
    }

    public String getAdhar_file() {
        return adhar_file;
    }

    public String getAdhar_file_back() {
        return adhar_file_back;
    }

    public String getAdhar_no() {
        return adhar_no;
    }

    /**
     * Returns "" until setBalance runs, so a caller parsing it must handle that case.
     */
    public String getBalance() {
        return balance;
    }

    public String getBank_document() {
        return bank_document;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDist() {
        return dist;
    }

    public String getDob() {
        return dob;
    }

    public String getDoj() {
        return doj;
    }

    public String getEkyc_status() {
        return ekyc_status;
    }

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public String getGender() {
        return gender;
    }

    public String getGst_number() {
        return gst_number;
    }

    public String getId() {
        return id;
    }

    public String getIs_premium() {
        return is_premium;
    }

    public String getKyc_location() {
        return kyc_location;
    }

    public String getKyc_status() {
        return kyc_status;
    }

    public String getKyc_time() {
        return kyc_time;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getLname() {
        return lname;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getMin_blns_f() {
        return min_blns_f;
    }

    public String getMin_blns_r() {
        return min_blns_r;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNominee_name() {
        return nominee_name;
    }

    public String getNominee_relation() {
        return nominee_relation;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getPan_file() {
        return pan_file;
    }

    public String getPan_no() {
        return pan_no;
    }

    public String getParent() {
        return parent;
    }

    public String getPassword() {
        return password;
    }

    public String getPaysrpint_onboard() {
        return paysrpint_onboard;
    }

    public String getPhoto_file() {
        return photo_file;
    }

    public String getPin_code() {
        return pin_code;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPlan() {
        return plan;
    }

    public String getState() {
        return state;
    }

    public String getTaluka() {
        return taluka;
    }

    public String getType() {
        return type;
    }

    public void setAc_status(String ac_status) {
        this.ac_status = ac_status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdhar_file(String adhar_file) {
        this.adhar_file = adhar_file;
    }

    public void setAdhar_file_back(String adhar_file_back) {
        this.adhar_file_back = adhar_file_back;
    }

    public void setAdhar_no(String adhar_no) {
        this.adhar_no = adhar_no;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBank_document(String bank_document) {
        this.bank_document = bank_document;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDoj(String doj) {
        this.doj = doj;
    }

    public void setEkyc_status(String ekyc_status) {
        this.ekyc_status = ekyc_status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGst_number(String gst_number) {
        this.gst_number = gst_number;
    }

    /**
     * Passing null replaces the empty-string default, after which getId returns null. The same
     * holds for every setter in this class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIs_premium(String is_premium) {
        this.is_premium = is_premium;
    }

    public void setKyc_location(String kyc_location) {
        this.kyc_location = kyc_location;
    }

    public void setKyc_status(String kyc_status) {
        this.kyc_status = kyc_status;
    }

    public void setKyc_time(String kyc_time) {
        this.kyc_time = kyc_time;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public void setMin_blns_f(String min_blns_f) {
        this.min_blns_f = min_blns_f;
    }

    public void setMin_blns_r(String min_blns_r) {
        this.min_blns_r = min_blns_r;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNominee_name(String nominee_name) {
        this.nominee_name = nominee_name;
    }

    public void setNominee_relation(String nominee_relation) {
        this.nominee_relation = nominee_relation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setPan_file(String pan_file) {
        this.pan_file = pan_file;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPaysrpint_onboard(String paysrpint_onboard) {
        this.paysrpint_onboard = paysrpint_onboard;
    }

    public void setPhoto_file(String photo_file) {
        this.photo_file = photo_file;
    }

    public void setPin_code(String pin_code) {
        this.pin_code = pin_code;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public void setType(String type) {
        this.type = type;
    }
}
