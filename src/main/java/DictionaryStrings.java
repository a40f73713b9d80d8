/**
 * Holds constant text for the application. Each row of helpSections pairs a title with a body, and
 * newline characters in the body separate its lines. The row index matches the help section number
 * passed when a screen is chosen. messages is a flat list of single strings, such as the keyword
 * prompt and the key hints.
 */
public final class DictionaryStrings
{
    public static final String[][] helpSections = {
                               {"Dictionary v2.7",
                                "English Explanatory Dictionary.\nFree Version.\n\nControls:\nRIGHT: next word\nLEFT: previous word\nUP: scrollup\nDOWN: scrolldown\n'#': Main Menu\n'1': Backspace\n'*': Record Bookmark\n'0': Go to Bookmark.\n'2-9': Enter Key Word" },
                               {"About me:",
                                "Jane Doe\n(Sample City,Sample Region,Sample Country)\nE-mail: jane.doe@mail.example\n+00-0000000000"}
                               };


    public static final String[] messages = {"Enter Keyword.",
                                             "Jane Doe, Sample City, Sample Region, Sample Country. ( jane.doe@mail.example )",
                                             "'#' menu, '1' backspace, '*' Record Bookmark, '0' Go to Bookmark",
                                             "Sample Tutoring classes, Sample District, Sample City",
                                             };
}
