package com.zentafen.android.matchcore.dto;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * All object types from a Profile Survey request that need to be organized
 */
public interface ProfileSurveyObject extends Parcelable {
    /**
     * ROOT = top-level object. this is the return type of profile survey request {@link ProfileSurvey}.
     *
     * GROUP = non-top level object. is a child of ROOT.
     *
     * SECTION = child object of a GROUP and a parent to QUESTION.
     *
     * QUESTION = child object of a SECTION and a parent to ANSWER.
     *
     * ANSWER = child object of a QUESTION and not a parent to anything.
     */
    static final int ROOT = 1;
    /**
     * Each level's value is one more than its parent's, so ROOT through ANSWER run 1 to 5 in
     * nesting order; a new level needs a new value and an entry in
     * ProfileSurvey.ProfileSurveyObjectType.
     */
    static final int GROUP = 2;
    static final int SECTION = 3;
    static final int QUESTION = 4;
    static final int ANSWER = 5;


    /** @return the object type value as from {@link #ROOT}, {@link #GROUP}, {@link #SECTION}, {@link #QUESTION}, or
     * {@link #ANSWER}.
     */
    public @ProfileSurvey.ProfileSurveyObjectType
    int getType();

    /** @return server id of this object */
    public int getServerId();

    /** @return whether this is a selectable object or not */
    public boolean isSelectable();

    /** @return whether this has sub-objects or not */
    public boolean hasSubObjects();

    /** @return any/all sub-objects belonging to this object */
    public <T extends ProfileSurveyObject> ArrayList<T> getSubObjects();

    /**
     * Assigns all sub-objects belonging to this object
     *
     * @param subObjects the sub-objects
     */
    public <T extends ProfileSurveyObject> void setSubObjects(ArrayList<T> subObjects);
}
