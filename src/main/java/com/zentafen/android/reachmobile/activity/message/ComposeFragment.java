package com.zentafen.android.reachmobile.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.reachmobile.R;

import java.util.Date;

/**
 * Compose box shown under a conversation: writes a new message, a reply or a resumed draft to the
 * other user of the message it was created with, sends it or saves it as a draft through
 * EmailThreadService, and reports the result to its host.
 */
public class ComposeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host side of a send; the subtitle, when not empty, replaces the "To" line of the box.
     */
    public interface ComposeListener {
        String getSubtitle();

        void onMessageUpdated(EmailThreadedMessage message);
    }

    /**
     * Host side of a draft save; the host closes the box.
     */
    public interface ComposeDismissListener {
        void onMessageSaved(EmailThreadedMessage message);
    }

    /**
     * Modes given by ConversationList: 0 a new message, 1 a reply (empty body), 2 a resumed draft.
     */
    static final int MODE_NEW = 0;
    static final int MODE_REPLY = 1;
    static final int MODE_DRAFT = 2;

    private static final String ARG_MESSAGE = "email";
    private static final String ARG_MODE = "compose_mode";

    private EmailThreadedMessage message;
    private int mode;
    private EditText subjectField;
    private EditText bodyField;
    /**
     * Body text the box opened with; text that differs from it counts as unsaved.
     */
    private String initialBody = "";
    private boolean saveOnClose = true;
    /**
     * Set once the message has been sent or saved; the box then has nothing left to keep.
     */
    private boolean done;

    public static ComposeFragment newInstance(EmailThreadedMessage message) {
        ComposeFragment fragment = new ComposeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMode(int mode) {
        this.mode = mode;
        getArguments().putInt(ARG_MODE, mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getArguments().getParcelable(ARG_MESSAGE);
        mode = getArguments().getInt(ARG_MODE, MODE_NEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compose_fragment, container, false);
        subjectField = (EditText) view.findViewById(R.id.subjectField);
        bodyField = (EditText) view.findViewById(R.id.compose_body);
        view.findViewById(R.id.compose_send_button).setOnClickListener(this);
        view.findViewById(R.id.compose_save_button).setOnClickListener(this);

        String subject = message.getSubject() == null ? "" : message.getSubject();
        String rePrefix = getString(R.string.txt_re_prefix);
        if (mode == MODE_REPLY && !subject.startsWith(rePrefix)) {
            subject = rePrefix + " " + subject;
        }
        subjectField.setText(subject);
        initialBody = message.getBody() == null ? "" : message.getBody();
        bodyField.setText(initialBody);

        String subtitle = getActivity() instanceof ComposeListener
                ? ((ComposeListener) getActivity()).getSubtitle() : null;
        ((TextView) view.findViewById(R.id.compose_to)).setText(TextUtils.isEmpty(subtitle)
                ? getString(R.string.compose_to, message.getOtherHandle()) : subtitle);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.compose_send_button) {
            send();
        } else if (v.getId() == R.id.compose_save_button) {
            saveDraft();
        }
    }

    public boolean hasDraft() {
        return bodyField != null && !TextUtils.isEmpty(getBody().trim());
    }

    public boolean hasUnsavedText() {
        return hasDraft() && !getBody().equals(initialBody);
    }

    /**
     * False once the message was sent or saved, so the host just removes the box.
     */
    public boolean isClosable() {
        return !done;
    }

    public void setSaveOnClose(boolean saveOnClose) {
        this.saveOnClose = saveOnClose;
    }

    /**
     * Saves the text as a draft and hands the draft to the host, which closes the box.
     */
    public void saveDraft() {
        post(true);
        if (getActivity() instanceof ComposeDismissListener) {
            ((ComposeDismissListener) getActivity()).onMessageSaved(message);
        }
    }

    private void send() {
        if (!hasDraft()) {
            bodyField.requestFocus();
            return;
        }
        post(false);
        message.setFolderId(2);
        message.setEmailType(2);
        message.setRead(true);
        message.setEmailReadString(getString(R.string.not_yet_read));
        if (getActivity() instanceof ComposeListener) {
            ((ComposeListener) getActivity()).onMessageUpdated(message);
        }
        close();
    }

    /**
     * Sends or saves the text on the server; a resumed draft keeps its header id so the server
     * updates that draft.
     */
    private void post(boolean saveToDrafts) {
        Context context = getActivity().getApplicationContext();
        String subject = subjectField.getText().toString();
        String body = getBody();
        long toId = message.getOtherUserId();
        if (mode == MODE_DRAFT && message.getId() != 0) {
            EmailThreadService.sendDraftMessage(context, toId, subject, body, saveToDrafts,
                    message.getId(), message.getParentEmailHeaderId());
        } else {
            EmailThreadService.sendMessage(context, message.getOtherHandle(), toId, subject, body,
                    saveToDrafts, message.getParentEmailHeaderId());
        }
        message.setSubject(subject);
        message.setBody(body);
        message.setSendDate(new Date());
        message.mIsCreatedLocally = true;
        done = true;
    }

    private String getBody() {
        return bodyField.getText().toString();
    }

    /**
     * Removes the box from its container and hides the keyboard it opened.
     */
    private void close() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bodyField.getWindowToken(), 0);
        View container = getActivity().findViewById(getId());
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        // A box closed with text the host did not ask to drop keeps it as a server draft.
        if (saveOnClose && !done && hasUnsavedText() && !getActivity().isChangingConfigurations()) {
            post(true);
        }
        super.onDestroyView();
    }
}
