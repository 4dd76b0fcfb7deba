-- Question data of the edit-profile screens and the subscription wall copy, read through
-- matchcore/Database. profile.db beside this file is built from it:
--   python3 -c "import sqlite3; c = sqlite3.connect('profile.db'); c.executescript(open('profile.sql').read()); c.close()"
-- user_version is Database.ASSETS_DATABASE_VERSION.
-- Answer ids are the profile attribute codes the app sends (one id space over all attributes, as the
-- answer lists of EditProfilePage mix them); a seek question offers the same codes as its own one.
PRAGMA user_version = 3;

-- Questions of each edit-profile category. The category views keep this column order:
-- 0 question id, 1 question text, 4 single choice (1) or several, 5 required.
CREATE TABLE cfgCategoryQuestion (
    Category TEXT NOT NULL,
    cfgQuestionID INTEGER NOT NULL,
    Text TEXT NOT NULL,
    cfgPresentationID INTEGER NOT NULL DEFAULT 0,
    Sequence INTEGER NOT NULL,
    SingleValue INTEGER NOT NULL,
    Required INTEGER NOT NULL,
    PRIMARY KEY (cfgQuestionID, cfgPresentationID)
);

CREATE VIEW vwBasics AS SELECT cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required
    FROM cfgCategoryQuestion WHERE Category = 'Basics' ORDER BY Sequence;
CREATE VIEW vwAppearance AS SELECT cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required
    FROM cfgCategoryQuestion WHERE Category = 'Appearance' ORDER BY Sequence;
CREATE VIEW vwInterest AS SELECT cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required
    FROM cfgCategoryQuestion WHERE Category = 'Interest' ORDER BY Sequence;
CREATE VIEW vwLifestyle AS SELECT cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required
    FROM cfgCategoryQuestion WHERE Category = 'Lifestyle' ORDER BY Sequence;
CREATE VIEW vwBackgroundValues AS SELECT cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required
    FROM cfgCategoryQuestion WHERE Category = 'BackgroundValues' ORDER BY Sequence;
CREATE VIEW vwAboutMyDate AS SELECT cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required
    FROM cfgCategoryQuestion WHERE Category = 'AboutMyDate' AND cfgPresentationID = 0 ORDER BY Sequence;
-- Presentation = the member's gender pair: 1 man seeking men, 2 man seeking women,
-- 3 woman seeking women, 4 woman seeking men.
CREATE VIEW vwAboutMyDateGenderSpecific AS SELECT cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required
    FROM cfgCategoryQuestion WHERE Category = 'AboutMyDate' AND cfgPresentationID <> 0 ORDER BY Sequence;

