/*
 * Drives one level of the profile survey editor as a stack of pages. Each page is created through
 * newInstance with the objects of one level, copies them, and edits only its copy. Tapping an item
 * with sub-objects records its position and asks the hosting activity, which must implement
 * SurveyFragmentListener, to open the next page. When the host passes that page's list to
 * updateAnswers, it replaces the opened item's sub-objects and marks this page changed. Typed text
 * stays in the EditText until readTextAnswer moves it into the first answer, so every path that
 * hands out or saves items calls it first.
 */
package com.zentafen.android.reachmobile.fragment.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.ProfileSurveyGroup;
import com.zentafen.android.matchcore.dto.ProfileSurveyObject;
import com.zentafen.android.matchcore.dto.ProfileSurveySection;
import com.zentafen.android.matchcore.dto.Question;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;

/**
 * One page of the profile survey editor. A page lists the groups, the sections of a group, the
 * questions of a section, or the answers of a question, where the member picks answers (or types
 * the text, or sets the numbers). A page works on its own copy of the objects: Done hands the
 * edited list back to the host (SurveyFragmentListener.onPageFinished), Back drops the edits after
 * asking. Tapping a group, section or question opens the page of its sub-objects.
 */
public class SurveyFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** The screen hosting the survey pages. */
    public interface SurveyFragmentListener {
        void showProgressDialog();

        void hideProgressDialog();

        void openPage(int type, int currentPage, ArrayList<? extends ProfileSurveyObject> list, Bundle extras);

        void onPageFinished(int type, int currentPage, ArrayList<? extends ProfileSurveyObject> list);
    }

    /**
     * Keys of the arguments bundle built by newInstance.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_PAGE = "page";
    private static final String ARG_LIST = "list";
    private static final String ARG_EXTRAS = "extras";
    /**
     * Keys of the saved state; with them a re-created page keeps its unsaved edits and the
     * position of the page opened above it.
     */
    private static final String STATE_LIST = "editedList";
    private static final String STATE_CHANGED = "changed";
    private static final String STATE_OPENED = "opened";

    /** Extras of an answers page: the question it belongs to. */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_QUESTION_TYPE = "questionType";
    private static final String EXTRA_MULTIPLE_CHOICE = "multipleChoice";
    private static final String EXTRA_GOTO_INTRO = "gotoIntro";

    /**
     * Question types that get their own editor: text uses a single EditText, number uses a dialog
     * per answer. Any other mQuestionType is shown as a single or multiple choice list.
     */
    private static final int QUESTION_TYPE_TEXT = 1;
    private static final int QUESTION_TYPE_NUMBER = 3;

    /** Type of the object whose sub-objects this page lists (0 for the survey itself). */
    private int type;
    /**
     * Depth of this page in the stack; openItem gives the page it opens pageNumber + 1, and
     * finishPage reports it back to the host.
     */
    private int pageNumber;
    private Bundle extras;
    /**
     * This page's own copy of the objects; the host's list is not touched until finishPage hands
     * this one over.
     */
    private ArrayList<ProfileSurveyObject> items;
    /**
     * Set by any edit on this page or by sub-page edits coming back through updateAnswers;
     * handleBack asks before dropping only when it is true.
     */
    private boolean changed;
    /** Position of the item whose page is open above this one. */
    private int openedPosition = -1;

    private ListView listView;
    private EditText textAnswer;

    public static SurveyFragment newInstance(int type, int currentPage,
                                             ArrayList<? extends ProfileSurveyObject> list, Bundle extras) {
        // Pages must be built here, because onCreate reads every value from the arguments and
        // fails without them. The list is stored as Parcelables, which requires each element to be
        // Parcelable.
        SurveyFragment fragment = new SurveyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_PAGE, currentPage);
        args.putParcelableArrayList(ARG_LIST, new ArrayList<Parcelable>(list));
        args.putBundle(ARG_EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras bundle is kept by reference, so removing EXTRA_GOTO_INTRO from it later also
        // removes it from the arguments.
        Bundle args = getArguments();
        type = args.getInt(ARG_TYPE);
        pageNumber = args.getInt(ARG_PAGE);
        extras = args.getBundle(ARG_EXTRAS);
        if (extras == null) {
            extras = new Bundle();
        }
        if (savedInstanceState != null) {
            // After re-creation the saved list is used as it is, because it is already this page's
            // edited copy rather than the host's objects.
            items = toObjects(savedInstanceState.<Parcelable>getParcelableArrayList(STATE_LIST));
            changed = savedInstanceState.getBoolean(STATE_CHANGED);
            openedPosition = savedInstanceState.getInt(STATE_OPENED, -1);
        } else {
            // On first creation only, the objects are deep-copied so that edits stay local.
            items = copy(args.<Parcelable>getParcelableArrayList(ARG_LIST));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is read before saving so that typed but unconfirmed text survives re-creation.
        readTextAnswer();
        outState.putParcelableArrayList(STATE_LIST, new ArrayList<Parcelable>(items));
        outState.putBoolean(STATE_CHANGED, changed);
        outState.putInt(STATE_OPENED, openedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey, container, false);
        TextView title = (TextView) view.findViewById(R.id.survey_title);
        String titleText = extras.getString(EXTRA_TITLE);
        title.setText(titleText);
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.survey_list);
        textAnswer = (EditText) view.findViewById(R.id.survey_text);
        view.findViewById(R.id.survey_done).setOnClickListener(this);
        // bindItems needs both listView and textAnswer, so it must come after they are found.
        bindItems();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The intro is reached through the "in my own words" group and its intro section.
        if (extras.getBoolean(EXTRA_GOTO_INTRO)) {
            // The flag is removed before searching so that a later onActivityCreated, for example
            // after a rotation, does not open the page again.
            extras.remove(EXTRA_GOTO_INTRO);
            int wanted = type == ProfileSurveyObject.GROUP ? ProfileSurveySection.SECTION_INTRO_ID
                    : ProfileSurveyGroup.IN_MY_OWN_WORDS_GROUP_ID;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getServerId() == wanted && items.get(i).hasSubObjects()) {
                    // The walk takes two hops. On the survey page (type 0) the wanted item is the
                    // in-my-own-words group, opened with gotoIntro set. On that group page (type
                    // GROUP) the wanted item is the intro section, opened without the flag, so the
                    // walk stops there. An item without sub-objects is skipped.
                    openItem(i, type != ProfileSurveyObject.GROUP);
                    break;
                }
            }
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public ArrayList<ProfileSurveyObject> getSubObjects() {
        // Text typed on a text page is moved into items before the list is returned.
        readTextAnswer();
        return items;
    }

    /**
     * The edited sub-objects of the item opened from this page come back here.
     */
    public void updateAnswers(int type, ArrayList<? extends ProfileSurveyObject> list) {
        // The position is checked against the list, and the type must match the opened item, so a
        // stale or mismatched result is dropped. The position is cleared in every case.
        if (openedPosition >= 0 && openedPosition < items.size()) {
            ProfileSurveyObject opened = items.get(openedPosition);
            if (opened.getType() == type) {
                opened.setSubObjects(new ArrayList<ProfileSurveyObject>(list));
                changed = true;
            }
        }
        openedPosition = -1;
        // When the view has not been created yet, there is no list to redraw; onCreateView binds
        // the items later.
        if (listView != null) {
            bindItems();
        }
    }

    /**
     * Back: edits of this page are dropped, after asking when there are any; leave runs the
     * leaving.
     */
    public void handleBack(final Runnable leave) {
        // The text is read first so that typed text counts as a change.
        readTextAnswer();
        if (!changed) {
            leave.run();
            return;
        }
        // DONT_SAVE runs leave and drops this page's edits; SAVE hands them to the host through
        // finishPage, the same as Done.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.CHANGED_YOUR_PROFILE))
                .setPositiveButton(getString(R.string.DONT_SAVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leave.run();
                    }
                })
                .setNegativeButton(getString(R.string.SAVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishPage();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        // The Done button is the only view with this page as its click listener.
        finishPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isAnswerPage()) {
            Answer answer = (Answer) items.get(position);
            if (extras.getInt(EXTRA_QUESTION_TYPE) == QUESTION_TYPE_NUMBER) {
                editNumber(answer);
            } else if (extras.getBoolean(EXTRA_MULTIPLE_CHOICE)) {
                // ListView has already toggled the row's check state before calling onItemClick,
                // so the answer takes that state.
                answer.mIsSelected = listView.isItemChecked(position);
                changed = true;
            } else {
                // Single choice: only the tapped answer stays selected. For example, tapping
                // position 2 of 4 leaves only answer 2 with mIsSelected true.
                for (int i = 0; i < items.size(); i++) {
                    ((Answer) items.get(i)).mIsSelected = i == position;
                }
                changed = true;
            }
        } else if (items.get(position).hasSubObjects()) {
            openItem(position, false);
        }
    }

    private boolean isAnswerPage() {
        return type == ProfileSurveyObject.QUESTION;
    }

    private void openItem(int position, boolean gotoIntro) {
        openedPosition = position;
        ProfileSurveyObject item = items.get(position);
        Bundle pageExtras = new Bundle();
        pageExtras.putString(EXTRA_TITLE, labelOf(item));
        // An answers page learns its question type and choice mode only from these extras, because
        // it sees only the answers.
        if (item instanceof Question) {
            Question question = (Question) item;
            pageExtras.putInt(EXTRA_QUESTION_TYPE, question.mQuestionType);
            pageExtras.putBoolean(EXTRA_MULTIPLE_CHOICE, question.mIsMultipleChoice);
        }
        if (gotoIntro) {
            pageExtras.putBoolean(EXTRA_GOTO_INTRO, true);
        }
        // The list is not copied here; the page built for it through newInstance makes its own
        // copy in onCreate.
        ArrayList<ProfileSurveyObject> subObjects = item.getSubObjects();
        ((SurveyFragmentListener) getActivity()).openPage(item.getType(), pageNumber + 1,
                subObjects, pageExtras);
    }

    private void finishPage() {
        readTextAnswer();
        Activity activity = getActivity();
        // With no activity, for example after detaching, nothing is reported and the edits stay on
        // this page.
        if (activity != null) {
            ((SurveyFragmentListener) activity).onPageFinished(type, pageNumber, items);
        }
    }

    private void bindItems() {
        // A text question is edited as one Answer whose mAnswerValue holds the text, so the
        // EditText replaces the list.
        boolean textQuestion = isAnswerPage() && extras.getInt(EXTRA_QUESTION_TYPE) == QUESTION_TYPE_TEXT;
        textAnswer.setVisibility(textQuestion ? View.VISIBLE : View.GONE);
        listView.setVisibility(textQuestion ? View.GONE : View.VISIBLE);
        if (textQuestion) {
            // An empty list gets a blank answer, so index 0 exists both here and in
            // readTextAnswer.
            if (items.isEmpty()) {
                items.add(new Answer());
            }
            String value = ((Answer) items.get(0)).mAnswerValue;
            // The text is set only when it differs, so a redraw does not reset text the member is
            // typing.
            if (!TextUtils.equals(textAnswer.getText(), value)) {
                textAnswer.setText(value);
            }
            return;
        }

        ArrayList<String> labels = new ArrayList<String>();
        for (ProfileSurveyObject item : items) {
            labels.add(labelOf(item));
        }
        // Number answers use plain rows, because each row opens a number dialog instead of being
        // checked.
        boolean choices = isAnswerPage() && extras.getInt(EXTRA_QUESTION_TYPE) != QUESTION_TYPE_NUMBER;
        int rowLayout = !choices ? android.R.layout.simple_list_item_1
                : extras.getBoolean(EXTRA_MULTIPLE_CHOICE) ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), rowLayout, labels));
        listView.setChoiceMode(!choices ? ListView.CHOICE_MODE_NONE
                : extras.getBoolean(EXTRA_MULTIPLE_CHOICE) ? ListView.CHOICE_MODE_MULTIPLE
                : ListView.CHOICE_MODE_SINGLE);
        if (choices) {
            for (int i = 0; i < items.size(); i++) {
                // Check marks are restored from mIsSelected, because a new adapter starts with no
                // row checked.
                listView.setItemChecked(i, ((Answer) items.get(i)).mIsSelected);
            }
        }
        listView.setOnItemClickListener(this);
    }

    /**
     * A group or section shows its name, a question its text and the answers picked, an answer
     * its text (and number).
     */
    private String labelOf(ProfileSurveyObject item) {
        if (item instanceof ProfileSurveyGroup) {
            return ((ProfileSurveyGroup) item).getName();
        }
        if (item instanceof ProfileSurveySection) {
            return ((ProfileSurveySection) item).getName();
        }
        if (item instanceof Question) {
            Question question = (Question) item;
            StringBuilder picked = new StringBuilder();
            for (Answer answer : question.mAnswerList) {
                // For example, a choice question whose answers "Hiking" and "Music" are selected
                // but "Chess" is not gets the label "question text\nHiking, Music". A number
                // question lists every answer, because String.valueOf never gives an empty string.
                String shown = question.mQuestionType == QUESTION_TYPE_TEXT ? answer.mAnswerValue
                        : question.mQuestionType == QUESTION_TYPE_NUMBER ? String.valueOf(answer.mIntValue)
                        : answer.mIsSelected ? answer.mAnswerText : null;
                if (!TextUtils.isEmpty(shown)) {
                    picked.append(picked.length() > 0 ? ", " : "").append(shown);
                }
            }
            return picked.length() == 0 ? question.mQuestionText : question.mQuestionText + "\n" + picked;
        }
        // Anything that is not a group, section or question is taken to be an Answer; any other
        // type fails the cast.
        Answer answer = (Answer) item;
        return extras.getInt(EXTRA_QUESTION_TYPE) == QUESTION_TYPE_NUMBER
                ? answer.mAnswerText + ": " + answer.mIntValue : answer.mAnswerText;
    }

    private void editNumber(final Answer answer) {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(answer.mIntValue));
        new AlertDialog.Builder(getActivity())
                .setTitle(answer.mAnswerText)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A value that is empty, not a number, or outside the int range throws
                            // NumberFormatException and changes nothing. mAnswerValue is kept as
                            // the text form of the number.
                            answer.mIntValue = Integer.parseInt(input.getText().toString().trim());
                            answer.mAnswerValue = String.valueOf(answer.mIntValue);
                            changed = true;
                            bindItems();
                        } catch (NumberFormatException e) {
                            // Not a number: the answer keeps its value.
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void readTextAnswer() {
        // The text box is visible only on text pages, so other pages never have their first item
        // overwritten.
        if (textAnswer != null && textAnswer.getVisibility() == View.VISIBLE && !items.isEmpty()) {
            Answer answer = (Answer) items.get(0);
            String text = textAnswer.getText().toString();
            if (!TextUtils.equals(text, answer.mAnswerValue)) {
                answer.mAnswerValue = text;
                changed = true;
            }
        }
    }

    /**
     * A deep copy through a Parcel, so the edits of this page stay apart from the host's objects
     * until Done hands them back.
     */
    private static ArrayList<ProfileSurveyObject> copy(ArrayList<Parcelable> list) {
        // The class loader is given to readArrayList so that the app's Parcelable classes can be
        // found. The data position is reset to 0 because reading must start where writing began.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(list);
            parcel.setDataPosition(0);
            ArrayList<?> copied = parcel.readArrayList(SurveyFragment.class.getClassLoader());
            return toObjects(copied);
        } finally {
            // The parcel is recycled even when copying throws.
            parcel.recycle();
        }
    }

    private static ArrayList<ProfileSurveyObject> toObjects(ArrayList<?> list) {
        ArrayList<ProfileSurveyObject> objects = new ArrayList<ProfileSurveyObject>();
        // A null list gives an empty page. Each element must be a ProfileSurveyObject, or the cast
        // throws.
        if (list != null) {
            for (Object object : list) {
                objects.add((ProfileSurveyObject) object);
            }
        }
        return objects;
    }
}
