/*
 * Small activity with a text field: tapping send forwards any non-empty text to ChatHeadService as
 * an extra, and tapping the top area closes it. Static fields let other code check whether it is
 * in the foreground (active) and reach the most recently created instance (myDialog).
 */
package jaltezo.facebook.lite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.service.ChatHeadService;

public class MyDialog extends Activity {
    /**
     * True only between onResume and the next onPause or onDestroy.
     */
    public static boolean active = false;
    /**
     * Set in onCreate to the newest instance and not reassigned elsewhere in this class.
     */
    public static Activity myDialog;
    EditText input;
    Button sendButton;
    View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        this.input = findViewById(R.id.dialog_edt);
        this.sendButton = findViewById(R.id.dialog_btn);
        this.topView = findViewById(R.id.dialog_top);
        myDialog = this;
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = MyDialog.this.input.getText().toString();
                // Empty input sends nothing. After a send the text stays in the field and the
                // dialog stays open.
                if (msg.length() > 0) {
                    Intent intent = new Intent(MyDialog.this, ChatHeadService.class);
                    intent.putExtra(Utils.EXTRA_MSG, msg);
                    MyDialog.this.startService(intent);
                }
            }
        });
        this.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }
}
