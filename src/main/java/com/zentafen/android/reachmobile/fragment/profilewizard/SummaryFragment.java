/*
 * Edits the free-text answers of the wizard: the headline (questionType 11, at most 140
 * characters, minimum 2) or, on page 18, the essay (questionType 12, at most 4000 characters,
 * minimum 200). Text passes between lifecycle steps through the static savedHeadline and
 * savedSummary: onPause fills them, and onResume uses them and clears them, falling back to
 * Genetics and then to savedProfileData. Voice input starts the speech recognizer, and
 * onActivityResult splices the first match into the static string at the cursor and records
 * pendingSelection, which the following onResume applies. applyText installs the length and
 * newline filters and the CharacterCountWatcher that keeps the count label and scrolling current.
 * saveToProfile trims and caps the text into the Profile and Genetics.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;
import java.util.Date;

public class SummaryFragment extends ProfileWizardFragment {

    static final String TAG = SummaryFragment.class.getSimpleName();
    SummaryFragment essayFragment;
    SummaryFragment headlineFragment;
    public static int headlineQuestionType = 11;
    /**
     * Static, so the value is shared by every instance in the process; an empty string means no
     * pending text, and onResume then loads from Genetics.
     */
    public static String savedSummary = "";
    public static String savedHeadline = "";
    EditText editText;
    /**
     * Reset to 140 or 4000 from questionType by onResume, applyText and insertVoiceText before
     * each use.
     */
    int maxLength;
    int lastLength;
    // 11 = headline, 12 = essay
    int questionType;
    private Genetics genetics;
    private int textRowHeight = 20;
    /**
     * Last known line count of the field; the watcher scrolls only when the count differs from
     * this value.
     */
    int lineCount = 0;
    /**
     * Cursor position left by a voice insertion for onResume to apply; 0 means there is none.
     */
    int pendingSelection = 0;
    long lastTimestamp = 0;
    private ScrollView scrollView;
    private TextView headlineCountView;
    /**
     * True from an accepted voice insertion until the next onResume, so that resume does not
     * refill the statics from Genetics.
     */
    boolean isValid = false;

    public SummaryFragment() {
        MatchLog.v(TAG, "ok");
    }

    /**
     * Time of the last toast shown, in milliseconds, used by showToastThrottled.
     */
    long lastToastTime = 0;
    /**
     * Reset in onCreateView because each new view has a new EditText that needs its own watcher.
     */
    boolean textWatcherAttached = false;
    private TextWatcher previousWatcher = null;

    /**
     * This is used to track exactly how the length is calculated, when is it considered valid.
     */
    public boolean isLengthValid() {
        // Empty text counts as valid so the user can finish later; otherwise the untrimmed length
        // must reach the minimum. Headline "A" (1 character) fails, and an essay of 199 characters
        // fails. With no field, the result is false.
        boolean isLengthValid = true;
        if (editText != null) {
            String text = editText.getText() + "";
            if (text.length() == 0) { // allow user to wait until the last
                                      // minute.
                isLengthValid = true;
            } else {
                if (text.length() < (questionType == 11 ? 2 : 200)) {
                    isLengthValid = false;
                }
            }
        }
        else {
            isLengthValid = false;
        }
        return isLengthValid;
    }

    /**
     * This is used to track exactly how the length is calculated, when is it considered valid.
     */
    public boolean isMinimumMet() {
        boolean isMinimum = false;
        if (editText != null) {
            // Unlike isLengthValid, this trims the text and writes it back into the field, which
            // fires the watcher, and empty text fails. For example, "  Hi  " becomes "Hi", whose 2
            // characters meet the headline minimum.
            String text = (editText.getText() + "").trim();
            editText.setText(text);
            if (text.length() >= (questionType == 11 ? 2 : 200)) {
                isMinimum = true;
            }
        }
        return isMinimum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.loadArguments();
        // Inflate the layout containing a title and body text.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.summary_fragment_layout, container, false);
        ((TextView) rootView.findViewById(R.id.text_qs)).setText(questionText);
        this.headlineCountView = (TextView) rootView.findViewById(R.id.headline_count);
        this.editText = (EditText) rootView.findViewById(R.id.pw_edit_text);
        textWatcherAttached = false;
        // Defaults to the headline; page 18 switches the values below to the essay.
        questionType = 11;
        maxLength = 140;
        if (page.mPageNumber == 18) {
           
            essayFragment = this;
            ((TextView) rootView.findViewById(R.id.pw_hints_tips_items)).setText(getString(R.string.profile_tips));
            // A placeholder: applyText overwrites this label with the real count on resume.
            this.headlineCountView.setText("150");
            ((ImageView) rootView.findViewById(R.id.summary_top_note))
                    .setImageResource(R.drawable.pw_essay_top_note_short);
            this.editText.setMinLines(6);
            maxLength = 4000;
            questionType = 12;
        }
        else {
            headlineFragment = this;
            ViewGroup.LayoutParams layoutParams = this.editText.getLayoutParams();
            // Only the headline field gets a fixed height of 250 pixels; the essay instead sets a
            // minimum of 6 lines.
            layoutParams.height = 250;
            this.editText.setLayoutParams(layoutParams);
        }

        MicClickListener micClickListener = new MicClickListener(this);
        this.textRowHeight = this.editText.getLineHeight();
        MatchLog.v(TAG, "mTextRowHeight=" + this.textRowHeight);
        ImageButton microphoneButton = (ImageButton) rootView
                .findViewById(R.id.microphone_button);
        RelativeLayout buttonContainer = (RelativeLayout) rootView
                .findViewById(R.id.mic_button_container);
        this.scrollView = (ScrollView) rootView.findViewById(R.id.summary_scroll_view);
        // The mic button and its container share one listener, so a tap on either starts speech
        // input.
        microphoneButton.setOnClickListener(micClickListener);
        buttonContainer.setOnClickListener(micClickListener);

        this.editText.setOnClickListener(new TextClickListener(this));
        this.editText.setOnKeyListener(new TextKeyListener(this));
        return rootView;
    }

    final void scrollToCurrentLine() {
        int y = this.scrollView.getScrollY();
        int index = getLineIndex(this.editText);
        int linePix = index * this.editText.getLineHeight();
        MatchLog.v(TAG, "linePix=" + linePix + " - y=" + y);
        this.scrollView.scrollTo(0, linePix);
    }

    @Override
    public void onResume() {
        super.onResume();
        // questionType and maxLength are recomputed from the page on each resume rather than
        // trusted from before.
        questionType = 11;
        if (page.mPageNumber == 18) {
            questionType = 12;
        }
        this.genetics = Genetics.getInstance(this.getActivity());

        // Unless a voice insertion has just filled them, empty statics are refilled from Genetics.
        if (!this.isValid) {
            if (savedHeadline != null && savedHeadline.length() == 0) {
                savedHeadline = genetics.getHeadline();
            }
            if (savedSummary != null && savedSummary.length() == 0) {
                savedSummary = genetics.getSummary();
            }
        }
        if (questionType == 11) {
            maxLength = 140;
        }
        else {
            maxLength = 4000;
        }

        // && binds tighter than ||, so a static value is used only when it matches this page's
        // type.
        if (!TextUtils.isEmpty(savedHeadline) && questionType == 11
                || !TextUtils.isEmpty(savedSummary) && questionType == 12) {
            if (questionType == 11) {
                if (savedHeadline != null && savedHeadline.length() > maxLength) {
                    savedHeadline = savedHeadline.substring(0, maxLength);
                }
                // The static value is applied once and then cleared, so a later resume with no new
                // input loads from the profile instead.
                applyText(new String(savedHeadline));
                savedHeadline = "";
            }
            else if (questionType == 12) {
                if (savedSummary != null && savedSummary.length() > maxLength) {
                    savedSummary = savedSummary.substring(0, maxLength);
                }
                applyText(new String(savedSummary));
                savedSummary = "";
            }
        }
        else {
            String text = loadFromProfile();
            applyText(text);
        }

        // The cursor is moved only if pendingSelection is strictly inside the text: with 50
        // characters, 20 is applied, while 50 is skipped because applyText already put the cursor
        // at the end.
        if (this.pendingSelection > 0) {

            if (this.editText != null && this.editText.getText().length() > this.pendingSelection) {
                this.editText.setSelection(this.pendingSelection);
            }
            this.pendingSelection = 0;
        }
        // Records the starting line count, so that the watcher reacts only to later changes.
        this.lineCount = this.editText.getLineCount();
        this.isValid = false;
    }

    @Override
    public Profile saveToProfile(Profile p) {
        if (questionType == 11) {
            String headlineUpdate = editText.getText() + "";
            // The text is trimmed, capped, and trimmed again, because the cut can leave a trailing
            // space: 150 characters become the first 140, minus any trailing space.
            headlineUpdate = headlineUpdate.trim();
            if (headlineUpdate != null && headlineUpdate.length() > 140) {
                headlineUpdate = headlineUpdate.substring(0, 140);
                headlineUpdate = headlineUpdate.trim();
            }
            p.mHeadline = headlineUpdate;
            MatchLog.v(TAG, "abtest: headline=" + p.mHeadline);
            genetics.setHeadline(headlineUpdate);
            savedHeadline = "";
        }
        else {
            String essayUpdate = editText.getText() + "";
            essayUpdate = essayUpdate.trim();
            if (essayUpdate != null && essayUpdate.length() > 4000) {
                essayUpdate = essayUpdate.substring(0, 4000).trim();
            }
            p.mEssayText = essayUpdate;
            // Saving essay text also sets mProfileOn on the profile.
            p.mProfileOn = true;
            // Clears the pending text so that it is not reapplied over the saved value on a later
            // resume.
            savedSummary = "";
            genetics.setSummary(essayUpdate);

        }
        return p;
    }

    public String loadFromProfile() {
        String text;
        if (questionType == 11) {
            text = this.savedProfileData.mHeadline;
        }
        else {
            text = this.savedProfileData.mEssayText;
        }
        // A missing profile value becomes "", so applyText always receives a non-null string.
        text = text == null ? "" : text;

        MatchLog.v(TAG, "abtest: Summary::loadFromProfile=" + text);
        return text;
    }

    private void applyText(String text) {

        if (questionType == 11) {
            maxLength = 140;
        } else {
            maxLength = 4000;
        }
        // EditText applies these filters on setText as well, so text longer than maxLength is cut
        // and line breaks become spaces before it is shown.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        filters[1] = new NewlineStripFilter(this);
        this.editText.setFilters(filters);
        this.editText.setText(text);
        // For over-long input, the cursor goes to maxLength, the end of the truncated text.
        if (text.length() > maxLength) {
            this.editText.setSelection(maxLength);
        }
        else {
            // setSelection throws if the position is past the text's end; the failure is logged
            // and the cursor is left where it is.
            try {
                this.editText.setSelection(text.length());
            } catch (Exception e) {
                MatchLog.e(TAG, "boom * newline char found somehow: " + text.length());
            }
        }
        // Genetics receives the unfiltered text passed in, not the field's filtered content.
        if (questionType == 11) {
            this.genetics.setHeadline(text);
        }
        else {
            this.genetics.setSummary(text);
        }
        // The watcher is attached only after the first setText, so that call does not fire it,
        // which is why the count is updated by hand below.
        if (!textWatcherAttached) {
            this.editText.addTextChangedListener(this.textWatcher);
            textWatcherAttached = true;
        }
        this.lastLength = text.length();
        updateCharacterCount(text.length());
    }

    void showToast(Toast toast) {
        showToastThrottled(toast, false);
    }

    void showToastThrottled(Toast toast, boolean override) {
        if (toast != null) {
            long now = new Date().getTime();
            // Shows at most one toast per 2000 ms unless override is set: after a toast at t=0,
            // one at t=1500 is dropped and one at t=2100 is shown.
            if (now - this.lastToastTime > 2000 || override) {
                this.lastToastTime = now;
                toast.show();
            }
        }
    }

    public int getLineIndex(EditText edit) {
        // Returns -1 when the field has no selection; otherwise it returns the layout line that
        // holds the cursor.
        int pos = Selection.getSelectionStart(edit.getText());
        Layout layout = edit.getLayout();
        int line = pos != -1 ? layout.getLineForOffset(pos) : -1;
        return line;
    }

    @Override
    public void onPause() {
        super.onPause();

        MatchLog.v(TAG, "abtest: summary::onPause() " + questionType);
        Genetics g = Genetics.getInstance(getActivity());
        if (questionType == 11) {
            // The field's text goes to savedProfileData, the static string and Genetics, so the
            // next onResume and insertVoiceText start from it.
            savedProfileData.mHeadline = editText.getText().toString();
            savedHeadline = editText.getText().toString();
            g.setHeadline(savedHeadline);
        }
        else {
            savedProfileData.mEssayText = editText.getText().toString();
            savedSummary = editText.getText().toString();
            g.setSummary(savedSummary);
        }
    }

    /******************************************************************************
     * 
     * 
     * TEXTFIELD CHARACTER COUNT / SCROLLING
     * 
     * 
     ******************************************************************************/

    private TextWatcher textWatcher = new CharacterCountWatcher(this);

    /**
     * update the number characters under the scrolling text container.
     */
    private void updateCharacterCount(int count) {
        if (questionType == 11) {
            // Shows the count followed by R.string.characters; both branches produce the same
            // label.
            this.headlineCountView.setText(count + " " + this.getString(R.string.characters));
        }
        else {
            this.headlineCountView.setText(count + " " + this.getString(R.string.characters));
        }
    }

    /**
     * *****************************************************************************
     * 
     * 
     * SPEECH RECOGNITION
     * 
     * 
     * *****************************************************************************
     */
    /**
     * Start the Speech recognition activity for the current page
     */
    public void startSpeech() {
        launchRecognizer(page.mPageNumber);

    }

    /**
     * Method called by the startSpeech Method to actually launch the RecognizerIntent that starts
     * up the voice recognition screen
     */
    private void launchRecognizer(int pageNumber) {
        try {
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The request code tells the headline (7413) from the essay (7414), and
            // onActivityResult accepts only these two.
            int requestCode = 7413;
            String speakPromptText = getString(R.string.speak_your_headline);
            if (pageNumber == 18) {
                requestCode = 7414;
                speakPromptText = getString(R.string.tell_us_about_you);
            }

            i.putExtra(RecognizerIntent.EXTRA_PROMPT, speakPromptText);
            i.putExtra("requestCode", requestCode);
            // The fragment's own startActivityForResult sends the result back to this fragment's
            // onActivityResult.
            startActivityForResult(i, requestCode);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this.getActivity(), getString(R.string.incompatible_device_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    void insertVoiceText(String recording) {
        isValid = true;
        int selectionLeft = this.editText.getSelectionStart();
        int selectionRight = this.editText.getSelectionEnd();
        String textRaw = "";

        if (questionType == 11) {
            // The base text comes from the static string that onPause stored, while the selection
            // comes from the live field.
            textRaw = savedHeadline;
            maxLength = 140;

        }
        else {
            textRaw = savedSummary;
            maxLength = 4000;
        }

        // A highlighted range is removed first: in "hello world" with 6 to 11 selected, the text
        // becomes "hello ".
        if (selectionLeft != selectionRight) {
            // truncate the middle when text is highlighted by user.
            textRaw = textRaw.substring(0, selectionLeft) + textRaw.substring(selectionRight);
        }

        String leftPart = textRaw;
        String rightPart = "";
        int trimLength = maxLength;

        if (textRaw.length() > selectionLeft) {
            rightPart = textRaw.substring(selectionLeft);
            leftPart = textRaw.substring(0, selectionLeft);
        }
        // Spaces are added so the recording never runs into the words on either side;
        // addToRightPart records that one space was added on the right.
        if (leftPart.length() > 0 && !leftPart.endsWith(" ")) {
            leftPart = leftPart + " ";
        }
        boolean addToRightPart = false;
        if (rightPart.length() > 0 && !rightPart.startsWith(" ")) {
            rightPart = " " + rightPart;
            addToRightPart = true;
        }

        int charCount = leftPart.length() + recording.length() + rightPart.length();
        if (charCount > trimLength) {
            // If any original text is to the right of the cursor, an insertion that is too long is
            // rejected with a toast. At the end of the text, the recording is cut to fit instead:
            // 130 characters on the left plus a 20-character recording in a 140 limit gives
            // trimLength 10, and the first 10 characters are kept.
            if (rightPart.length() - (addToRightPart ? 1 : 0) > 0) {
                // if part of the text exists to the right of the cursor
                isValid = false;

                this.showToast(Toast.makeText(this.getActivity(),
                        R.string.recording_exceeds_maximum_characters_and_was_not_inserted,
                        Toast.LENGTH_SHORT));
            }
            else {
                trimLength = recording.length() - (charCount - trimLength);
                MatchLog.v(TAG, "voice: trimLength=" + trimLength + ", speechLength="
                        + recording.length() + ", charCount=" + charCount + ", maxCharacters="
                        + maxLength);
                // When the left part alone already fills the limit, trimLength is 0 or less and
                // nothing is inserted.
                if (trimLength > 0 && trimLength <= recording.length()) {
                    recording = recording.substring(0, trimLength);
                }
                else {
                    recording = "";
                }
            }
        }

        if (isValid) {
            // The cursor is placed just after the inserted words, and onResume applies this
            // position.
            this.pendingSelection = (leftPart + recording).length();
            if (questionType == 11) {
                savedHeadline = leftPart + recording + rightPart;
            }
            else {
                savedSummary = leftPart + recording + rightPart;
            }
        }
        MatchLog.v(TAG, "abtest: returning from voice: isValid=" + isValid + ", sHeadline="
                + savedHeadline + ", sIntro=" + savedSummary);

    }

    /**
     * Take the first guess from the voice recognizer and insert it into the saved text
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is only logged; a result with matches is used regardless of its value.
        if (requestCode == 7414 || requestCode == 7413) {
            MatchLog.v(TAG, "voice: resultCode=" + resultCode);
            if (data != null) {

                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches != null && matches.size() > 0) {
                    String recording = matches.get(0);
                    insertVoiceText(recording);
                }
            }
        }
    }

    public String getValidationMessage() {
        String message;

        if (questionType == 11) {
            message = getString(R.string.PLEASE_ENTER_A_HEADLINE_THAT_IS);
        } else {
            // The essay message is given 200, the essay minimum that isMinimumMet and
            // isLengthValid check.
            message = getString(R.string.PLEASE_ENTER_A_SUMMARY_THAT_IS, String.valueOf(200));

        }
        return message;
    }

    /**
     * The microphone starts speech input for this page.
     */
    static class MicClickListener implements View.OnClickListener {
        private final SummaryFragment fragment;

        MicClickListener(SummaryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.startSpeech();
        }
    }

    /**
     * A tap in the text keeps the line with the cursor in view.
     */
    static class TextClickListener implements View.OnClickListener {
        private final SummaryFragment fragment;

        TextClickListener(SummaryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.scrollToCurrentLine();
        }
    }

    /**
     * Moving the cursor with keys keeps its line in view; the key itself is left to the field.
     */
    static class TextKeyListener implements View.OnKeyListener {
        private final SummaryFragment fragment;

        TextKeyListener(SummaryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(View view, int keyCode, android.view.KeyEvent event) {
            if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
                fragment.scrollToCurrentLine();
            }
            return false;
        }
    }

    /**
     * Headline and essay are kept on one paragraph: line breaks typed or pasted become spaces.
     */
    static class NewlineStripFilter implements InputFilter {
        NewlineStripFilter(SummaryFragment fragment) {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                   int dstart, int dend) {
            // Returning null keeps the source unchanged, so text without line breaks costs no
            // copy. Otherwise only the start to end range is copied, with each line break turned
            // into a space: "a\nb" becomes "a b".
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c == '\n' || c == '\r') {
                    StringBuilder stripped = new StringBuilder(source.subSequence(start, end));
                    for (int j = 0; j < stripped.length(); j++) {
                        char d = stripped.charAt(j);
                        if (d == '\n' || d == '\r') {
                            stripped.setCharAt(j, ' ');
                        }
                    }
                    return stripped.toString();
                }
            }
            return null;
        }
    }

    /**
     * Keeps the character count under the text current, and the cursor's line in view as lines
     * are added or removed.
     */
    static class CharacterCountWatcher implements TextWatcher {
        private final SummaryFragment fragment;

        CharacterCountWatcher(SummaryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // Runs after every edit, including filtered setText calls once attached, keeping
            // lastLength and the label in step.
            fragment.lastLength = s.length();
            fragment.updateCharacterCount(s.length());
            int lines = fragment.editText.getLineCount();
            // Scrolls only when the number of lines changes, and only once the field has a layout,
            // which scrollToCurrentLine needs.
            if (lines != fragment.lineCount) {
                fragment.lineCount = lines;
                if (fragment.editText.getLayout() != null) {
                    fragment.scrollToCurrentLine();
                }
            }
        }
    }
}
