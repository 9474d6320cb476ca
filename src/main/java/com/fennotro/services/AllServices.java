/*
 * Builds a screen of service tiles grouped into six cards: recharge, bill payment, booking,
 * utilities, others and financial services. onCreate binds each card and its grid to the fields
 * and then calls populateServices. For each section, populateServices collects icon-and-label
 * pairs, mostly filtered by flags read through ServiceStatus from the static
 * HomeActivity.serviceStatuses, and inflates one tile per pair into that section's grid. Each
 * tile's click listener compares the tile's label against string resources to choose which
 * activity to open and which extras to send, or it shows a coming-soon message. A section whose
 * list ends up empty has its card hidden, and the whole build runs inside one try block.
 */
package com.fennotro.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.click.FormUtils;
import app.core.AppHelper;
import app.core.IdLabel;
import app.core.ViewUtils;
import graphics.IconTint;
import aeps.AepsService;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.recharge.MobileActivity;
import com.sr_plus.R;

import java.util.ArrayList;

/**
 * Activity that shows the service menu. Its only state is the view references bound in onCreate;
 * which tiles appear is worked out from the shared status list each time populateServices runs.
 */
public class AllServices extends AppCompatActivity {

    /**
     * Section cards. populateServices sets a card to GONE when its section has no tiles, and this
     * class never sets a card back to VISIBLE.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, utilitiesCard, financialServicesCard;
    /**
     * Grids that receive the inflated tiles. Each grid is cleared with removeAllViews before it is
     * filled, so running populateServices again replaces the tiles rather than appending a second
     * copy.
     */
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid, utilitiesGrid, financialServicesGrid;

