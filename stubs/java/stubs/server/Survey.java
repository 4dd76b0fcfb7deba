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

    /**
     * Coded choices: form key, Profile key, question text, the attribute id the app's profile wizard
     * files the question under (ProfileWizardProvider's page map: body type 4, drink 8, exercise 11,
     * smoke 31; eye and hair colour have no wizard page), then code/text pairs.
     */
    private static final Object[][] CHOICES = {
        {"bodyType", "BodyType", "Body type", 4, 50, "Slender", 51, "About average", 52, "Athletic and toned",
            53, "Heavyset", 54, "A few extra pounds", 55, "Stocky"},
        {"eyeColor", "EyeColor", "Eye color", 6, 60, "Black", 61, "Blue", 62, "Brown", 63, "Green", 64, "Gray", 65, "Hazel"},
        {"hairColor", "HairColor", "Hair color", 7, 70, "Black", 71, "Blonde", 72, "Brown", 73, "Red", 74, "Gray", 75, "Bald"},
        {"smoke", "Smoke", "Do you smoke?", 31, 80, "No way", 81, "Occasionally", 82, "Daily"},
        {"drink", "Drink", "Do you drink?", 8, 90, "Never", 91, "Social drinker", 92, "Regularly"},
        {"exerciseHabits", "ExerciseHabits", "How often do you exercise?", 11, 100, "Never", 101, "1-2 times per week",
            102, "3-4 times per week", 103, "5 or more times per week"},
    };

    static Map<String, Object> build(Store.Member m) {
        int[] ids = {1};
        List<Object> intro = new ArrayList<Object>();
        intro.add(text(ids, "headline", "Your headline", m.attrs.getOrDefault("Headline", ""), 1, 2, 140));
        intro.add(text(ids, "intro", "In your own words", m.attrs.getOrDefault("EssayText", ""), 2, 200, 4000));
        List<Object> appearance = new ArrayList<Object>();
        List<Object> height = new ArrayList<Object>();
        int inches = attr(m, "HeightFt") * 12 + attr(m, "HeightIn");
        if (inches > 0) {
            int cm = attr(m, "HeightCm") > 0 ? attr(m, "HeightCm") : (int) Math.round(inches * 2.54);
            height.add(number("Height", inches, 1));
            height.add(number("HeightCm", cm, 2));
        }
        appearance.add(Json.obj("Id", ids[0]++, "AttributeId", 0, "FormKey", "height", "QuestionText", "Height",
                "QuestionType", NUMBER, "IsMultipleChoice", false, "IsActive", true, "Sequence", 1, "Direction", 1,
                "DealBreaker", false, "Answers", height));
        List<Object> lifestyle = new ArrayList<Object>();
        for (int i = 0; i < CHOICES.length; i++) {
            (i < 3 ? appearance : lifestyle).add(choice(ids, CHOICES[i], m, i + 2));
        }
        List<Object> groups = new ArrayList<Object>();
        // The app reads groups by position: first and third are the member's own, second the match sought.
        groups.add(group(2, "In my own words", 1, section(6, "Introduction", 1, intro)));
        groups.add(group(30, "About my match", 2));
        groups.add(group(20, "About me", 3, section(100, "Appearance", 1, appearance),
                section(2, "Lifestyle", 2, lifestyle)));
        return Json.obj("Id", 1, "Groups", groups);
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

    private static Map<String, Object> text(int[] ids, String formKey, String question, String value, int sequence,
                                            int min, int max) {
        List<Object> answers = new ArrayList<Object>();
        answers.add(Json.obj("AnswerText", value, "AnswerValue", value, "AnswerType", TEXT, "AnswerTypeName", "Text",
                "IntValue", 0, "IsActive", true, "IsSelected", !value.isEmpty(), "Sequence", 1));
        return Json.obj("Id", ids[0]++, "AttributeId", 0, "FormKey", formKey, "QuestionText", question,
                "QuestionType", TEXT, "IsMultipleChoice", false, "IsActive", true, "MinimumLength", min,
                "MaximumLength", max, "Sequence", sequence, "Direction", 1, "DealBreaker", false, "Answers", answers);
    }

    private static Map<String, Object> choice(int[] ids, Object[] spec, Store.Member m, int sequence) {
        String have = m.attrs.getOrDefault((String) spec[1], "");
        List<Object> answers = new ArrayList<Object>();
        for (int i = 4; i + 1 < spec.length; i += 2) {
            String code = String.valueOf(spec[i]);
            answers.add(Json.obj("AnswerText", spec[i + 1], "AnswerValue", code, "AnswerType", CHOICE,
                    "AnswerTypeName", "Choice", "IntValue", spec[i], "IsActive", true,
                    "IsSelected", Store.overlaps(code, have), "Sequence", (i - 2) / 2));
        }
        return Json.obj("Id", ids[0]++, "AttributeId", spec[3], "FormKey", spec[0], "QuestionText", spec[2],
                "QuestionType", CHOICE, "IsMultipleChoice", false, "IsActive", true, "Sequence", sequence,
                "Direction", 1, "DealBreaker", false, "Answers", answers);
    }
}
