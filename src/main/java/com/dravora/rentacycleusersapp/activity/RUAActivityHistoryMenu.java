/*
 * Builds the history menu from the current rental status and the cached reservations. Of the four
 * rows, three are enabled only in certain states: row 1 opens a rental-info dialog when the status
 * is RENTAL or RESERVED_COLLECT, and row 2 opens instant tracking when it is IN_ORDER or
 * RESERVED_COLLECT. Row 3 opens reservation history only when cached reserves exist, and row 4
 * always opens rental history. The screen also shows the status message and the reserve count,
 * which is 0 when the list is null.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.Rental;

public class RUAActivityHistoryMenu extends RUABaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.rua_activity_historymenu, "", true, true, false, true);

        LinearLayout menu1 = (LinearLayout) findViewById(R.id.historymenu_container1);

        if (getAppData().getCurrentRentalStatus() != RUAConst.RUA_USER_STATUS.RENTAL &&
                getAppData().getCurrentRentalStatus() != RUAConst.RUA_USER_STATUS.RESERVED_COLLECT)
        {
            // A disabled row gets no listener, is neither clickable nor focusable, and loses its
            // background so it no longer looks pressable.
            menu1.setClickable(false);
            menu1.setFocusable(false);

            menu1.setBackground(null);
        } else
        {
            menu1.setClickable(true);
            menu1.setFocusable(true);

            menu1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The text is built at click time, so it reflects the cached rentals as they
                    // are when the row is tapped.
                    StringBuffer sb = new StringBuffer();

                    // Only rentals whose status equals the RENTAL ordinal are listed, three lines
                    // each (vehicle, key and rental number); if none match, the dialog body is
                    // empty.
                    for (Rental e : getAppData().getRentalsTemp())
                        if (e.getRentalStatus() == RUAConst.RUA_RENTAL_STATUS.RENTAL.ordinal())
                        {
                            sb.append(getString(R.string.str_common_vehicle_number) + e.getRentalBicycleNum() + "\n");
                            sb.append(getString(R.string.str_common_key_number) + e.getRentalKey() + "\n");
                            sb.append(getString(R.string.str_common_rental_number) + e.getRentalNo() + "\n");
                        }

                    RUAUtils.dispDialog(RUAActivityHistoryMenu.this,
                            getString(R.string.str_common_rental_info), sb.toString(), false,
                            getString(R.string.str_common_close), null, null, null);
                }
            });
        }

        LinearLayout menu2 = (LinearLayout) findViewById(R.id.historymenu_container2);

        // RESERVED_COLLECT enables both the rental-info row and the tracking row.
        if (getAppData().getCurrentRentalStatus() != RUAConst.RUA_USER_STATUS.IN_ORDER &&
                getAppData().getCurrentRentalStatus() != RUAConst.RUA_USER_STATUS.RESERVED_COLLECT)
        {
            menu2.setClickable(false);
            menu2.setFocusable(false);

            menu2.setBackground(null);
        } else
        {
            menu2.setClickable(true);
            menu2.setFocusable(true);

            menu2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(RUAActivityHistoryMenu.this, RUAActivityInstantTracking.class));
                }
            });
        }

        LinearLayout menu3 = (LinearLayout) findViewById(R.id.historymenu_container3);

        // A null list and an empty list both disable the reservation-history row.
        if (getAppData().getReservesTemp() != null && getAppData().getReservesTemp().size() > 0)
        {
            menu3.setClickable(true);
            menu3.setFocusable(true);

            menu3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(RUAActivityHistoryMenu.this, RUAActivityReservationHistory.class));
                }
            });
        } else
        {
            menu3.setClickable(false);
            menu3.setFocusable(false);

            menu3.setBackground(null);
        }

        LinearLayout menu4 = (LinearLayout) findViewById(R.id.historymenu_container4);

        // Never disabled; setOnClickListener also makes the row clickable.
        menu4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(RUAActivityHistoryMenu.this, RUAActivityRentalHistory.class));
            }
        });

        ((TextView) findViewById(R.id.historymenu_rentalstatus)).
                setText(getAppData().getCurrentRentalStatus().getMessage(this));

        ((TextView) findViewById(R.id.historymenu_reserve_count))
                .setText((getAppData().getReservesTemp() != null ? getAppData().getReservesTemp().size() : 0)
                        + getString(R.string.str_common_count));
    }
}