-- 347 (age range and gender sought), 522 (height) and 177 (height range sought) have their own
-- pickers; the member's number of kids (26) follows 354 on its own.
INSERT INTO cfgCategoryQuestion (Category, cfgQuestionID, Text, cfgPresentationID, Sequence, SingleValue, Required) VALUES
    ('Basics', 370, 'Marital status', 0, 1, 1, 1),
    ('Basics', 354, 'Do you have kids?', 0, 2, 1, 0),
    ('Basics', 376, 'Do you want kids?', 0, 3, 1, 0),
    ('Basics', 367, 'Occupation', 0, 4, 1, 0),
    ('Basics', 366, 'Income', 0, 5, 1, 0),
    ('Appearance', 522, 'Height', 0, 1, 1, 1),
    ('Appearance', 353, 'Body type', 0, 2, 1, 1),
    ('Appearance', 355, 'Eye color', 0, 3, 1, 0),
    ('Appearance', 356, 'Hair color', 0, 4, 1, 0),
    ('Appearance', 359, 'Ethnicity', 0, 5, 1, 0),
    ('Interest', 571, 'Interests', 0, 1, 0, 0),
    ('Lifestyle', 379, 'Do you smoke?', 0, 1, 1, 0),
    ('Lifestyle', 357, 'Do you drink?', 0, 2, 1, 0),
    ('Lifestyle', 360, 'How often do you exercise?', 0, 3, 1, 0),
    ('Lifestyle', 598, 'Pets', 0, 4, 0, 0),
    ('BackgroundValues', 358, 'Education', 0, 1, 1, 0),
    ('BackgroundValues', 378, 'Faith', 0, 2, 1, 0),
    ('BackgroundValues', 377, 'Political views', 0, 3, 1, 0),
    ('BackgroundValues', 368, 'Languages', 0, 4, 0, 0),
    ('AboutMyDate', 347, 'Age range', 0, 1, 1, 1),
    ('AboutMyDate', 177, 'Height range', 0, 2, 1, 0),
    ('AboutMyDate', 438, 'Marital status', 0, 3, 0, 0),
    ('AboutMyDate', 422, 'Have kids', 0, 4, 0, 0),
    ('AboutMyDate', 444, 'Want kids', 0, 5, 0, 0),
    ('AboutMyDate', 427, 'Ethnicity', 0, 6, 0, 0),
    ('AboutMyDate', 426, 'Education', 0, 7, 0, 0),
    ('AboutMyDate', 446, 'Faith', 0, 8, 0, 0),
    ('AboutMyDate', 447, 'Smoking', 0, 9, 0, 0),
    ('AboutMyDate', 425, 'Drinking', 0, 10, 0, 0),
    ('AboutMyDate', 435, 'Occupation', 0, 11, 0, 0),
    ('AboutMyDate', 434, 'Income', 0, 12, 0, 0),
    ('AboutMyDate', 75, 'Body type', 1, 13, 0, 0),
    ('AboutMyDate', 75, 'Body type', 2, 13, 0, 0),
    ('AboutMyDate', 75, 'Body type', 3, 13, 0, 0),
    ('AboutMyDate', 75, 'Body type', 4, 13, 0, 0);

-- The profile field an answer to the question is saved into (column 1). 26, 425, 435 and 444 have
-- none: EditProfileCategoryPage names their fields itself.
CREATE TABLE cfgQuestionApiParameter (
    cfgQuestionID INTEGER PRIMARY KEY,
    ApiParameter TEXT NOT NULL
);
INSERT INTO cfgQuestionApiParameter VALUES
    (370, 'Marital'), (354, 'HaveKids'), (376, 'WantKids'), (367, 'Job'), (366, 'Income'),
    (353, 'BodyType'), (355, 'EyeColor'), (356, 'HairColor'), (359, 'Ethnic'),
    (571, 'Interests'),
    (379, 'Smoke'), (357, 'Drink'), (360, 'ExerciseHabits'), (598, 'HavePets'),
    (358, 'Education'), (378, 'Religion'), (377, 'PoliticalView'), (368, 'Languages'),
    (438, 'SeekMarital'), (422, 'SeekHaveKids'), (427, 'SeekEthnic'), (426, 'SeekEducation'),
    (446, 'SeekReligion'), (447, 'SeekSmoke'), (434, 'SeekIncome'), (75, 'SeekBodyType');

