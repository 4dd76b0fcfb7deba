package com.zentafen.android.reachmobile.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.zentafen.android.matchcore.sync.NoThanksService;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;

/**
 * Lets the user decline a message with one of the canned reasons, sent through NoThanksService, or
 * with a reason of their own written in CustomReason. The caller receives result code 10 with the
 * message under "email" and the chosen NOTHANKS_TYPE under "nothanks_type".
 */
public class EmailNoThanks extends MatchActivity implements AdapterView.OnItemClickListener {

    /**
     * One entry per row of R.array.email_no_thanks_reasons, in the same order; CUSTOM opens
     * CustomReason.
     */
    public enum NOTHANKS_TYPE {
        NOT_A_MATCH, NOT_LOOKING, TOO_FAR, CUSTOM
    }

    private static final int REQUEST_CUSTOM_REASON = 22;

    private EmailThreadedMessage emailMessage;

    public static void start(Activity activity, EmailThreadedMessage message, int requestCode) {
        Intent intent = new Intent(activity, EmailNoThanks.class);
        intent.putExtra("com.zentafen.intent.extra.EMAIL", message);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "EmailNoThanks";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.email_no_thanks);
        super.onCreate(savedInstanceState);
        emailMessage = getIntent().getParcelableExtra("com.zentafen.intent.extra.EMAIL");
        setTitle(R.string.txt_email_no_thanks_title);

        ListView reasons = (ListView) findViewById(R.id.no_thanks_reasons);
        reasons.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.email_no_thanks_reasons)));
        reasons.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NOTHANKS_TYPE type = NOTHANKS_TYPE.values()[position];
        if (type == NOTHANKS_TYPE.CUSTOM) {
            CustomReason.start(this, "", emailMessage, REQUEST_CUSTOM_REASON);
        } else {
            String reason = (String) parent.getItemAtPosition(position);
            NoThanksService.sendNoThanksToEmail(getApplicationContext(), emailMessage.getOtherUserId(),
                    reason, emailMessage.getId());
            emailMessage.mNoThanksState = true;
            finishWithType(new Intent().putExtra("email", emailMessage), type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CustomReason answers 10 with the sent reply under "email".
        if (requestCode == REQUEST_CUSTOM_REASON && resultCode == 10 && data != null) {
            finishWithType(data, NOTHANKS_TYPE.CUSTOM);
        }
    }

    private void finishWithType(Intent data, NOTHANKS_TYPE type) {
        data.putExtra("nothanks_type", type);
        setResult(10, data);
        finish();
    }
}
