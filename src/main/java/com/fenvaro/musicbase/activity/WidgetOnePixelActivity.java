/*
 * Relays a widget action to the music service through an activity that covers one pixel and closes
 * itself as soon as it resumes. onCreate first shrinks the window. It then copies the incoming
 * intent's action onto a new intent aimed at the service class from MusicConfig, along with the
 * click_position extra when present. onResume calls finish, so the activity lasts for one
 * create-and-resume pass.
 */
package com.fenvaro.musicbase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import lib.common.music.MusicConfig;

public class WidgetOnePixelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        sendServiceIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }

    private void sendServiceIntent(){
        // When the incoming intent has no action, nothing is started. Any exception from building
        // or starting the service intent is printed and swallowed, so the activity still finishes
        // normally.
        if(getIntent() != null && getIntent().getAction() != null){
            try{
                Intent intent = new Intent(this, MusicConfig.getInstance().getServiceClass());
                intent.setAction(getIntent().getAction());
                if(getIntent().hasExtra("click_position")){
                    intent.putExtra("click_position",getIntent().getIntExtra("click_position",0));
                }
                startService(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Shrink the window to a single pixel in the top-left corner
    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.height = 1;
        layoutParams.width = 1;
        window.setAttributes(layoutParams);
    }
}