CREATE TABLE cfgAnswer (
    cfgAnswerID INTEGER PRIMARY KEY,
    Text TEXT NOT NULL
);
INSERT INTO cfgAnswer VALUES
    (1, '1'), (2, '2'), (3, '3'), (4, '4 or more'),
    (45, 'Slender'), (46, 'About average'), (47, 'Athletic and toned'), (48, 'Heavyset'),
    (49, 'A few extra pounds'), (52, 'Big and beautiful'), (53, 'Full-figured'), (54, 'Curvy'), (55, 'Stocky'),
    (56, 'Yes, they sometimes live at home'), (57, 'No'), (58, 'Yes, they live away from home'),
    (59, 'Yes, they live at home'),
    (60, 'Black'), (61, 'Blue'), (62, 'Brown'), (63, 'Green'), (64, 'Gray'), (65, 'Hazel'),
    (70, 'Black'), (71, 'Blonde'), (72, 'Brown'), (73, 'Red'), (74, 'Gray'), (75, 'Bald'),
    (76, 'Never'), (77, 'Social drinker'), (78, 'Regularly'), (561, 'Moderately'),
    (80, 'High school'), (81, 'Some college'), (82, 'Associates degree'), (83, 'Bachelors degree'),
    (84, 'Graduate degree'), (85, 'PhD / Postdoctoral'),
    (87, 'Black / African descent'), (88, 'White / Caucasian'), (89, 'East Indian'), (90, 'Asian'),
    (91, 'Latino / Hispanic'), (92, 'Middle Eastern'), (93, 'Pacific Islander'), (94, 'Native American'),
    (95, 'Other'),
    (96, 'Never'), (97, '1-2 times per week'), (98, '3-4 times per week'), (99, '5 or more times per week'),
    (159, '$25,001 to $35,000'), (160, '$35,001 to $50,000'), (161, '$50,001 to $75,000'),
    (162, '$75,001 to $100,000'), (163, '$100,001 to $150,000'), (164, '$150,001+'), (165, 'Less Than $25,000'),
    (221, 'Never married'), (222, 'Widow / Widower'), (223, 'Currently separated'), (224, 'Divorced'),
    (272, 'Not sure'), (273, 'Definitely'), (274, 'No, I don''t want kids'), (275, 'Someday'),
    (276, 'Probably not'), (568, 'No, but it''s OK if my partner has kids'),
    (277, 'Ultra conservative'), (278, 'Conservative'), (279, 'Middle of the road'), (280, 'Liberal'),
    (281, 'Very liberal'), (282, 'Non-conformist'), (283, 'Some other viewpoint'),
    (284, 'Agnostic'), (285, 'Atheist'), (286, 'Buddhist / Taoist'), (287, 'Christian / Catholic'),
    (288, 'Christian / Protestant'), (289, 'Christian / Other'), (290, 'Hindu'), (292, 'Jewish'),
    (293, 'Christian / LDS'), (294, 'Muslim / Islam'), (295, 'Spiritual but not religious'), (296, 'Other'),
    (297, 'No way'), (298, 'Occasionally'), (299, 'Daily'), (300, 'Cigar aficionado'), (302, 'Trying to quit'),
    (452, 'Have cats'), (453, 'Like cats'), (454, 'Have dogs'), (455, 'Like dogs'), (456, 'Have fish'),
    (457, 'Like fish'), (460, 'Have birds'), (461, 'Like birds'), (462, 'Have exotic pets'),
    (463, 'Like exotic pets'), (468, 'Have horses'), (469, 'Like horses'), (470, 'Have other pets'),
    (471, 'Like other pets'),
    (601, 'Camping'), (602, 'Cooking'), (603, 'Dancing'), (604, 'Movies'), (605, 'Museums and art'),
    (606, 'Music and concerts'), (607, 'Reading'), (608, 'Sports'), (609, 'Travel'), (610, 'Volunteering'),
    (701, 'English'), (702, 'Spanish'), (703, 'French'), (704, 'German'), (705, 'Italian'),
    (706, 'Portuguese'), (707, 'Chinese'), (708, 'Japanese'), (709, 'Arabic'), (710, 'Hindi'),
    (711, 'Russian'),
    (801, 'Administrative / Secretarial'), (802, 'Artistic / Creative'), (803, 'Construction / Trades'),
    (804, 'Education / Teaching'), (805, 'Executive / Management'), (806, 'Financial / Accounting'),
    (807, 'Legal'), (808, 'Medical / Health'), (809, 'Sales / Marketing'),
    (810, 'Technical / Science / Engineering'), (811, 'Student'), (812, 'Retired'), (813, 'Other');

