/*
 * Shared constants: a blank string, database column names with their done and undone flag values,
 * request and result codes, and asset folder prefixes that end in a slash so a file name can be
 * appended directly.
 */
package hk.org.quararia.android.HealthInternet.Const;

public class Const {
    public static final String BLANK = "";
    public static final int NUMBER_ZERO = 0;
    public static final String COLUMN_STAR_COUNT = "STAR_COUNT";
    public static final String COLUMN_DAY = "DAY";
    public static final String COLUMN_WEEK_FIRST_DAY = "WEEK_FIRST_DAY";
    public static final String COLUMN_HAS_DONE = "HAS_DONE";
    public static final String COLUMN_AWARD = "AWARD";
    public static final int HAS_DONE = 1;
    public static final int UN_DONE = 0;
    public static final int REQ_BROCAST = 250;
    public static final String ASSERT_TIPS = "tips/";
    public static final int RESULT_LOGOUT = 251;
    public static final String ASSERT_SETTINGS = "settings/";
    /**
     * Intent extra key whose value is GOOD_CHANCE or GOOD_ACTION; the card screens compare it with
     * equals to choose which images to show.
     */
    public static final String SELECT_RESULT = "selectResult";
    public static final String GOOD_CHANCE = "goodChance";
    public static final String GOOD_ACTION = "goodAction";
}
