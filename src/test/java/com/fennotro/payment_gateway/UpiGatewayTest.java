/*
 * Checks the UPI gateway add-money flow in two steps. First, the amount screen creates an order
 * row on the server and closes. Then the order screen it started loads that order's payment page
 * in a WebView. The test pays the page through UpiApp and hands the answer to the page's
 * JavaScript bridge, after which the order screen closes and the wallet holds the amount.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.sr_plus.R;

import org.junit.Test;

import java.util.Map;

import server.State;
import upiapp.UpiApp;

/** Add money through the UPI gateway: order created on the server, its payment page opened and paid (the gateway tells the server), closed when it answers. */
public class UpiGatewayTest extends AddMoneyTestBase {

    /**
     * Shared by both tests: logs in, opens the amount form with no extras, enters the amount, and
     * returns the form for assertions.
     */
    private UpiPayment pay(State.User me, String amount) {
        loginAs(me);
        UpiPayment screen = openAmountForm(UpiPayment.class, null);
        payAmount(screen, amount);
        return screen;
    }

    @Test
    public void paidGatewayPageCreditsTheWallet() {
        State.User me = register("9876500101", "pass1234", "1234", 0);
        UpiPayment screen = pay(me, "300");

        Map<String, Object> order = state.table("upi_gateway_orders").get(0);
        // The amount is stored as text with two decimals, so an entry of 300 becomes "300.00".
        assertEquals("300.00", order.get("amount"));
        assertTrue(screen.isFinishing());
        // The form closes once the order exists, so the payment page is checked on the screen that
        // follow returns.
        UpiGatewayOrder page = follow(screen);
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://upigateway.example/pay/" + order.get("order_id"), shadowOf(web).getLastLoadedUrl());

        // The page URL ends with the order_id of the stored row. Its paid answer comes back as two
        // parts, which go to paymentResponse on the object the WebView exposes to JavaScript under
        // the name Interface.
        String[] answer = UpiApp.payGatewayPage(shadowOf(web).getLastLoadedUrl());
        ((UpiGatewayOrder.JsBridge) shadowOf(web).getJavascriptInterface("Interface")).paymentResponse(answer[0], answer[1]);
        assertTrue(page.isFinishing());
        assertEquals(300, me.balance, 0.001);
    }

    @Test
    public void amountUnderTheMinimumIsRefusedOnTheField() {
        // 99 is one below the 100 minimum, so the field shows the error and no upi_gateway_orders
        // row is created.
        UpiPayment screen = pay(register("9876500102", "pass1234", "1234", 0), "99");
        assertEquals("Minimum amount is ₹ 100", ((EditText) screen.findViewById(R.id.txtUPIAmount)).getError().toString());
        assertTrue(state.table("upi_gateway_orders").isEmpty());
    }
}
