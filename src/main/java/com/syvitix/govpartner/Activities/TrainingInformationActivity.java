/*
 * Sets up a toolbar with an up arrow and no title, and opens a training-information screen chosen
 * by the tag of the view passed to redirect.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.R;

public class TrainingInformationActivity extends AppCompatActivity {
    Context context;
    Intent intent;
    DBHelper dbHelper;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_information);

        context = this;
        dbHelper = new DBHelper(context);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * "state", in any letter case, opens TrainingInformationLevelWiseActivity, and any other tag
     * opens TrainingInformationLevelActivity. In both cases the tag is passed on as the "level"
     * extra. A view without a tag would throw on toString.
     */
    public void redirect(View view)
    {
        String level = view.getTag().toString();
        if(level.equalsIgnoreCase("state"))
        {
            intent = new Intent(context, TrainingInformationLevelWiseActivity.class);
        }
        else {
            intent = new Intent(context, TrainingInformationLevelActivity.class);
        }
        intent.putExtra("level", level);
        startActivity(intent);
    }
}
