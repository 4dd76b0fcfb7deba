/*
 * Stand-in for the app's backend server, which can't be had: the profile survey the replacement
 * server hands out for /editprofilesurvey (groups, sections, questions and coded answers), with
 * each answer marked selected from the member's stored profile. Only the JDK is used.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Survey {

    private Survey() {
    }

    /** Question types as the app reads them: 1 free text, 2 coded choice, 3 numbers. */
    private static final int TEXT = 1;
    private static final int CHOICE = 2;
    private static final int NUMBER = 3;

    /** Body types: a man's, and a woman's (which adds three), as the app lists them. */
    private static final Object[] MALE_BODY = {45, "Slender", 46, "About average", 47, "Athletic and toned",
        48, "Heavyset", 49, "A few extra pounds", 55, "Stocky"};
    private static final Object[] FEMALE_BODY = {45, "Slender", 46, "About average", 47, "Athletic and toned",
        48, "Heavyset", 49, "A few extra pounds", 54, "Curvy", 55, "Stocky", 52, "Big and beautiful",
        53, "Full-figured"};

    /**
     * Coded choices, with the app's question ids and answer codes (one code space over all attributes):
     * form key, Profile key, question text, question id, the attribute id the profile wizard files the
     * question under (ProfileWizardProvider's page map; eye and hair colour have no wizard page),
     * several answers allowed, section, then the match-sought question (id, form key, Profile key; 0 and
     * nulls when there is none), then code/text pairs (none: the body types above).
     */
    private static final Object[][] CHOICES = {
        {"marital", "Marital", "Marital status", 370, 22, false, 1, 438, "seekMarital", "SeekMarital",
            221, "Never married", 223, "Currently separated", 224, "Divorced", 222, "Widow / Widower"},
        {"haskids", "HaveKids", "Do you have kids?", 354, 5, false, 1, 422, "seekHaveKids", "SeekHaveKids",
            57, "No", 56, "Yes, they sometimes live at home", 58, "Yes, they live away from home",
            59, "Yes, they live at home"},
        {"wantKids", "WantKids", "Do you want kids?", 376, 28, false, 1, 444, "seekWantKids", "SeekWantKids",
            273, "Definitely", 275, "Someday", 272, "Not sure", 276, "Probably not", 274, "No, I don't want kids",
            568, "No, but it's OK if my partner has kids"},
        {"job", "Job", "Occupation", 367, 19, false, 1, 435, "seekJob", "SeekJob",
            801, "Administrative / Secretarial", 802, "Artistic / Creative", 803, "Construction / Trades",
            804, "Education / Teaching", 805, "Executive / Management", 806, "Financial / Accounting", 807, "Legal",
            808, "Medical / Health", 809, "Sales / Marketing", 810, "Technical / Science / Engineering",
            811, "Student", 812, "Retired", 813, "Other"},
        {"income", "Income", "Income", 366, 18, false, 1, 434, "seekIncome", "SeekIncome",
            165, "Less Than $25,000", 159, "$25,001 to $35,000", 160, "$35,001 to $50,000",
            161, "$50,001 to $75,000", 162, "$75,001 to $100,000", 163, "$100,001 to $150,000", 164, "$150,001+"},
        {"bodyType", "BodyType", "Body type", 353, 4, false, 100, 421, "seekBodyType", "SeekBodyType"},
        {"eyeColor", "EyeColor", "Eye color", 355, 6, false, 100, 0, null, null,
            60, "Black", 61, "Blue", 62, "Brown", 63, "Green", 64, "Gray", 65, "Hazel"},
        {"hairColor", "HairColor", "Hair color", 356, 7, false, 100, 0, null, null,
            70, "Black", 71, "Blonde", 72, "Brown", 73, "Red", 74, "Gray", 75, "Bald"},
        {"ethnic", "Ethnic", "Ethnicity", 359, 10, true, 100, 427, "seekEthnicity", "SeekEthnic",
            87, "Black / African descent", 88, "White / Caucasian", 89, "East Indian", 90, "Asian",
            91, "Latino / Hispanic", 92, "Middle Eastern", 93, "Pacific Islander", 94, "Native American", 95, "Other"},
        {"smoke", "Smoke", "Do you smoke?", 379, 31, false, 2, 447, "seekSmoke", "SeekSmoke",
            297, "No way", 298, "Occasionally", 299, "Daily", 300, "Cigar aficionado", 302, "Trying to quit"},
        {"drink", "Drink", "Do you drink?", 357, 8, false, 2, 425, "seekDrink", "SeekDrink",
            76, "Never", 77, "Social drinker", 561, "Moderately", 78, "Regularly"},
        {"exerciseHabits", "ExerciseHabits", "How often do you exercise?", 360, 11, false, 2, 0, null, null,
            96, "Never", 97, "1-2 times per week", 98, "3-4 times per week", 99, "5 or more times per week"},
        {"interests", "Interests", "Interests", 571, 55, true, 2, 0, null, null,
            601, "Camping", 602, "Cooking", 603, "Dancing", 604, "Movies", 605, "Museums and art",
            606, "Music and concerts", 607, "Reading", 608, "Sports", 609, "Travel", 610, "Volunteering"},
        {"edu", "Education", "Education", 358, 9, false, 3, 426, "seekEducation", "SeekEducation",
            80, "High school", 81, "Some college", 82, "Associates degree", 83, "Bachelors degree",
            84, "Graduate degree", 85, "PhD / Postdoctoral"},
        {"religion", "Religion", "Faith", 378, 30, false, 3, 446, "seekReligion", "SeekReligion",
            284, "Agnostic", 285, "Atheist", 286, "Buddhist / Taoist", 287, "Christian / Catholic",
            293, "Christian / LDS", 289, "Christian / Other", 288, "Christian / Protestant", 290, "Hindu",
            292, "Jewish", 294, "Muslim / Islam", 295, "Spiritual but not religious", 296, "Other"},
        {"languages", "Languages", "Languages", 368, 20, true, 3, 436, "seekLanguages", "SeekLanguages",
            701, "English", 702, "Spanish", 703, "French", 704, "German", 705, "Italian", 706, "Portuguese",
            707, "Chinese", 708, "Japanese", 709, "Arabic", 710, "Hindi", 711, "Russian"},
    };

    static Map<String, Object> build(Store.Member m) {
        List<Object> intro = new ArrayList<Object>();
        intro.add(text(1, "headline", "Your headline", m.attrs.getOrDefault("Headline", ""), 1, 2, 140));
        intro.add(text(2, "intro", "In your own words", m.attrs.getOrDefault("EssayText", ""), 2, 200, 4000));
        List<Object> basics = new ArrayList<Object>();
        List<Object> appearance = new ArrayList<Object>();
        List<Object> lifestyle = new ArrayList<Object>();
        List<Object> background = new ArrayList<Object>();
        List<Object> sought = new ArrayList<Object>();
        List<Object> height = new ArrayList<Object>();
        int inches = attr(m, "HeightFt") * 12 + attr(m, "HeightIn");
        if (inches > 0) {
            int cm = attr(m, "HeightCm") > 0 ? attr(m, "HeightCm") : (int) Math.round(inches * 2.54);
            height.add(number("Height", inches, 1));
            height.add(number("HeightCm", cm, 2));
        }
        appearance.add(Json.obj("Id", 522, "AttributeId", 44, "FormKey", "height", "QuestionText", "Height",
                "QuestionType", NUMBER, "IsMultipleChoice", false, "IsActive", true, "Sequence", 1, "Direction", 1,
                "DealBreaker", false, "Answers", height));
        for (Object[] spec : CHOICES) {
            int section = (Integer) spec[6];
            List<Object> own = section == 1 ? basics : section == 100 ? appearance : section == 2 ? lifestyle
                    : background;
            own.add(choice(spec, (Integer) spec[3], (String) spec[0], (String) spec[1], (Boolean) spec[5],
                    answers(spec, m.gender), m, own.size() + 1, 1));
            if ((Integer) spec[7] != 0) {
                sought.add(choice(spec, (Integer) spec[7], (String) spec[8], (String) spec[9], true,
                        answers(spec, m.seeking), m, sought.size() + 1, 2));
            }
        }
        List<Object> groups = new ArrayList<Object>();
        // The app reads groups by position: first and third are the member's own, second the match sought
        // (attached to the own questions read before it).
        groups.add(group(20, "About me", 1, section(1, "Basics", 1, basics),
                section(100, "Appearance", 2, appearance), section(2, "Lifestyle", 3, lifestyle),
                section(3, "Background and values", 4, background)));
        groups.add(group(30, "About my match", 2, section(300, "My match", 1, sought)));
        groups.add(group(2, "In my own words", 3, section(6, "Introduction", 1, intro)));
        return Json.obj("Id", 1, "Groups", groups);
    }

    /** The code/text pairs of a choice; body types follow the gender of whom they describe. */
    private static Object[] answers(Object[] spec, String gender) {
        if ("bodyType".equals(spec[0])) {
            return "Female".equalsIgnoreCase(gender) ? FEMALE_BODY : MALE_BODY;
        }
        Object[] pairs = new Object[spec.length - 10];
        System.arraycopy(spec, 10, pairs, 0, pairs.length);
        return pairs;
    }

    private static int attr(Store.Member m, String key) {
        return (int) MatchServer.Req.toLong(m.attrs.get(key), 0);
    }

    /** A numeric answer named by what it measures ("Height" inches, "HeightCm"). */
    private static Map<String, Object> number(String name, int value, int sequence) {
        return Json.obj("AnswerText", name, "AnswerValue", String.valueOf(value), "AnswerType", NUMBER,
                "AnswerTypeName", "Number", "IntValue", value, "IsActive", true, "IsSelected", true, "Sequence", sequence);
    }

    private static Map<String, Object> group(int id, String name, int sequence, Object... sections) {
        List<Object> list = new ArrayList<Object>();
        for (Object s : sections) {
            list.add(s);
        }
        return Json.obj("Id", id, "IsActive", true, "Name", name, "Sequence", sequence, "Sections", list);
    }

    private static Map<String, Object> section(int id, String name, int sequence, List<Object> questions) {
        return Json.obj("Id", id, "IsActive", true, "Name", name, "Sequence", sequence, "Questions", questions);
    }

    private static Map<String, Object> text(int id, String formKey, String question, String value, int sequence,
                                            int min, int max) {
        List<Object> answers = new ArrayList<Object>();
        answers.add(Json.obj("AnswerText", value, "AnswerValue", value, "AnswerType", TEXT, "AnswerTypeName", "Text",
                "IntValue", 0, "IsActive", true, "IsSelected", !value.isEmpty(), "Sequence", 1));
        return Json.obj("Id", id, "AttributeId", 0, "FormKey", formKey, "QuestionText", question,
                "QuestionType", TEXT, "IsMultipleChoice", false, "IsActive", true, "MinimumLength", min,
                "MaximumLength", max, "Sequence", sequence, "Direction", 1, "DealBreaker", false, "Answers", answers);
    }

    private static Map<String, Object> choice(Object[] spec, int id, String formKey, String key, boolean multiple,
                                              Object[] pairs, Store.Member m, int sequence, int direction) {
        String have = m.attrs.getOrDefault(key, "");
        List<Object> answers = new ArrayList<Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String code = String.valueOf(pairs[i]);
            answers.add(Json.obj("AnswerText", pairs[i + 1], "AnswerValue", code, "AnswerType", CHOICE,
                    "AnswerTypeName", "Choice", "IntValue", pairs[i], "IsActive", true,
                    "IsSelected", Store.overlaps(code, have), "Sequence", i / 2 + 1));
        }
        return Json.obj("Id", id, "AttributeId", spec[4], "FormKey", formKey, "QuestionText", spec[2],
                "QuestionType", CHOICE, "IsMultipleChoice", multiple, "IsActive", true, "Sequence", sequence,
                "Direction", direction, "DealBreaker", false, "Answers", answers);
    }
}
