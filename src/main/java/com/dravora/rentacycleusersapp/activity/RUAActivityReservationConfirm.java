/*
 * Shows a read-only summary of the user's stored profile and of up to three reservations held in
 * the shared app data, then sends them to the server when the execute button is tapped. onCreate
 * copies values from getAppData()'s user data store and user operation info into the layout. It
 * always fills slot one, and fills slots two and three only when the reserve count exceeds 1 or 2.
 * The button's click handler builds a name/value parameter list with createParams from the same
 * shared data and hands it to a new getReservationResult task. That task's onSuccess and onFailure
 * callbacks turn the reply into dialogs, some of which open another screen. The per-slot arrays
 * are indexed 0 to 2, so the reserve count and the arrays must agree before this screen opens.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Reserve;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.calc.Option;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reserve.ReserveR;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps no reservation data of its own; every value is read from getAppData() when needed, so the
 * request carries whatever is stored there at the moment of the tap.
 */
public class RUAActivityReservationConfirm extends RUABaseActivity {

    /**
     * The only control here that starts the server request.
     */
    private Button btnExecute;
    /**
     * Wrappers for the second and third reservation slots; they are switched to VISIBLE below only
     * when the reserve count reaches 2 or 3, and otherwise keep the visibility the layout gives
     * them.
     */
    private LinearLayout container2 , container3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(
                R.layout.rua_activity_reservation_confirm,
                "",
                true,
                true,
                false,
                true
        );

        ((TextView)findViewById(R.id.reservationconfirm_name)).setText(getAppData().getUserDataStore().getUname());
        ((TextView)findViewById(R.id.reservationconfirm_kana)).setText(getAppData().getUserDataStore().getKana());
        ((TextView)findViewById(R.id.reservationconfirm_tel)).setText(getAppData().getUserDataStore().getTelno());
        ((TextView)findViewById(R.id.reservationconfirm_madr)).setText(getAppData().getUserDataStore().getMadr());
        ((TextView)findViewById(R.id.reservationconfirm_cdno)).setText(
                getString(R.string.string_common_last_four) + " " +
                        getAppData().getUserDataStore().getCdnouf());

        container2 = (LinearLayout) findViewById(R.id.reservationconfirm_res2);
        container3 = (LinearLayout) findViewById(R.id.reservationconfirm_res3);

