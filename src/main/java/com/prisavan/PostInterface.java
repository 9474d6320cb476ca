/*
 * Declares Retrofit calls that each POST a caller-built JSON string as the form field "Msg" and
 * return the reply body as a String, with a nested singleton holding a second copy of the base
 * URL.
 */
package com.prisavan;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostInterface {
    String BaseURL = "https://203.0.113.10:8069/RemitMoney/";

    @FormUrlEncoded
    @POST("BalanceEnquiry")
    Call<String> loginCall(@Field("Msg") String jsonObject);

    @FormUrlEncoded
    @POST("BalanceEnquiry")
    Call<String> BalanceEnquiry(@Field("Msg") String jsonObject);
    @FormUrlEncoded
    @POST("CashWithdrawal")
    Call<String> CashWithdrawal(@Field("Msg") String jsonObject);
/**
 * Interface fields are implicitly public static final, so this exposes the single Companion
 * instance as a constant.
 */
Companion instance = Companion.$$INSTANCE;

final class Companion {
    public static final String BaseURL = "https://203.0.113.10:8069/RemitMoney/";
    /**
     * The private constructor keeps this the only instance.
     */
    public static final Companion $$INSTANCE = new Companion();

    private Companion() {
    }
}
}
