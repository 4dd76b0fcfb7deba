/*
 * Picks a gendered pronoun as a LocalizedString, based on whom a profile or answer is seeking.
 * Each instance holds flags chosen at construction, and getGenderSeekText reduces its input to a
 * seeking-male boolean before choosing among the shared constants. The static overload ignores the
 * instance flags. Lowercasing goes through toLowerCase, which returns a copy, so the shared
 * constants keep their own case mode.
 */
package com.zentafen.android.matchcore.utility;

import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.dto.Profile;

public class GenderSeekingTextHelper {
    public static final LocalizedString HE = new LocalizedString("He", R.string.He);
    public static final LocalizedString SHE = new LocalizedString("She", R.string.She);
    public static final LocalizedString SHES = new LocalizedString("Shes", R.string.Shes);
    public static final LocalizedString MALE_OBJECTIVE = new LocalizedString("His", R.string.His);
    public static final LocalizedString FEMALE_OBJECTIVE = new LocalizedString("Her", R.string.Her);
    public static final LocalizedString FEMALE_OBJECTIVE_PLURAL = new LocalizedString("Hers", R.string.Hers);
    public static final LocalizedString MALE_HIM = new LocalizedString("Him", R.string.Him);
    public static final LocalizedString HIS_HER = new LocalizedString("his/her", R.string.his_her);
    public static final LocalizedString HE_SHE = new LocalizedString("he/she", R.string.he_she);

    /**
     * Every constructor sets isCapitalized and isObjective; flags left out of a shorter
     * constructor stay false.
     */
    boolean isCapitalized = true;
    boolean isObjective = false;
    boolean isPluralFemal = false;
    boolean isHim = false;


    public GenderSeekingTextHelper(boolean isObjective,
                                   boolean isCapitalized) {
        this.isObjective = isObjective;
        this.isCapitalized = isCapitalized;
    }

    public GenderSeekingTextHelper(boolean isObjective,
                                   boolean isCapitalized,
                                   boolean isPluralFemal) {
        this.isObjective = isObjective;
        this.isCapitalized = isCapitalized;
        this.isPluralFemal = isPluralFemal;
    }

    public GenderSeekingTextHelper(boolean isObjective,
                                   boolean isCapitalized,
                                   boolean isPluralFemal,
                                   boolean isHim) {
        this.isObjective = isObjective;
        this.isCapitalized = isCapitalized;
        this.isPluralFemal = isPluralFemal;
        this.isHim = isHim;
    }

    /**
     * Treats "Male" or "He" in any letter case as seeking male; anything else, including null,
     * yields the female forms.
     */
    public LocalizedString getGenderSeekText(String seeking) {
        boolean isSeekingMale = false;
        if (seeking != null) {
            isSeekingMale = "Male".equalsIgnoreCase(seeking) || HE.equalsIgnoreCase(seeking);
        }
        return getGenderSeekText(isSeekingMale);
    }

    /**
     * Only the profile's mSeeking value is read; a null profile gives the female forms.
     */
    public LocalizedString getGenderSeekText(Profile aProfile) {
        boolean isSeekingMale = false;
        if (aProfile != null) {
             isSeekingMale = "Male".equalsIgnoreCase(aProfile.mSeeking);
        }
        return getGenderSeekText(isSeekingMale);
    }

    /**
     * For a male target, isObjective wins over isHim. For a female target, objective plus plural
     * gives Hers, objective alone gives Her, plural alone gives Shes, and otherwise She. Example:
     * objective=false, him=true, not capitalized, seeking male returns Him in lowercase mode.
     */
    public LocalizedString getGenderSeekText(boolean isSeekingMale) {
        LocalizedString localizedStringToBeReturned;
        if (isSeekingMale) {
            if (isObjective) {
                localizedStringToBeReturned = MALE_OBJECTIVE;
            } else if (isHim) {
                localizedStringToBeReturned = MALE_HIM;
            } else {
                localizedStringToBeReturned = HE;
            }
        } else {
            if (isObjective && isPluralFemal) {
                localizedStringToBeReturned = FEMALE_OBJECTIVE_PLURAL;
            } else if (isObjective) {
                localizedStringToBeReturned = FEMALE_OBJECTIVE;
            } else {
                if (isPluralFemal){
                    localizedStringToBeReturned = SHES;
                }else {
                    localizedStringToBeReturned = SHE;
                }
            }
        }
        if (!isCapitalized) {
            localizedStringToBeReturned = localizedStringToBeReturned.toLowerCase();
        }
        return localizedStringToBeReturned;
    }


    /**
     * Always returns a lowercased copy and never uses the plural or Him forms; a null profile
     * gives the neutral his/her or he/she forms instead of the female ones.
     */
    public static LocalizedString getGenderSeekText(Profile aProfile, boolean isObjective){
        LocalizedString genderText;
        if (aProfile != null){

            boolean isMale = "Male".equalsIgnoreCase(aProfile.mSeeking);
            if (isMale){
                if (isObjective){
                    genderText = MALE_OBJECTIVE;
                }else{
                    genderText = HE;
                }
            }else{
                if (isObjective){
                    genderText = FEMALE_OBJECTIVE;
                }else{
                    genderText = SHE;
                }
            }
        }else {
            if (isObjective){
                genderText = HIS_HER;
            }else{
                genderText = HE_SHE;
            }
        }
        return genderText.toLowerCase();
    }






}