    /**
     * Fills the grids in a fixed order: recharge, bill payment, booking, utilities, others, then
     * financial services. It needs every card and grid field bound first, as onCreate does,
     * because each section dereferences them. Tiles in a section appear in the order their entries
     * are added to the list, and the grid places each one in the next free cell.
     */
    public final void populateServices() {
        // One try covers every section. An exception in any section leaves the sections built
        // before it in place and skips all the ones after it; the catch only prints the stack
        // trace.
        try {
            // Setting up recharge services
            ArrayList<IdLabel> rechargeItems = new ArrayList<>();
            // Adding items to the list
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                // IdLabel pairs a drawable resource id with the localized label. The label text is
                // what the click listener later matches to decide where the tile leads.
                rechargeItems.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            // Each recharge entry is listed only when getServiceStatus returns true for its key.
            // With all four keys on, the order is prepaid, DTH, postpaid, landline; with none on,
            // the recharge card is hidden below.
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                rechargeItems.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                rechargeItems.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                rechargeItems.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }
            // Showing items in the list
            rechargeGrid.removeAllViews();
            // An empty list inflates no tiles and falls to the else branch, which hides the card;
            // otherwise one tile is built per entry.
            if (rechargeItems.size() > 0) {
                for (int i = 0; i < rechargeItems.size(); i++) {
                    // Inflating with a null parent drops the root layout parameters declared in
                    // the XML, which is why explicit GridLayout.LayoutParams are built before the
                    // tile is added.
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView menuIcon = view.findViewById(R.id.imageView);
                    TextView menuLabel = view.findViewById(R.id.textView);
                    // item is a new local on each iteration, so each anonymous listener below
                    // captures its own entry, not the last one in the list.
                    IdLabel item = rechargeItems.get(i);
                    menuIcon.setImageResource(item.getId());
                    menuLabel.setText(item.getName());
                    // The listener chooses by label text, not by position. For example, a tile
                    // labelled with the DTH string opens SelectOperatorNew with service id 4,
                    // while the prepaid tile opens MobileActivity with the ServiceType extra set
                    // to Prepaid-Mobile.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // intent stays null when no branch matches, and the null check below
                            // then skips startActivity, so an unmatched tile does nothing.
                            Intent intent = null;
                            if (ViewUtils.matchesResourceString(AllServices.this, R.string.prepaid, item.name)) {
                                intent = new Intent(AllServices.this, MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.postpaid, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                // putIdAndName receives the numeric service id, the intent, the
                                // two extra key names and the label resource. The ids used in this
                                // section are 2 for postpaid, 4 for DTH and 5 for landline.
                                FormUtils.putIdAndName(2, intent, "ServiceID", "ServiceName", R.string.postpaid);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.dth, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(4, intent, "ServiceID", "ServiceName", R.string.dth);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.landline, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(5, intent, "ServiceID", "ServiceName", R.string.landline);
                            }

                            if (intent != null)
                                startActivity(intent);
                        }
                    });
                    // Styling is applied to the whole tile before the tile is added to the grid.
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // A column spec with an UNDEFINED start and weight 1 lets the grid put the
                    // tile in the next free cell and share spare width evenly among weighted
                    // columns. For example, in a grid of four columns each tile gets a quarter of
                    // the spare width.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    // These margins are raw pixels, 5 on each side, not density-independent units,
                    // so the gap looks narrower on denser screens.
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    // A width of 0 leaves the tile's width entirely to the column weight set
                    // above, so tiles in the same row come out equal however long their labels
                    // are.
                    params.width = 0;
                    rechargeGrid.addView(view, params);
                }
            } else {
                // Hiding the card, rather than only leaving the grid empty, removes the whole
                // recharge section, title included, from the screen.
                rechargeCard.setVisibility(View.GONE);
            }

            // Loading bill payment services
            ArrayList<IdLabel> billPaymentItems = new ArrayList<>();
            // Bill payment entries follow the same status rule. The service ids sent on click are
            // 6 for electricity, 7 for gas, 8 for insurance and 10 for broadband.
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new IdLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }
            // Showing items in the bill payment list
            billPaymentGrid.removeAllViews();
            if (billPaymentItems.size() > 0) {
                for (int i = 0; i < billPaymentItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView menuIcon = view.findViewById(R.id.imageView);
                    TextView menuLabel = view.findViewById(R.id.textView);
                    IdLabel item = billPaymentItems.get(i);
                    menuIcon.setImageResource(item.getId());
                    menuLabel.setText(item.getName());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Every matched bill tile leads to SelectOperatorNew; only the id and
                            // label resource passed along differ from branch to branch.
                            if (ViewUtils.matchesResourceString(AllServices.this, R.string.electricity, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.gas, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(7, intent, "ServiceID", "ServiceName", R.string.gas);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.insurance, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.broadband, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                            }

                            if (intent != null)
                                startActivity(intent);
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    billPaymentGrid.addView(view, params);
                }
            } else {
                billPaymentCard.setVisibility(View.GONE);
            }

            // Loading booking services
            ArrayList<IdLabel> bookingItems = new ArrayList<>();
            // Booking entries are added without any status check, so the same four tiles appear
            // whatever the status list holds.
            bookingItems.add(new IdLabel(R.drawable.ic_baseline_directions_bus_24, getResources().getString(R.string.bus_ticket)));
            bookingItems.add(new IdLabel(R.drawable.ic_baseline_flight_24, getResources().getString(R.string.flights_tickets)));
            bookingItems.add(new IdLabel(R.drawable.ic_baseline_directions_railway_24, getResources().getString(R.string.railway_ticket)));
            bookingItems.add(new IdLabel(R.drawable.ic_baseline_hotel_24, getResources().getString(R.string.hotel)));
            // Showing items in the booking list
            bookingGrid.removeAllViews();
            if (bookingItems.size() > 0) {
                for (int i = 0; i < bookingItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView menuIcon = view.findViewById(R.id.imageView);
                    TextView menuLabel = view.findViewById(R.id.textView);
                    IdLabel item = bookingItems.get(i);
                    menuIcon.setImageResource(item.getId());
                    menuLabel.setText(item.getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every booking tile shows the same coming-soon message through
                            // AppHelper.showToast; none of them opens another screen.
                            AppHelper.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    bookingGrid.addView(view, params);
                }
            } else {
                bookingCard.setVisibility(View.GONE);
            }

            // Loading utilities services
            ArrayList<IdLabel> utilitiesItems = new ArrayList<>();
            // Play Store and FasTag depend on their status keys. The utilities-payments and
            // gift-voucher entries that follow are always added, so the utilities list holds
            // between two and four tiles.
            if (ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatuses)) {
                utilitiesItems.add(new IdLabel(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
            }
            if (ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatuses)) {
                utilitiesItems.add(new IdLabel(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
            }
            utilitiesItems.add(new IdLabel(R.drawable.ic_utilities_payments, getResources().getString(R.string.utilities_payments)));
            utilitiesItems.add(new IdLabel(R.drawable.ic_baseline_card_giftcard_24, getResources().getString(R.string.gift_vouchers)));
            // Showing items in the utilities list
            utilitiesGrid.removeAllViews();
            if (utilitiesItems.size() > 0) {
                for (int i = 0; i < utilitiesItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView menuIcon = view.findViewById(R.id.imageView);
                    TextView menuLabel = view.findViewById(R.id.textView);
                    IdLabel item = utilitiesItems.get(i);
                    menuIcon.setImageResource(item.getId());
                    menuLabel.setText(item.getName());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Play Store and FasTag open SelectOperatorNew with ids 18 and 19. The
                            // labels tested in the next branch only show the coming-soon message
                            // and leave intent null.
                            if (ViewUtils.matchesResourceString(AllServices.this, R.string.google_play_store, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.fastag, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.utilities_payments, item.name) ||
                                    ViewUtils.matchesResourceString(AllServices.this, R.string.gift_vouchers, item.name) ||
                                    ViewUtils.matchesResourceString(AllServices.this, R.string.vip_number, item.name)) {
                                AppHelper.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }

                            if (intent != null)
                                startActivity(intent);
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    utilitiesGrid.addView(view, params);
                }
            } else {
                utilitiesCard.setVisibility(View.GONE);
            }

            // Loading other services
            ArrayList<IdLabel> othersItems = new ArrayList<>();
            // Water, Loan EMI, Credit Card and Cable TV depend on their keys. The eight entries
            // after them are always added, so the others list holds between 8 and 12 tiles.
            if (ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatuses)) {
                othersItems.add(new IdLabel(R.drawable.water, getResources().getString(R.string.water)));
            }
            if (ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatuses)) {
                othersItems.add(new IdLabel(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));
            }
            if (ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatuses)) {
                othersItems.add(new IdLabel(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
            }
            if (ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatuses)) {
                othersItems.add(new IdLabel(R.drawable.tv, getResources().getString(R.string.cable_tv)));
            }
            othersItems.add(new IdLabel(R.drawable.ic_dth_connection, getResources().getString(R.string.new_dth_connection)));
            othersItems.add(new IdLabel(R.drawable.ic_baseline_train_24, getResources().getString(R.string.metro)));
            othersItems.add(new IdLabel(R.drawable.ic_baseline_traffic_24, getResources().getString(R.string.traffic_challan)));
            othersItems.add(new IdLabel(R.drawable.ic_baseline_account_balance_wallet_24, getResources().getString(R.string.wallet_recharge)));
            othersItems.add(new IdLabel(R.drawable.ic_vip_number, getResources().getString(R.string.vip_number)));
            othersItems.add(new IdLabel(R.drawable.ic_phone, getResources().getString(R.string.jio_phone_booking)));
            othersItems.add(new IdLabel(R.drawable.ic_baseline_shopping_cart_24, getResources().getString(R.string.shopping_mall)));
            othersItems.add(new IdLabel(R.drawable.ic_baseline_videocam_24, getResources().getString(R.string.movie_ticket)));

            // Showing items in the others list
            othersGrid.removeAllViews();
            if (othersItems.size() > 0) {
                for (int i = 0; i < othersItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView menuIcon = view.findViewById(R.id.imageView);
                    TextView menuLabel = view.findViewById(R.id.textView);
                    IdLabel item = othersItems.get(i);
                    menuIcon.setImageResource(item.getId());
                    menuLabel.setText(item.getName());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Four labels open SelectOperatorNew: 14 for water, 12 for loan EMI,
                            // 11 for credit card and 13 for cable TV. Metro and every other label
                            // get the coming-soon message, with the final else catching anything
                            // unmatched.
                            if (ViewUtils.matchesResourceString(AllServices.this, R.string.water, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(14, intent, "ServiceID", "ServiceName", R.string.water);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.loan_emi, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.metro, item.name)) {
                                AppHelper.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.credit_card, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.cable_tv, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                FormUtils.putIdAndName(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                            } else {
                                // Every other item is not available yet
                                AppHelper.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }

                            if (intent != null)
                                startActivity(intent);
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    othersGrid.addView(view, params);
                }
            } else {
                othersCard.setVisibility(View.GONE);
            }

            // Loading financial services
            ArrayList<IdLabel> financialServicesItems = new ArrayList<>();

            // Money Transfer is listed only when the Money Transfer and DMT keys are both on.
            Boolean moneyTransferService = ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) &&
                    ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses);
            if (moneyTransferService) {
                financialServicesItems.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));
            }

            boolean money1Transfer2 = ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses);

            // AEPS needs both the AEPS and AePS keys true, and Micro ATM below needs both Micro
            // ATM and MATM. With all of them on, the section shows money transfer, AEPS and micro
            // ATM in that order.
            Boolean aepsService = ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) &&
                    ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses);
            if (aepsService) {
                financialServicesItems.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.aeps)));
            }

            boolean aeps2 = ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses);

            Boolean matmService = ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) &&
                    ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses);
            if (matmService) {
                financialServicesItems.add(new IdLabel(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
            }

            // Showing items in the financial services list
            financialServicesGrid.removeAllViews();
            // The card is hidden when none of the three combined checks passed.
            if (financialServicesItems.size() > 0) {
                for (int i = 0; i < financialServicesItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView menuIcon = view.findViewById(R.id.imageView);
                    TextView menuLabel = view.findViewById(R.id.textView);
                    IdLabel item = financialServicesItems.get(i);
                    menuIcon.setImageResource(item.getId());
                    menuLabel.setText(item.getName());

                    // Labels in the AEPS family get a wider icon plus IconTint.clear. Micro ATM
                    // has its color filter cleared plus IconTint.clear. The money transfer tile
                    // keeps the icon styling it got from the layout and applyStyle.
                    if (item.getName().equals(getResources().getString(R.string.aeps)) ||
                            item.getName().equals(getResources().getString(R.string.bank_1_AEPS)) ||
                            item.getName().equals(getResources().getString(R.string.bank_2_AEPS))) {
                        // The 300 is in pixels. It is set before the tile is attached, so the
                        // first layout pass already uses it.
                        menuIcon.getLayoutParams().width = 300;
                        IconTint.clear(menuIcon);
                    } else if (item.getName().equals(getResources().getString(R.string.micro_atm))) {
                        menuIcon.clearColorFilter();
                        IconTint.clear(menuIcon);
                    }

                    // Labels are tested in a fixed chain and the first match wins. Each matching
                    // branch starts its own activity, so a tile whose label matches nothing opens
                    // nothing. Of the labels this method adds, only money transfer, AEPS and micro
                    // ATM are matched here.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Bank money transfer 1 and UPI money transfer both open
                            // INSTPayMobileVerification and differ only in which boolean extra is
                            // set, bank_mt or upi_mt.
                            if (ViewUtils.matchesResourceString(AllServices.this, R.string.bank_money_transfer_1, item.name)) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.upi_money_transfer, item.name)) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.balance_enquiry_1, item.name)) {
                                // The three numbered AEPS actions open AEPSActivity, passing the
                                // chosen AepsService constant under the AEPSService key.
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsService.BALANCE_ENQUIRY);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.cash_withdrawal_1, item.name)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsService.CASH_WITHDRAWAL);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.mini_statement_1, item.name)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsService.MINI_STATEMENT);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.money_transfer, item.name) ||
                                    ViewUtils.matchesResourceString(AllServices.this, R.string.bank_1_DMT, item.name)) {
                                // Prefers the DMT flow, then the TELDEVIK_DMT flow, and falls
                                // back to the instructions screen when neither is on.
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    // The money transfer tile is listed only when DMT was on, so
                                    // this branch is taken whenever the statuses have not changed
                                    // since the grid was built.
                                    intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    // Only the instructions screen gets the status flag
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.aeps, item.name) ||
                                    ViewUtils.matchesResourceString(AllServices.this, R.string.bank_1_AEPS, item.name)) {
                                // Checks AePS first, then TELDEVIK_AEPS. When neither is on, it
                                // opens instructions with AEPSStatus set.
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    // The AEPS tile likewise requires AePS when it is listed, so
                                    // with unchanged statuses a click lands on AEPSMenu.
                                    intent = new Intent(AllServices.this, AEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.micro_atm, item.name)) {
                                // Micro ATM is listed only when MATM was on. The instructions
                                // fallback with MATMStatus is therefore reached only if that flag
                                // changed after the grid was built.
                                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MATMMenu.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("MATMStatus", true);
                                }
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.bank_2_DMT, item.name) ||
                                    ViewUtils.matchesResourceString(AllServices.this, R.string.bank_money_transfer_2, item.name)) {
                                // The bank-2 labels check in the reverse order of the bank-1
                                // branch: TELDEVIK_DMT first, then DMT.
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, TeldevikMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.bank_2_AEPS, item.name)) {
                                // Likewise TELDEVIK_AEPS comes before AePS for the bank-2 AEPS
                                // label.
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, TeldevikAEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.balance_enquiry_2, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                // These branches pass the Teldevik service constants instead of
                                // the InstantPay ones, and open TeldevikAEPSActivity.
                                intent.putExtra("AEPSService", AepsService.BALANCE_ENQUIRY);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.cash_withdrawal_2, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsService.CASH_WITHDRAWAL);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.mini_statement_2, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsService.MINI_STATEMENT);
                                startActivity(intent);
                            } else if (ViewUtils.matchesResourceString(AllServices.this, R.string.aadhaar_pay, item.name)) {
                                // Aadhaar Pay has no bank-1 counterpart in this chain and always
                                // opens TeldevikAEPSActivity with the AADHAAR_PAY constant.
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsService.AADHAAR_PAY);
                                startActivity(intent);
                            }
                        }
                    });
                    // The financial tiles use the same weighted, zero-width layout as the other
                    // sections, so they share their row's width evenly.
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    financialServicesGrid.addView(view, params);
                }
            } else {
                // Hiding this card is the last step. If an exception is thrown earlier, the card
                // is left in whatever state the layout gave it.
                financialServicesCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The stack trace only goes to standard error. The user sees whichever sections were
            // finished and gets no message.
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the layout must be set before findViewById, and all twelve fields must
     * be bound before populateServices dereferences them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_services);
        // The title comes from the all_services string, and the two display flags show the up
        // arrow that onSupportNavigateUp handles.
        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These ids must exist in activity_all_services. A missing id leaves its field null, and
        // the first access in populateServices then throws inside its try, which stops the
        // remaining sections.
        rechargeCard = (CardView) findViewById(R.id.cvRecharge);
        billPaymentCard = (CardView) findViewById(R.id.cvBillPayment);
        bookingCard = (CardView) findViewById(R.id.cvBooking);
        othersCard = (CardView) findViewById(R.id.cvOthers);
        utilitiesCard = (CardView) findViewById(R.id.cvUtilities);

        rechargeGrid = (GridLayout) findViewById(R.id.glRecharge);
        billPaymentGrid = (GridLayout) findViewById(R.id.glBillPayment);
        bookingGrid = (GridLayout) findViewById(R.id.glBooking);
        othersGrid = (GridLayout) findViewById(R.id.glOthers);
        utilitiesGrid = (GridLayout) findViewById(R.id.glUtilities);

        financialServicesCard = (CardView) findViewById(R.id.cvFinancialServices);
        financialServicesGrid = (GridLayout) findViewById(R.id.glFinancialServices);

        // Runs once per activity creation. Statuses that change later only affect the click-time
        // checks in the financial section; every other listener works from the lists built here.
        populateServices();
    }

    /**
     * Makes the up arrow behave like the back button: onBackPressed runs first, and then the
     * superclass result is returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
