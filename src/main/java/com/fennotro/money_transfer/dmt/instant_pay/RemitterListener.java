package com.fennotro.money_transfer.dmt.instant_pay;

import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.util.ArrayList;

/**
 * Receives an Instant Pay remitter: the number check (status word, remitter, name, limits and
 * beneficiaries) on the verification screen, and the reloaded remitter on the beneficiary list.
 * Each screen answers the one it asks for.
 */
public interface RemitterListener {

    /**
     * Empty by default, so a screen overrides only the callback it asks for. Limits, flags and IDs
     * all arrive as strings.
     */
    default void navigateAfterCheck(String status, String remitterID, String isVerified, String firstName, String remitterMobile, String total, String consumed, String available, ArrayList<INSTPayBeneficiary> beneficiaryList, String isImps, String isNeft) {
    }

    /**
     * Also a no-op by default, so a screen that never reloads the remitter need not implement it.
     */
    default void onRemitterLoaded(String status, String message, String res, String rrn, String remitterID, String total, String consumed, String remaining, ArrayList<INSTPayBeneficiary> beneficiaryList, String IMPS, String NEFT) {
    }
}
