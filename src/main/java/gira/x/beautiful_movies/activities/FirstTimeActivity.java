package gira.x.beautiful_movies.activities;

import android.support.v7.app.AppCompatActivity;

import gira.x.beautiful_movies.R;

import org.androidannotations.annotations.EActivity;

/**
 * Holds FirstTimeFragment: the setup screen on the first start and the settings screen later.
 */
@EActivity(R.layout.activity_first_time)
public class FirstTimeActivity extends AppCompatActivity {
}
