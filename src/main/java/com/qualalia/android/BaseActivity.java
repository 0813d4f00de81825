package com.qualalia.android;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the com.qualalia screens (DownloadedActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