-- The answers a question offers. Segment 2 is everyone's; the gender-specific body types sit in
-- segment 8 (a woman's own) and 7 (women sought); 6 and 9 (men) add none. Label, when set,
-- is shown in place of the answer's text.
CREATE TABLE cfgQuestionAnswer (
    cfgQuestionAnswerID INTEGER PRIMARY KEY,
    cfgQuestionID INTEGER NOT NULL,
    cfgAnswerID INTEGER NOT NULL REFERENCES cfgAnswer (cfgAnswerID),
    cfgSegmentID INTEGER NOT NULL DEFAULT 2,
    cfgPresentationID INTEGER NOT NULL DEFAULT 0,
    Sequence INTEGER NOT NULL,
    Label TEXT
);

-- Column order read by the edit pages: 1 answer id, 2 text, 7 label.
CREATE VIEW cfgQuestionAnswersView AS
    SELECT qa.cfgQuestionAnswerID, qa.cfgAnswerID, a.Text, qa.cfgQuestionID, qa.cfgSegmentID,
           qa.cfgPresentationID, qa.Sequence, qa.Label
    FROM cfgQuestionAnswer qa JOIN cfgAnswer a ON a.cfgAnswerID = qa.cfgAnswerID;

INSERT INTO cfgQuestionAnswer (cfgQuestionID, cfgAnswerID, cfgSegmentID, Sequence) VALUES
    (370, 221, 2, 1), (370, 223, 2, 2), (370, 224, 2, 3), (370, 222, 2, 4),
    (354, 57, 2, 1), (354, 56, 2, 2), (354, 58, 2, 3), (354, 59, 2, 4),
    (26, 1, 2, 1), (26, 2, 2, 2), (26, 3, 2, 3), (26, 4, 2, 4),
    (376, 273, 2, 1), (376, 275, 2, 2), (376, 272, 2, 3), (376, 276, 2, 4), (376, 274, 2, 5), (376, 568, 2, 6),
    (367, 801, 2, 1), (367, 802, 2, 2), (367, 803, 2, 3), (367, 804, 2, 4), (367, 805, 2, 5), (367, 806, 2, 6),
    (367, 807, 2, 7), (367, 808, 2, 8), (367, 809, 2, 9), (367, 810, 2, 10), (367, 811, 2, 11), (367, 812, 2, 12),
    (367, 813, 2, 13),
    (366, 165, 2, 1), (366, 159, 2, 2), (366, 160, 2, 3), (366, 161, 2, 4), (366, 162, 2, 5), (366, 163, 2, 6),
    (366, 164, 2, 7),
    (353, 45, 2, 1), (353, 46, 2, 2), (353, 47, 2, 3), (353, 48, 2, 4), (353, 49, 2, 5), (353, 54, 8, 6),
    (353, 55, 2, 7), (353, 52, 8, 8), (353, 53, 8, 9),
    (355, 60, 2, 1), (355, 61, 2, 2), (355, 62, 2, 3), (355, 63, 2, 4), (355, 64, 2, 5), (355, 65, 2, 6),
    (356, 70, 2, 1), (356, 71, 2, 2), (356, 72, 2, 3), (356, 73, 2, 4), (356, 74, 2, 5), (356, 75, 2, 6),
    (359, 87, 2, 1), (359, 88, 2, 2), (359, 89, 2, 3), (359, 90, 2, 4), (359, 91, 2, 5), (359, 92, 2, 6),
    (359, 93, 2, 7), (359, 94, 2, 8), (359, 95, 2, 9),
    (571, 601, 2, 1), (571, 602, 2, 2), (571, 603, 2, 3), (571, 604, 2, 4), (571, 605, 2, 5), (571, 606, 2, 6),
    (571, 607, 2, 7), (571, 608, 2, 8), (571, 609, 2, 9), (571, 610, 2, 10),
    (379, 297, 2, 1), (379, 298, 2, 2), (379, 299, 2, 3), (379, 300, 2, 4), (379, 302, 2, 5),
    (357, 76, 2, 1), (357, 77, 2, 2), (357, 561, 2, 3), (357, 78, 2, 4),
    (360, 96, 2, 1), (360, 97, 2, 2), (360, 98, 2, 3), (360, 99, 2, 4),
    (598, 452, 2, 1), (598, 453, 2, 2), (598, 454, 2, 3), (598, 455, 2, 4), (598, 456, 2, 5), (598, 457, 2, 6),
    (598, 460, 2, 7), (598, 461, 2, 8), (598, 462, 2, 9), (598, 463, 2, 10), (598, 468, 2, 11), (598, 469, 2, 12),
    (598, 470, 2, 13), (598, 471, 2, 14),
    (358, 80, 2, 1), (358, 81, 2, 2), (358, 82, 2, 3), (358, 83, 2, 4), (358, 84, 2, 5), (358, 85, 2, 6),
    (378, 284, 2, 1), (378, 285, 2, 2), (378, 286, 2, 3), (378, 287, 2, 4), (378, 293, 2, 5), (378, 289, 2, 6),
    (378, 288, 2, 7), (378, 290, 2, 8), (378, 292, 2, 9), (378, 294, 2, 10), (378, 295, 2, 11), (378, 296, 2, 12),
    (377, 277, 2, 1), (377, 278, 2, 2), (377, 279, 2, 3), (377, 280, 2, 4), (377, 281, 2, 5), (377, 282, 2, 6),
    (377, 283, 2, 7),
    (368, 701, 2, 1), (368, 702, 2, 2), (368, 703, 2, 3), (368, 704, 2, 4), (368, 705, 2, 5), (368, 706, 2, 6),
    (368, 707, 2, 7), (368, 708, 2, 8), (368, 709, 2, 9), (368, 710, 2, 10), (368, 711, 2, 11);

-- Each seek question offers its own question's answers; the body types sought follow the
-- gender sought (segment 8, a woman's own, becomes 7, women sought).
INSERT INTO cfgQuestionAnswer (cfgQuestionID, cfgAnswerID, cfgSegmentID, Sequence)
    SELECT s.seek, qa.cfgAnswerID, CASE qa.cfgSegmentID WHEN 8 THEN 7 ELSE qa.cfgSegmentID END, qa.Sequence
    FROM cfgQuestionAnswer qa JOIN (
        SELECT 370 AS own, 438 AS seek UNION ALL SELECT 354, 422 UNION ALL SELECT 376, 444
        UNION ALL SELECT 359, 427 UNION ALL SELECT 358, 426 UNION ALL SELECT 378, 446
        UNION ALL SELECT 379, 447 UNION ALL SELECT 357, 425 UNION ALL SELECT 367, 435
        UNION ALL SELECT 366, 434 UNION ALL SELECT 353, 75) s ON s.own = qa.cfgQuestionID
    ORDER BY s.seek, qa.Sequence;

UPDATE cfgQuestionAnswer SET Label = CASE cfgAnswerID
        WHEN 57 THEN 'Doesn''t have kids'
        WHEN 56 THEN 'Has kids who sometimes live at home'
        WHEN 58 THEN 'Has kids who live away from home'
        WHEN 59 THEN 'Has kids who live at home' END
    WHERE cfgQuestionID = 422;

-- Subscription wall copy by Database.*_COPY id; column 2 is the text.
CREATE TABLE cfgContentCopy (
    ContentCopyID INTEGER PRIMARY KEY,
    Name TEXT NOT NULL,
    Copy TEXT NOT NULL
);
INSERT INTO cfgContentCopy VALUES
    (1, 'Subscriber-only features', 'Subscriber-only features: email other members, see who''s viewed you, see who''s favorited you, see your connections, no mobile advertising.'),
    (5, 'Connections landing', 'Subscribe to see everyone you''ve connected with.'),
    (7, 'Email landing', 'Subscribe to read and answer your email.');
