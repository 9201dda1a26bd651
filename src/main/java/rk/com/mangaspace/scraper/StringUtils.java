/*
 * Small text helpers used by the scrapers. They derive a reading direction from a type string,
 * slugs from titles, an image URL cut out of a style string, and a shortened, title-cased label.
 */
package rk.com.mangaspace.scraper;

/**
 * Contains utility methods
 */
public class StringUtils {

    //gets reading direction as changer from string
    public static String getReadingDirection(String mangaType) {
        // Case-insensitive: any text containing "right to left" gives RTL and everything else
        // gives LTR; a null argument throws.
        if (mangaType.toLowerCase().contains("Right to Left".toLowerCase())) {
            return "RTL";
        }
        return "LTR";
    }

    //converts normal string to slug
    public static String toSlug(String input) {
        if (input != null) {
            // Traced for "Hunter x Hunter - 2011!": lowercase; drop characters other than letters,
            // digits, spaces, '-' and '^', which removes the '!'; turn " - " into "-"; collapse
            // runs of spaces; then replace every remaining non-alphanumeric with '-'. The result
            // is "hunter-x-hunter-2011".
            return input.toLowerCase().replaceAll("[^-^ a-z0-9]", "").replace(" - ", "-").replaceAll(" +", " ").replaceAll("[^a-z0-9]", "-");
        }
        return null;
    }

    public static String extractImageUrl(String style) {
        // Drops the first 22 and last 2 characters, then the last 7 of what remains, and appends
        // "-l0.jpg"; a string shorter than 31 characters throws.
        String afterPrefix = style.substring(22);
        String imageUrl = afterPrefix.substring(0, afterPrefix.length() - 2);
        String urlStem = imageUrl.substring(0, imageUrl.length() - 7);
        return urlStem + "-l0.jpg";
    }

    public static String toTitleCase(String uncroppedUnformattedString){
        // Strings of 10 or more characters are cut to their first 10 and get "..", so "attack on
        // titan" becomes "attack on .." and then "Attack On .. ", with a trailing space added
        // after each word.
        String cropped=uncroppedUnformattedString.length()>=10?uncroppedUnformattedString.substring(0,10)+"..":uncroppedUnformattedString;
        String[] splits=cropped.toLowerCase().split(" ");
        StringBuilder builder=new StringBuilder();
        for (String eachword:splits) {
            // An empty word, as from empty input or two adjacent spaces, makes substring(0,1)
            // throw.
            builder.append(eachword.substring(0,1).toUpperCase());
            builder.append(eachword.substring(1));
            builder.append(" ");
        }

        return builder.toString();
    }
}