        // Slots are filled from the highest down. The count checks are independent ifs rather than
        // else-ifs, so a count of 3 fills index 2 here and then also enters the count > 1 block
        // for index 1. Index 0 is read without any check, so the count is expected to be at least
        // 1.
        if ( getAppData().getUserOperationInfo().getReserveCount() > 2 ) {

            container3.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.reservationconfirm_date3)).setText( dateFormat(getAppData().getUserOperationInfo().getReserveDate()[2]) );
            ((TextView)findViewById(R.id.reservationconfirm_num3)).setText( Integer.toString(getAppData().getUserOperationInfo().getBikeNumber()[2]) );
            ((TextView)findViewById(R.id.reservationconfirm_place3)).setText( getAppData().getUserOperationInfo().getLocationName()[2] );

            // Coupon text is set only when a non-empty code exists; null or "" leaves the layout's
            // default text in place.
            if ( getAppData().getUserOperationInfo().getCouponNumber()[2] != null
                    && getAppData().getUserOperationInfo().getCouponNumber()[2].length() > 0 ) {
                ((TextView)findViewById(R.id.reservationconfirm_coupon3)).setText(getAppData().getUserOperationInfo().getCouponNumber()[2]);
            }

            // A zero insurance flag shows the fixed option_4 string. Any other value looks up the
            // priced "Insurance" entry in this slot's calculation result.
            if ( getAppData().getUserOperationInfo().getApplyInsurance()[2] == 0 ) {
                ((TextView) findViewById(R.id.reservationconfirm_insurance3)).setText(getString(R.string.string_common_option_4));
            } else {
                // If no option has the id "Insurance", the field keeps its layout default; if
                // several match, the last one written wins. Prices are formatted as Japanese yen,
                // which has no fraction digits, so 1500 shows as the yen sign followed by 1,500.
                for ( Option o : getAppData().getUserOperationInfo().getCalcResultOptions()[2] ) {
                    if ( o.getId().equals("Insurance") ) {
                        ((TextView)findViewById(R.id.reservationconfirm_insurance3)).setText(getString(R.string.string_common_option_8) + " (" +
                                NumberFormat.getCurrencyInstance(Locale.JAPAN).format(o.getPrice()) + ")");
                    }
                }
            }

            // A raincoat count of 0 shows a literal "0". Otherwise the count, the option_10 string
            // and the priced "Raincoat" option are joined, so count 2 with price 400 gives "2 " +
            // that string + " (" + yen 400 + ")". The count comes from the raincoat array while
            // the price comes from the option list, so both must describe the same slot.
            if ( getAppData().getUserOperationInfo().getRaincoatNumber()[2] == 0 ) {
                ((TextView)findViewById(R.id.reservationconfirm_raincoat3)).setText("0");
            } else {
                for ( Option o : getAppData().getUserOperationInfo().getCalcResultOptions()[2] ) {
                    if ( o.getId().equals("Raincoat") ) {
                        ((TextView)findViewById(R.id.reservationconfirm_raincoat3)).setText(
                                getAppData().getUserOperationInfo().getRaincoatNumber()[2] + " " +
                                        getString(R.string.string_common_option_10) + " (" +
                                        NumberFormat.getCurrencyInstance(Locale.JAPAN).format(o.getPrice()) + ")"
                        );
                    }
                }
            }

            // Per-slot total from the payment array, formatted in yen the same way as the option
            // prices.
            String payment = NumberFormat.getCurrencyInstance(Locale.JAPAN).format(
                    getAppData().getUserOperationInfo().getPayment()[2]);
            ((TextView)findViewById(R.id.reservationconfirm_payment3)).setText(payment);
        }

        // Same steps as the block above, for index 1 and the views with suffix 2; runs for a count
        // of 2 or 3.
        if ( getAppData().getUserOperationInfo().getReserveCount() > 1 ) {

            container2.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.reservationconfirm_date2)).setText( dateFormat(getAppData().getUserOperationInfo().getReserveDate()[1]) );
            ((TextView)findViewById(R.id.reservationconfirm_num2)).setText( Integer.toString(getAppData().getUserOperationInfo().getBikeNumber()[1]) );
            ((TextView)findViewById(R.id.reservationconfirm_place2)).setText( getAppData().getUserOperationInfo().getLocationName()[1] );

            if ( getAppData().getUserOperationInfo().getCouponNumber()[1] != null
                    && getAppData().getUserOperationInfo().getCouponNumber()[1].length() > 0 ) {
                ((TextView)findViewById(
                        R.id.reservationconfirm_coupon2)).setText(getAppData().getUserOperationInfo().getCouponNumber()[1]);
            }

            // Same insurance rule as slot three: zero shows option_4, anything else shows the
            // priced "Insurance" option from index 1.
            if ( getAppData().getUserOperationInfo().getApplyInsurance()[1] == 0 ) {
                ((TextView) findViewById(R.id.reservationconfirm_insurance2)).setText(getString(R.string.string_common_option_4));
            } else {
                for ( Option o : getAppData().getUserOperationInfo().getCalcResultOptions()[1] ) {
                    if ( o.getId().equals("Insurance") ) {
                        ((TextView)findViewById(R.id.reservationconfirm_insurance2)).setText(getString(R.string.string_common_option_8) + " (" +
                                NumberFormat.getCurrencyInstance(Locale.JAPAN).format(o.getPrice()) + ")");
                    }
                }
            }

            // Same raincoat rule as slot three, reading index 1 of both the raincoat array and the
            // option list.
            if ( getAppData().getUserOperationInfo().getRaincoatNumber()[1] == 0 ) {
                ((TextView)findViewById(R.id.reservationconfirm_raincoat2)).setText("0");
            } else {
                for ( Option o : getAppData().getUserOperationInfo().getCalcResultOptions()[1] ) {
                    if ( o.getId().equals("Raincoat") ) {
                        ((TextView)findViewById(R.id.reservationconfirm_raincoat2)).setText(
                                getAppData().getUserOperationInfo().getRaincoatNumber()[1] + " " +
                                        getString(R.string.string_common_option_10) + " (" +
                                        NumberFormat.getCurrencyInstance(Locale.JAPAN).format(o.getPrice()) + ")"
                        );
                    }
                }
            }

            String payment = NumberFormat.getCurrencyInstance(Locale.JAPAN).format(
                    getAppData().getUserOperationInfo().getPayment()[1]);
            ((TextView)findViewById(R.id.reservationconfirm_payment2)).setText(payment);
        }

        ((TextView)findViewById(R.id.reservationconfirm_date)).setText( dateFormat(getAppData().getUserOperationInfo().getReserveDate()[0]) );
        ((TextView)findViewById(R.id.reservationconfirm_num)).setText( Integer.toString(getAppData().getUserOperationInfo().getBikeNumber()[0]) );
        ((TextView)findViewById(R.id.reservationconfirm_place)).setText( getAppData().getUserOperationInfo().getLocationName()[0] );

        // Slot one uses the view ids without a suffix and is filled unconditionally, with the same
        // coupon, insurance, raincoat and payment rules as the other slots.
        if ( getAppData().getUserOperationInfo().getCouponNumber()[0] != null
                && getAppData().getUserOperationInfo().getCouponNumber()[0].length() > 0 ) {
            ((TextView)findViewById(R.id.reservationconfirm_coupon)).setText(getAppData().getUserOperationInfo().getCouponNumber()[0]);
        }

        if ( getAppData().getUserOperationInfo().getApplyInsurance()[0] == 0 ) {
            ((TextView) findViewById(R.id.reservationconfirm_insurance)).setText(getString(R.string.string_common_option_4));
        } else {
            for ( Option o : getAppData().getUserOperationInfo().getCalcResultOptions()[0] ) {
                if ( o.getId().equals("Insurance") ) {
                    ((TextView)findViewById(R.id.reservationconfirm_insurance)).setText(getString(R.string.string_common_option_8) + " (" +
                            NumberFormat.getCurrencyInstance(Locale.JAPAN).format(o.getPrice()) + ")");
                }
            }
        }

        if ( getAppData().getUserOperationInfo().getRaincoatNumber()[0] == 0 ) {
            ((TextView)findViewById(R.id.reservationconfirm_raincoat)).setText("0");
        } else {
            for ( Option o : getAppData().getUserOperationInfo().getCalcResultOptions()[0] ) {
                if ( o.getId().equals("Raincoat") ) {
                    ((TextView)findViewById(R.id.reservationconfirm_raincoat)).setText(
                            getAppData().getUserOperationInfo().getRaincoatNumber()[0] + " " +
                                    getString(R.string.string_common_option_10) + " (" +
                                    NumberFormat.getCurrencyInstance(Locale.JAPAN).format(o.getPrice()) + ")"
                    );
                }
            }
        }

        String payment = NumberFormat.getCurrencyInstance(Locale.JAPAN).format(
                getAppData().getUserOperationInfo().getPayment()[0]);
        ((TextView)findViewById(R.id.reservationconfirm_payment)).setText(payment);

        // The parameter list is built inside onClick rather than here, so it reflects the shared
        // data at tap time. Each tap creates and executes a new task instance.
        btnExecute = (Button) findViewById(R.id.reservationconfirm_execute);
        btnExecute.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        new getReservationResult().execute(createParams());
                    }
                }
        );
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds the customer fields first, then reserveNum, then one group per slot whose keys carry
     * the slot number 1 to 3, such as date2 or option2[Raincoat]. Optional fields are left out
     * entirely rather than sent empty.
     */
    private ArrayList<NameValuePair> createParams() {

        // NameValuePair型のArrayListリスト
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // 利用者マスター追加
        params.add(new BasicNameValuePair("data1", getAppData().getUserDataStore().getCdno()));
        params.add(new BasicNameValuePair("data2", getAppData().getUserDataStore().getExp()));
        params.add(new BasicNameValuePair("data3", getAppData().getUserDataStore().getIv()));
        params.add(new BasicNameValuePair("name", getAppData().getUserDataStore().getUname()));
        // kana is the only customer field skipped when null; name, tel and email are added
        // whatever their value.
        if ( getAppData().getUserDataStore().getKana() != null )
            params.add(new BasicNameValuePair("kana", getAppData().getUserDataStore().getKana()));
        params.add(new BasicNameValuePair("tel", getAppData().getUserDataStore().getTelno()));
        params.add(new BasicNameValuePair("email", getAppData().getUserDataStore().getMadr()));

        // 予約情報追加
        params.add(new BasicNameValuePair("reserveNum", Integer.toString(getAppData().getUserOperationInfo().getReserveCount())));

        // 予約情報1
        params.add(new BasicNameValuePair("date1", getAppData().getUserOperationInfo().getReserveDate()[0]));
        // Sends the location id here, while the screen shows the location name from a parallel
        // array.
        params.add(new BasicNameValuePair("place1", getAppData().getUserOperationInfo().getLocationId()[0]));
        params.add(new BasicNameValuePair("num1", Integer.toString(getAppData().getUserOperationInfo().getBikeNumber()[0])));

        if ( getAppData().getUserOperationInfo().getCouponNumber()[0] != null
                && getAppData().getUserOperationInfo().getCouponNumber()[0].length() > 0 )
            params.add(new BasicNameValuePair("coupon1", getAppData().getUserOperationInfo().getCouponNumber()[0]));

        // Insurance is added only when the flag is exactly 1, and then with "1" as its value.
        if ( getAppData().getUserOperationInfo().getApplyInsurance()[0] == 1 )
            params.add(new BasicNameValuePair(
                    "option1[Insurance]", Integer.toString(getAppData().getUserOperationInfo().getApplyInsurance()[0])));

        // Raincoat is added whenever the count is non-zero, with the count as the value; a count
        // of 2 gives option1[Raincoat]=2.
        if ( getAppData().getUserOperationInfo().getRaincoatNumber()[0] != 0 )
            params.add(new BasicNameValuePair(
                    "option1[Raincoat]", Integer.toString(getAppData().getUserOperationInfo().getRaincoatNumber()[0])));


        // With reserveCount 2, this adds the date2/place2/num2 group but skips the next block, so
        // no key ending in 3 is sent.
        if ( getAppData().getUserOperationInfo().getReserveCount() > 1 ) {
            // 予約情報2
            params.add(new BasicNameValuePair("date2", getAppData().getUserOperationInfo().getReserveDate()[1]));
            params.add(new BasicNameValuePair("place2", getAppData().getUserOperationInfo().getLocationId()[1]));
            params.add(new BasicNameValuePair("num2", Integer.toString(getAppData().getUserOperationInfo().getBikeNumber()[1])));

            if ( getAppData().getUserOperationInfo().getCouponNumber()[1] != null
                    && getAppData().getUserOperationInfo().getCouponNumber()[1].length() > 0 )
                params.add(new BasicNameValuePair("coupon2", getAppData().getUserOperationInfo().getCouponNumber()[1]));

            if ( getAppData().getUserOperationInfo().getApplyInsurance()[1] == 1 )
                params.add(new BasicNameValuePair(
                        "option2[Insurance]", Integer.toString(getAppData().getUserOperationInfo().getApplyInsurance()[1])));

            if ( getAppData().getUserOperationInfo().getRaincoatNumber()[1] != 0 )
                params.add(new BasicNameValuePair(
                        "option2[Raincoat]", Integer.toString(getAppData().getUserOperationInfo().getRaincoatNumber()[1])));
        }

        // Third group, added only for a count of 3, under the same optional-field rules as slot
        // one.
        if ( getAppData().getUserOperationInfo().getReserveCount() > 2 ) {
            // 予約情報3
            params.add(new BasicNameValuePair("date3", getAppData().getUserOperationInfo().getReserveDate()[2]));
            params.add(new BasicNameValuePair("place3", getAppData().getUserOperationInfo().getLocationId()[2]));
            params.add(new BasicNameValuePair("num3", Integer.toString(getAppData().getUserOperationInfo().getBikeNumber()[2])));

            if ( getAppData().getUserOperationInfo().getCouponNumber()[2] != null
                    && getAppData().getUserOperationInfo().getCouponNumber()[2].length() > 0 )
                params.add(new BasicNameValuePair("coupon3", getAppData().getUserOperationInfo().getCouponNumber()[2]));

            if ( getAppData().getUserOperationInfo().getApplyInsurance()[2] == 1 )
                params.add(new BasicNameValuePair(
                        "option3[Insurance]", Integer.toString(getAppData().getUserOperationInfo().getApplyInsurance()[2])));

            if ( getAppData().getUserOperationInfo().getRaincoatNumber()[2] != 0 )
                params.add(new BasicNameValuePair(
                        "option3[Raincoat]", Integer.toString(getAppData().getUserOperationInfo().getRaincoatNumber()[2])));
        }

        // Entries keep insertion order: customer fields, reserveNum, then slots in ascending
        // order.
        return params;
    }

    /**
     * yyyymmddをyyyy/mm/ddに加工する
     * @param date
     */
    private String dateFormat( String date ) {
        // The input must have at least 8 characters, or substring throws
        // StringIndexOutOfBoundsException; anything past the eighth character is dropped, and
        // digits are not checked. "12345678" becomes "1234/56/78".
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6,8);
    }

    /**
     * 予約実行
     *
     */
    protected class getReservationResult
            extends RUAProcessTask<Reserve> {

        /**
         * Passes this activity, Reserve.class as the result type handed to onSuccess, the
         * str_inprogress and str_pleasewait resource ids, and the RESERVE request type.
         */
        public getReservationResult() {
            super(RUAActivityReservationConfirm.this, Reserve.class, R.string.str_inprogress, R.string.str_pleasewait, RUAConst.RUA_SERVER_REQUEST.RESERVE);
        }

        /**
         * Chooses a dialog from the reply's attestation result, but only after the response status
         * check passes.
         */
        @Override
        protected void onSuccess(Reserve result) {

            // The numeric response status is used as an ordinal into the status enum, so it must
            // lie within that enum's range. When checkResponseStatus returns false, none of the
            // branches below run.
            if (RUAUtils.checkResponseStatus(
                    getContext(),
                    RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[result.getResponseStatus()],
                    null)
                    ) {
                // OK, NEED_UPDATE and DOUBLED compare the result against ordinals of the reserve
                // result enum, while the coupon branch compares it against a code from a different
                // enum. The order of these else-ifs therefore decides which branch wins if a value
                // matches both.
                if ( result.getAttestationResult() == RUAConst.RUA_ATTESTATION_RESULT_RESERVE.OK.ordinal() ) {

                    // The single button starts the main menu activity; this activity is not
                    // finished here.
                    RUAUtils.dispDialog(
                            RUAActivityReservationConfirm.this,
                            getString(R.string.str_complete_title_reserve),
                            getString(R.string.str_complete_reserve),
                            false,
                            getString(R.string.str_common_return_main),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(RUAActivityReservationConfirm.this, RUAActivityMainMenu.class));
                                }
                            },
                            null,
                            null);

                } else if ( result.getAttestationResult() == RUAConst.RUA_ATTESTATION_RESULT_RESERVE.NEED_UPDATE.ordinal() ) {
                    // The message comes from the enum constant for this result, and the button
                    // opens the initialize screen.
                    RUAUtils.dispDialog(
                            RUAActivityReservationConfirm.this,
                            getString(R.string.str_common_info),
                            RUAConst.RUA_ATTESTATION_RESULT_RESERVE.values()[result.getAttestationResult()].getMessage(getApplicationContext()),
                            false,
                            getString(R.string.str_common_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(RUAActivityReservationConfirm.this, RUAActivityInitialize.class));
                                }
                            },
                            null,
                            null);
                } else if (result.getAttestationResult() == RUAConst.RUA_ATTESTATION_RESULT_RESERVE.DOUBLED.ordinal()) {

                    // Duplicate-reservation result: the close button has no listener, so the user
                    // stays on this screen with the data unchanged.
                    RUAUtils.dispDialog(
                            RUAActivityReservationConfirm.this,
                            getString(R.string.string_atte_error_dupe_reserve_title),
                            RUAConst.RUA_ATTESTATION_RESULT_RESERVE.values()[result.getAttestationResult()].getMessage(getApplicationContext()),
                            false,
                            getString(R.string.str_common_close),
                            null,
                            null,
                            null);

                } else if (result.getAttestationResult() == RUAConst.RUA_COUPON_ERROR.COUPON_NG.getCode()) {

                    // Builds one message line per returned ReserveR. index pairs each element with
                    // a coupon array slot by position, so the server's reserves list is taken to
                    // be in slot order.
                    StringBuffer sb = new StringBuffer();
                    int index = 0;

                    for ( Iterator<ReserveR> itr = result.getReserves().iterator() ; itr.hasNext() ;  ) {
                        ReserveR r = itr.next();
                        // Each line is the error's message followed directly by the coupon code
                        // from the matching slot.
                        if ( r.getResult() == RUAConst.RUA_COUPON_ERROR.ALREADY_USED.getCode() ) {
                            sb.append(
                                    RUAConst.RUA_COUPON_ERROR.ALREADY_USED.getMessage(getContext()) +
                                            getAppData().getUserOperationInfo().getCouponNumber()[index]);
                        } else if ( r.getResult() == RUAConst.RUA_COUPON_ERROR.EXPIRED.getCode() ) {
                            sb.append(
                                    RUAConst.RUA_COUPON_ERROR.EXPIRED.getMessage(getContext()) +
                                            getAppData().getUserOperationInfo().getCouponNumber()[index]);
                        } else if ( r.getResult() == RUAConst.RUA_COUPON_ERROR.NOT_REGISTERED.getCode() ) {
                            sb.append(
                                    RUAConst.RUA_COUPON_ERROR.NOT_REGISTERED.getMessage(getContext()) +
                                            getAppData().getUserOperationInfo().getCouponNumber()[index]);
                        } else if ( r.getResult() == RUAConst.RUA_COUPON_ERROR.NOT_USABLE.getCode() ) {
                            sb.append(
                                    RUAConst.RUA_COUPON_ERROR.NOT_USABLE.getMessage(getContext()) +
                                            getAppData().getUserOperationInfo().getCouponNumber()[index]);
                        } else if ( r.getResult() == RUAConst.RUA_COUPON_ERROR.OTHER_ENTERPRENUER.getCode() ) {
                            sb.append(
                                    RUAConst.RUA_COUPON_ERROR.OTHER_ENTERPRENUER.getMessage(getContext()) +
                                            getAppData().getUserOperationInfo().getCouponNumber()[index]);
                        } else if ( r.getResult() == RUAConst.RUA_COUPON_ERROR.STOCK_OUT.getCode() ) {
                            sb.append(
                                    RUAConst.RUA_COUPON_ERROR.STOCK_OUT.getMessage(getContext()) +
                                            getAppData().getUserOperationInfo().getCouponNumber()[index]);
                        }

                        // index advances and a newline is added only when another element follows,
                        // so the text has no trailing newline. For codes EXPIRED then NOT_USABLE,
                        // the result is the EXPIRED message + coupon[0], a newline, then the
                        // NOT_USABLE message + coupon[1]. An element matching none of the six
                        // codes adds no text but still gets the separator and advances index.
                        if ( itr.hasNext() ) {
                            sb.append("\n");
                            index++;
                        }
                    }

                    RUAUtils.dispDialog(
                            RUAActivityReservationConfirm.this,
                            null,
                            sb.toString(),
                            false,
                            getString(R.string.str_common_close),
                            null,
                            null,
                            null);

                } else {

                    // Any other result uses the attestation value as an ordinal into the reserve
                    // result enum to fetch its message, so the value must lie within that enum's
                    // range.
                    RUAUtils.dispDialog(
                            RUAActivityReservationConfirm.this,
                            null,
                            RUAConst.RUA_ATTESTATION_RESULT_RESERVE.values()[result.getAttestationResult()].getMessage(getApplicationContext()),
                            false,
                            getString(R.string.str_common_close),
                            null,
                            null,
                            null);

                }
            }
        }

        /**
         * Runs when the request fails. The first button opens the Wi-Fi settings and leaves this
         * activity open; the second finishes this activity.
         */
        @Override
        protected void onFailure() {

            RUAUtils.dispDialog(
                    RUAActivityReservationConfirm.this,
                    null,
                    getString(R.string.str_error_network),
                    false,
                    getString(R.string.str_common_open_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                        }
                    },
                    getString(R.string.str_common_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }
            );
        }
    }
}
