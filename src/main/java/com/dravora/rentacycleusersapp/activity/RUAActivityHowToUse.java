/*
 * Shows the how-to-use screen, whose next button opens the agreement screen.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;

public class RUAActivityHowToUse extends RUABaseActivity
{
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rua_activity_howtouse);

        nextButton = (Button) findViewById(R.id.rua_howtouse_next_button);

        // This activity is not finished, so going back from the agreement screen returns here.
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(RUAActivityHowToUse.this, RUAActivityAgreement.class));
            }
        });
    }
}
