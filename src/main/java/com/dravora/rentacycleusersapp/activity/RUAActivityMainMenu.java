/*
 * Main menu screen that routes the user into reservation, instant order, collection, instant
 * collection or history flows. Each flow button records a process kind in the shared app data and
 * calls startFunction. startFunction reads that kind back, checks the stored user data, the
 * current rental status and, for instant flows, today's service hours. It then opens the next
 * activity, shows a dialog, or starts a getCurrentUserInfo server request. onResume resets the
 * process and, when every profile field is present, requests status info; its response sets the
 * current rental status and which buttons are enabled or dimmed. Rental-info and reservation-info
 * responses fill temporary lists in app data before the collection or history screens open, so
 * those screens rely on this order.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst.GET_USER_INFO_MODE;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_PROCESS;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_RENTAL_STATUS;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_REQUEST;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_RESPONSE_STATUS;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_USER_STATUS;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.dravora.rentacycleusersapp.common.dataobject.xml.UserInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.Rental;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.ReserveUI;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class RUAActivityMainMenu extends RUABaseActivity {
    /**
     * Taken from app data once in onCreate; onResume checks its profile fields, and every server
     * request builds its parameters from it.
     */
    private RUAUserDataStore uds;

    private ImageButton btnInsOrder;  //随即借车按钮
    private ImageButton btnInsCollect;
    private ImageButton btnCollect;
    private ImageButton btnReserve;
    private Button btnHistory;
    private Button btnHowtouse;
    private Button btnStationMap;
    private ImageButton btnEvent;

    /**
     * Raw status codes compared with result.getStatus() in STATUS_INFO. Both cases leave the
     * switch early, so neither value is used as an index into RUA_USER_STATUS.values().
     */
    private static final int RUA_USER_STATUS_NEED_TO_UPDATE    =0x0010;
    private static final int RUA_USER_STATUS_NEED_TO_DISABLE   =0x0020;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.rua_activity_mainmenu, "", false, true, true, false);

        // Fetched once here; onResume and startFunction read this reference rather than asking app
        // data again.
        uds = getAppData().getUserDataStore();

        btnInsOrder = (ImageButton) findViewById(R.id.mainmenu_instantorder_button);
        btnInsCollect = (ImageButton) findViewById(R.id.mainmenu_instantcollect_button);
        btnCollect = (ImageButton) findViewById(R.id.mainmenu_collect_button);
        btnReserve = (ImageButton) findViewById(R.id.mainmenu_reserve_button);
        btnHistory = (Button) findViewById(R.id.mainmenu_history_button);
        btnHowtouse = (Button) findViewById(R.id.mainmenu_howtouse_button);
        btnStationMap = (Button) findViewById(R.id.mainmenu_stationmap_button);
        btnEvent = (ImageButton) findViewById(R.id.mainmenu_event_button);

        // Each flow handler only stores the chosen process in shared app data and calls
        // startFunction, which reads that value back to decide what to do.
        btnInsOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getAppData().setRuaProcess(RUA_PROCESS.INSTANT_ORDER);

                startFunction();
            }
        });

        btnInsCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getAppData().setRuaProcess(RUA_PROCESS.INSTANT_COLLECTION);

                startFunction();
            }
        });

        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getAppData().setRuaProcess(RUA_PROCESS.COLLECTION);

                startFunction();
            }
        });

        btnReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getAppData().setRuaProcess(RUA_PROCESS.RESERVATION);

                startFunction();
            }
        });

        // History uses RUA_PROCESS.NONE, which startFunction treats as the history flow: it
        // fetches rental or reservation info first and only then opens the history menu.
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getAppData().setRuaProcess(RUA_PROCESS.NONE);
                startFunction();
            }
        });

        // The three link-style buttons share btnListener, which tells them apart by comparing the
        // clicked view with these fields.
        btnHowtouse.setOnClickListener(btnListener);
        btnStationMap.setOnClickListener(btnListener);
        btnEvent.setOnClickListener(btnListener);
    }

    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = null;

            // The event button sends its own analytics event and opens a fixed page with no
            // language prefix, so it returns before the locale is read.
            if (v == btnEvent) {
                getAppData().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("cycle_voice")
                        .setAction("click")
                        .setLabel("top_menu")
                        .build());

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://cycle-maker.example/special/happiness/#VOICE"));

                startActivity(i);
                return;
            }

            // Path prefix of the web pages for the current language
            String localeStr;
            // Locale.JAPAN is ja_JP and equals compares language and country, so only ja_JP gets
            // the empty prefix. Any Chinese locale such as zh_TW gets "cn/", and all others,
            // including plain "ja" with no country, get "en/".
            Locale locale = Locale.getDefault();
            if (Locale.JAPAN.equals(locale)) {
                localeStr = "";
            }
            else if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
                localeStr = "cn/";
            }
            else {
                localeStr = "en/";
            }

            if (v == btnHowtouse) {
                getAppData().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("how_to_use")
                        .setAction("click")
                        .setLabel(null)
                        .build());
                uri = Uri.parse("http://rentacycle.example/" + localeStr + "rent/?app");
            }
            else if (v == btnStationMap) {
                getAppData().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("station_map")
                        .setAction("click")
                        .setLabel(null)
                        .build());
                uri = Uri.parse("http://rentacycle.example/" + localeStr + "maps/?app");
            }

            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Reset each time the menu returns to the front so a flow chosen before leaving does not
        // carry into the next tap; the operation info is cleared for the same reason.
        getAppData().setRuaProcess(RUA_PROCESS.NONE);
        getAppData().setUserOperationInfo(null);

        // With any profile field missing no status request is sent. The four flow buttons are
        // shown enabled so taps still reach startFunction, and history is disabled.
        if (uds.getUname() == null ||
                uds.getMadr() == null ||
                uds.getTelno() == null ||
                uds.getCdno() == null ||
                uds.getCdnouf() == null ||
                uds.getExp() == null) {
            toggleButton(btnInsOrder, true);
            toggleButton(btnReserve, true);
            toggleButton(btnInsCollect, true);
            toggleButton(btnCollect, true);
            btnHistory.setEnabled(false);

            return;
        }

        // Otherwise status info is requested; the STATUS_INFO branch of onSuccess sets the rental
        // status and button states, so until it returns the buttons keep their previous state.
        ArrayList<NameValuePair> params = RUAUtils.createUserInfoParams(uds, new Date(), GET_USER_INFO_MODE.STATUS_INFO, RUAUtils.getVersionName(this));
        new getCurrentUserInfo(GET_USER_INFO_MODE.STATUS_INFO).execute(params);
    }

    private void startFunction() {
        // With valid stored data the branch depends on the process and on the rental status saved
        // by the last status response. Without it, only reservation and instant order open a
        // screen; every other flow shows a dialog that leads to user registration.
        if (uds.hasValidData()) {

            if (getAppData().getRuaProcess() == RUA_PROCESS.RESERVATION) {
                startActivity(new Intent(this, RUAActivityReservation.class));
            }
            else if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_ORDER) {

                // Instant order needs both the service-hours window and a status of NONE or
                // RESERVED. Outside hours it shows the not-running string resource; with any other
                // status it shows a fixed inline message.
                if (isValidTimeForDemand()) {
                    if (getAppData().getCurrentRentalStatus() == RUA_USER_STATUS.NONE ||
                            getAppData().getCurrentRentalStatus() == RUA_USER_STATUS.RESERVED) {
                        startActivity(new Intent(this, RUAActivityInstantOrder.class));
                    } else {
                        RUAUtils.dispDialog(this, null, "今は即時注文をご利用できません。レンタル状況をご確認してください。", false, getString(R.string.str_common_close), null, null, null);
                    }
                } else {
                    RUAUtils.dispDialog(this, null, getString(R.string.string_error_not_running_order), false, getString(R.string.str_common_close), null, null, null);
                }
            }
            else if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_COLLECTION) {
                if (isValidTimeForDemand()) {
                    // Instant collection needs RENTAL status and fetches rental info first; the
                    // RENTAL_INFO handler opens the next screen only after it finds a matching
                    // rental.
                    if (getAppData().getCurrentRentalStatus() == RUA_USER_STATUS.RENTAL) {
                        ArrayList<NameValuePair> params = RUAUtils.createUserInfoParams(uds, new Date(), GET_USER_INFO_MODE.RENTAL_INFO, RUAUtils.getVersionName(this));
                        new getCurrentUserInfo(GET_USER_INFO_MODE.RENTAL_INFO).execute(params);
                    } else {
                        RUAUtils.dispDialog(this, null, "今は即時回収をご利用できません。レンタル状況をご確認してください。", false, getString(R.string.str_common_close), null, null, null);
                    }
                } else {
                    RUAUtils.dispDialog(this, null, getString(R.string.string_error_not_running_collect), false, getString(R.string.str_common_close), null, null, null);
                }
            }
            else if (getAppData().getRuaProcess() == RUA_PROCESS.COLLECTION) {
            	// Regular collection skips the service-hours check but still requires RENTAL
            	// status before fetching rental info.
            	if (getAppData().getCurrentRentalStatus() == RUA_USER_STATUS.RENTAL) {
                    ArrayList<NameValuePair> params = RUAUtils.createUserInfoParams(uds, new Date(), GET_USER_INFO_MODE.RENTAL_INFO, RUAUtils.getVersionName(this));
                    new getCurrentUserInfo(GET_USER_INFO_MODE.RENTAL_INFO).execute(params);
            	}else{
            		RUAUtils.dispDialog(this, null, "レンタル中ではありません。", false, getString(R.string.str_common_close), null, null, null);
            	}
            }
            else if (getAppData().getRuaProcess() == RUA_PROCESS.NONE) {
                // While a bike is rented or a collection is reserved, rental info is fetched, and
                // its handler then chains a RESERVATION_INFO request. Otherwise reservation info
                // is requested directly. Both paths end at the history menu.
                if (getAppData().getCurrentRentalStatus() == RUA_USER_STATUS.RENTAL ||
                        getAppData().getCurrentRentalStatus() == RUA_USER_STATUS.RESERVED_COLLECT){
                    ArrayList<NameValuePair> params = RUAUtils.createUserInfoParams(uds, new Date(), GET_USER_INFO_MODE.RENTAL_INFO, RUAUtils.getVersionName(this));
                    new getCurrentUserInfo(GET_USER_INFO_MODE.RENTAL_INFO).execute(params);
                }
                else {
                    ArrayList<NameValuePair> params = RUAUtils.createUserInfoParams(uds, new Date(), GET_USER_INFO_MODE.RESERVATION_INFO, RUAUtils.getVersionName(this));
                    new getCurrentUserInfo(GET_USER_INFO_MODE.RESERVATION_INFO).execute(params);
                }
            }
        }
        else {
            if (getAppData().getRuaProcess() == RUA_PROCESS.RESERVATION) {
                startActivity(new Intent(this, RUAActivityReservation.class));
            }
            else if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_ORDER) {
                startActivity(new Intent(this, RUAActivityInstantOrder.class));
            }
            else {
                // The positive button opens the user entry screen; the second button only closes
                // the dialog.
                RUAUtils.dispDialog(this, null, getString(R.string.str_error_not_exist_user_info), false, getString(R.string.string_common_goto_user_entry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(RUAActivityMainMenu.this, RUAActivityUserinfoEntry.class));
                    }
                }, getString(R.string.str_common_close), null);
            }
        }
    }

    /**
     * Dimmed buttons (alpha 0.5) are also disabled and enabled ones are drawn at 0.9, so the look
     * and whether taps are accepted always change together.
     */
    private void toggleButton(ImageButton target, boolean enabled) {
        if (enabled) {
            target.setAlpha(0.9f);
            target.setEnabled(true);
        } else {
            target.setAlpha(0.5f);
            target.setEnabled(false);
        }
    }

    // True if the current time lies within today's on-demand service hours
    private boolean isValidTimeForDemand() {
        Date nowDate = new Date();
        // Appends the configured hours to today's yyyyMMdd string; a start of "09:00" therefore
        // parses with the pattern below as 09:00 today. The stored hours must be in HH:mm form for
        // parsing to succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String ststr = sdf.format(nowDate) + getAppData().getDemandHoursSt();
        String edstr = sdf.format(nowDate) + getAppData().getDemandHoursEd();
        try {
            sdf = new SimpleDateFormat("yyyyMMddHH:mm");

            // Both bounds are exclusive, so a time exactly equal to the start or end counts as
            // outside. A parse failure, including a null hours value that concatenates as "null",
            // falls through to false, so the service is treated as closed.
            if (nowDate.after(sdf.parse(ststr)) && nowDate.before(sdf.parse(edstr))) {
                return true;
            }
        } catch (ParseException e) {}

        return false;
    }

    /**
     * USER_INFO server task. The mode given at construction selects which onSuccess branch handles
     * the reply, and callers build their request parameters with the same mode.
     */
    protected class getCurrentUserInfo extends RUAProcessTask<UserInfo> {
        private GET_USER_INFO_MODE operationMode;

        protected getCurrentUserInfo(GET_USER_INFO_MODE operationMode) {
            super(RUAActivityMainMenu.this, UserInfo.class, R.string.str_inprogress, R.string.str_pleasewait, RUA_SERVER_REQUEST.USER_INFO);
            this.operationMode = operationMode;
        }

        @Override
        protected void onSuccess(final UserInfo result) {

            // The response status is used as an ordinal of RUA_SERVER_RESPONSE_STATUS. When
            // checkResponseStatus returns false, this handler does nothing more.
            if (RUAUtils.checkResponseStatus(getContext(), RUA_SERVER_RESPONSE_STATUS.values()[result.getResponseStatus()], null)) {
                switch(operationMode) {
                    case STATUS_INFO:
                        // Update required: all flow buttons and history are disabled, and the
                        // dialog's only button opens the store page for this app package and
                        // finishes the menu.
                        if (result.getStatus() == RUA_USER_STATUS_NEED_TO_UPDATE) {
                            toggleButton(btnInsOrder, false);
                            toggleButton(btnReserve, false);
                            toggleButton(btnInsCollect, false);
                            toggleButton(btnCollect, false);
                            btnHistory.setEnabled(false);

                            RUAUtils.dispDialog(RUAActivityMainMenu.this, null, getString(R.string.str_error_version), false, getString(R.string.str_common_show_playstore), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    Uri uri = Uri.parse("market://details?id=com.dravora.rentacycleusersapp");

                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);

                                    finish();
                                    return;
                                }
                            }, null, null);
                            break;

                        } else if (result.getStatus() == RUA_USER_STATUS_NEED_TO_DISABLE) {
                            // Extra payment pending: only reservation stays enabled, history is
                            // disabled, and an info dialog is shown; the rental status is left
                            // unchanged.
                            toggleButton(btnInsOrder, false);
                            toggleButton(btnReserve, true);
                            toggleButton(btnInsCollect, false);
                            toggleButton(btnCollect, false);
                            btnHistory.setEnabled(false);
                            RUAUtils.dispDialog(RUAActivityMainMenu.this, getString(R.string.str_common_info), getString(R.string.string_error_extra_payment), false, getString(R.string.str_common_close), null, null, null);
                            break;
                        }

                        // Any other status is taken as an ordinal of RUA_USER_STATUS and saved
                        // together with the task number; startFunction later reads this saved
                        // status.
                        getAppData().setCurrentRentalStatus(RUA_USER_STATUS.values()[result.getStatus()]);
                        getAppData().setLastTaskNo(result.getTaskNo());



                        // Reservation is enabled in every listed case. For example, RENTAL enables
                        // instant collection and collection and disables instant order, while NONE
                        // and RESERVED do the reverse.
                        switch (getAppData().getCurrentRentalStatus()) {
                            case NONE:
                            case RESERVED:
                                toggleButton(btnInsOrder, true);
                                toggleButton(btnReserve, true);
                                toggleButton(btnInsCollect, false);
                                toggleButton(btnCollect, false);
                                break;
                            case RENTAL:
                                toggleButton(btnInsOrder, false);
                                toggleButton(btnReserve, true);
                                toggleButton(btnInsCollect, true);
                                toggleButton(btnCollect, true);
                                break;
                            case RESERVED_COLLECT:
                            case IN_ORDER:
                                toggleButton(btnInsOrder, false);
                                toggleButton(btnReserve, true);
                                toggleButton(btnInsCollect, false);
                                toggleButton(btnCollect, false);
                                break;
                        }

                        btnHistory.setEnabled(true);
                        // When a push was received, the history flow runs automatically once the
                        // status is known. The flag is cleared on both paths, so one push triggers
                        // it at most once.
                        if(getAppData().isReceivedPush()){
                            getAppData().setReceivedPush(false);
                            getAppData().setRuaProcess(RUA_PROCESS.NONE);
                            startFunction();
                        }else{
                            getAppData().setReceivedPush(false);
                        }
                        break;

                    case RENTAL_INFO:
                        boolean hasResult = false;
                        // The full rental list is stored for later screens. The loop saves the
                        // rental number and bike count of each matching entry, so with several
                        // matches the last one wins.
                        getAppData().setRentalsTemp(result.getRentals());

                        for(Rental e : result.getRentals()){

                            if ( e.getRentalStatus() == RUA_RENTAL_STATUS.RENTAL.ordinal() ||
                                    getAppData().getCurrentRentalStatus() == RUA_USER_STATUS.RESERVED_COLLECT) {

                                getAppData().setCurrentRentalNo(e.getRentalNo());
                                getAppData().setCurrentBikeNum(e.getRentalNum());
                                hasResult = true;
                            }
                        }
                        if (hasResult) {
                            if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_COLLECTION) {
                                startActivity(new Intent(RUAActivityMainMenu.this, RUAActivityInstantOrder.class));
                            }
                            else if (getAppData().getRuaProcess() == RUA_PROCESS.COLLECTION) {
                                startActivity(new Intent(RUAActivityMainMenu.this, RUAActivityCollectionAttention.class));
                            }
                            else if (getAppData().getRuaProcess() == RUA_PROCESS.NONE) {

                                // History chain: after rental info comes reservation info, and
                                // that response opens the history menu.
                                ArrayList<NameValuePair> params = RUAUtils.createUserInfoParams(uds, new Date(), GET_USER_INFO_MODE.RESERVATION_INFO, RUAUtils.getVersionName(RUAActivityMainMenu.this));
                                new getCurrentUserInfo(GET_USER_INFO_MODE.RESERVATION_INFO).execute(params);
                            }
                        } else {
                            RUAUtils.dispDialog(RUAActivityMainMenu.this, null, "レンタル情報が取得できませんでした。", false, getString(R.string.str_common_close), null, null, null);
                        }
                        break;

                    case RESERVATION_INFO:
                        // The list is created once and then reused; clearing it stops entries from
                        // earlier responses from piling up. Entries with a reserve number of 0 are
                        // dropped, so nums 3, 0, 5 keep only 3 and 5.
                        if(getAppData().getReservesTemp() == null){
                            getAppData().setReservesTemp(new ArrayList<ReserveUI>());
                        }
                        getAppData().getReservesTemp().clear();

                        for(ReserveUI e : result.getReserves()){
                            if(e.getReserveNum() != 0){
                                getAppData().getReservesTemp().add(e);
                            }
                        }
                        startActivity(new Intent(RUAActivityMainMenu.this, RUAActivityHistoryMenu.class));
                        break;
                }
            }
        }

        @Override
        protected void onFailure() {
            // Network failure in any mode shows a dialog whose positive button opens the Wi-Fi
            // settings and whose second button closes it.
            RUAUtils.dispDialog(RUAActivityMainMenu.this, null, getString(R.string.str_error_network), false, getString(R.string.str_common_open_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }, getString(R.string.str_common_close), null);
        }
    }
}
